package org.linphone.core;

/**
 * Stand-in for Linphone's call parameters (the Linphone VoIP engine is not rebuilt here): whether
 * a side of the call offers video.
 */
public class LinphoneCallParams {
    private final boolean mVideoEnabled;

    public LinphoneCallParams(boolean videoEnabled) {
        mVideoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return mVideoEnabled;
    }
}
