package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Stand-in for Linphone's call manager (the Linphone VoIP engine is not rebuilt here).
 */
public class CallManager {
    private static CallManager instance;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /** 按引擎当前的视频开关重新协商当前通话 */
    public void updateCall() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        if (call != null) {
            lc.updateCall(call);
        }
    }
}
