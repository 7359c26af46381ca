package org.linphone.core;

/**
 * Stand-in for a Linphone call (the Linphone VoIP engine is not rebuilt here). The far end of every
 * call is this stand-in too: the remote* methods below are what the called intercom does (answer,
 * decline or hang up, send a DTMF digit); a test or an example calls them, and reads
 * getRemoteAddress to see whom the call is for.
 */
public class LinphoneCall {
    public enum State {
        Idle, OutgoingInit, OutgoingRinging, Connected, StreamsRunning, Error, CallEnd, CallReleased
    }

    private final LinphoneCore mCore;
    private final LinphoneAddress mRemoteAddress;
    private LinphoneCallParams mRemoteParams = new LinphoneCallParams(false);
    volatile State mState = State.Idle;

    LinphoneCall(LinphoneCore core, LinphoneAddress remoteAddress) {
        mCore = core;
        mRemoteAddress = remoteAddress;
    }

    public State getState() {
        return mState;
    }

    public LinphoneAddress getRemoteAddress() {
        return mRemoteAddress;
    }

    public LinphoneCallParams getRemoteParams() {
        return mRemoteParams;
    }

    /** No frames are captured here. */
    public void enableCamera(boolean enabled) {
    }

    /** 远端接听：Connected，然后 StreamsRunning；video 为远端是否带视频 */
    public void remoteAnswer(boolean video) {
        if (mCore.getCurrentCall() == this) {
            mRemoteParams = new LinphoneCallParams(video);
            mCore.report(this, State.Connected, "Connected");
            mCore.report(this, State.StreamsRunning, "Streams running");
        }
    }

    /**
     * 远端结束：state 为 CallEnd（如 "Call declined."、"Call terminated"）或 Error（如 "Busy here"、
     * "Not found"），之后 CallReleased。
     */
    public void remoteEnd(State state, String message) {
        mCore.end(this, state, message);
    }

    public void remoteDtmf(int dtmf) {
        mCore.dtmf(this, dtmf);
    }
}
