package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Linphone's core (the Linphone VoIP engine is not rebuilt here): a plain in-memory
 * engine with one current call. Every call state is reported to the listeners on the main thread,
 * in order. No media flows: the speaker is routed through AudioManager; the microphone and the
 * video windows have nothing to act on.
 */
public class LinphoneCore {
    public enum EcCalibratorStatus {
        Done, Failed, DoneNoEcho
    }

    private final List<LinphoneCoreListenerBase> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioManager mAudioManager;
    private final PayloadType[] mAudioCodecs = {new PayloadType("opus", 48000), new PayloadType("speex", 16000),
            new PayloadType("speex", 8000), new PayloadType("iLBC", 8000), new PayloadType("PCMU", 8000),
            new PayloadType("PCMA", 8000), new PayloadType("G722", 8000)};
    private final PayloadType[] mVideoCodecs = {new PayloadType("VP8", 90000), new PayloadType("H264", 90000),
            new PayloadType("MP4V-ES", 90000)};
    private LinphoneCall mCurrentCall;

    public LinphoneCore(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        mListeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        mListeners.remove(listener);
    }

    public PayloadType[] getAudioCodecs() {
        return mAudioCodecs;
    }

    public PayloadType[] getVideoCodecs() {
        return mVideoCodecs;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        pt.mEnabled = enable;
    }

    /** Read only by the tests (the app enables codecs but never asks). */
    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.mEnabled;
    }

    public void muteMic(boolean mute) {
    }

    public void enableSpeaker(boolean enable) {
        mAudioManager.setSpeakerphoneOn(enable);
    }

    /** No frames are sent here: the later updateCall renegotiates the call all the same. */
    public void enableVideo(boolean enable) {
    }

    public void setVideoWindow(Object window) {
    }

    public void setPreviewWindow(Object window) {
    }

    public synchronized LinphoneCall getCurrentCall() {
        return mCurrentCall;
    }

    /**
     * 呼出：OutgoingInit，远端（本替身）随即振铃 OutgoingRinging；地址没有服务器时
     * 对方不可达：Error "Not found"。
     */
    public synchronized LinphoneCall invite(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(this, to);
        mCurrentCall = call;
        report(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (to.getDomain() == null) {
            end(call, LinphoneCall.State.Error, "Not found");
        } else {
            report(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        }
        return call;
    }

    /** 重新协商（re-INVITE）：当前通话每次更新后，同引擎一样再报告一次 StreamsRunning */
    public synchronized void updateCall(LinphoneCall call) {
        if (call == mCurrentCall) {
            report(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    public void terminateCall(LinphoneCall call) {
        end(call, LinphoneCall.State.CallEnd, "Call terminated");
    }

    /** 结束当前通话（只一次）：state(message)，然后 CallReleased */
    synchronized void end(LinphoneCall call, LinphoneCall.State state, String message) {
        if (call == mCurrentCall) {
            mCurrentCall = null;
            report(call, state, message);
            report(call, LinphoneCall.State.CallReleased, "Call released");
        }
    }

    void report(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                call.mState = state;
                for (LinphoneCoreListenerBase listener : mListeners) {
                    listener.callState(LinphoneCore.this, call, state, message);
                }
            }
        });
    }

    void dtmf(final LinphoneCall call, final int dtmf) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase listener : mListeners) {
                    listener.dtmfReceived(LinphoneCore.this, call, dtmf);
                }
            }
        });
    }
}
