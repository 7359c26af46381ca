package org.linphone.core;

/**
 * Stand-in for Linphone's codec description (the Linphone VoIP engine is not rebuilt here).
 */
public class PayloadType {
    private final String mMime;
    private final int mRate;
    boolean mEnabled = true;

    PayloadType(String mime, int rate) {
        mMime = mime;
        mRate = rate;
    }

    public String getMime() {
        return mMime;
    }

    public int getRate() {
        return mRate;
    }
}
