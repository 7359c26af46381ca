/*
 * Ends the Linphone core's current call. The null check on the core covers a manager that has
 * already been destroyed.
 */
package com.oeasy.visalintercom.utils;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallUtils {

    /**
     * 挂断当前通话，没有通话时什么也不做
     */
    public static void hangUp() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        if (call != null) {
            lc.terminateCall(call);
        }
    }
}
