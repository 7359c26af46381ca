package org.linphone;

import android.content.Context;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Stand-in for Linphone's manager (the Linphone VoIP engine is not rebuilt here): holds the
 * in-memory LinphoneCore while LinphoneService runs (createAndStart / destroy). It plays no sound;
 * ringing is kept as the public isRinging flag.
 */
public class LinphoneManager {
    private static LinphoneManager instance;
    private final LinphoneCore mLc;
    public boolean isRinging;

    private LinphoneManager(Context context) {
        mLc = new LinphoneCore(context);
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        // A second call returns the running manager here, unlike Linphone, whose createAndStart
        // throws when a manager is already initialized.
        if (instance == null) {
            instance = new LinphoneManager(context.getApplicationContext());
        }
        return instance;
    }

    /** 结束当前通话并释放引擎 */
    public static synchronized void destroy() {
        if (instance != null) {
            LinphoneCall call = instance.mLc.getCurrentCall();
            if (call != null) {
                instance.mLc.terminateCall(call);
            }
            instance = null;
        }
    }

    /** 服务未运行时为 null */
    public static synchronized LinphoneManager getInstance() {
        // Linphone's own getInstance throws when no manager exists instead of returning null.
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        // Null without a manager here, where Linphone's getLc throws.
        return instance == null ? null : instance.mLc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getLc();
    }

    public void startRinging() {
        isRinging = true;
    }

    public void stopRinging() {
        isRinging = false;
    }

    public void routeAudioToReceiver() {
        mLc.enableSpeaker(false);
    }

    /** 打开视频，由随后的 CallManager.updateCall 协商到当前通话 */
    public void addVideo() {
        mLc.enableVideo(true);
    }

    /** 当前通话是否已有媒体流（语音/视频通话中） */
    public boolean getStreamsRunningFlag() {
        LinphoneCall call = mLc.getCurrentCall();
        return call != null && call.getState() == LinphoneCall.State.StreamsRunning;
    }

    /**
     * 用默认账号的服务器和传输方式呼叫账号 to；没有账号时对方不可达（Error "Not found"）。
     * callVersion 是对讲设备的协议版本，替身的远端不区分。
     */
    public void newOutgoingCall(String to, String displayName, int callVersion) {
        LinphonePreferences prefs = LinphonePreferences.instance();
        LinphoneAddress account = prefs.getAccountAddress(prefs.getDefaultAccountIndex());
        mLc.invite(new LinphoneAddress(to, account == null ? null : account.getDomain(),
                account == null ? null : account.getTransport(), displayName));
    }
}
