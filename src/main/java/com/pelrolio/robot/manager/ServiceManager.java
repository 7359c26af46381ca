/*
 * Starts and configures a SIP video intercom for a logged-in user, using the Linphone library.
 * startTalkBack starts LinphoneService, or stops it when no user is logged in, and then calls
 * initLinphoneInfo. initLinphoneInfo runs initInfo on a background thread to refresh IP settings,
 * while ServiceWaitThread waits until the service is ready and initInfoFlag is set, calling
 * initInfo again every six seconds until it succeeds. When both conditions hold, onServiceReady
 * runs on the main looper, builds an 8-digit account id from the user id, and saves SIP accounts
 * and codec settings. All state is held in static fields (mContext, mDataManager, mPrefs, the
 * flags) shared across these threads, and stopLinServer stops both services and removes the
 * accounts.
 */
package com.pelrolio.robot.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.oeasy.lib.helper.Utils;
import com.oeasy.visalintercom.LinphoneService;
import com.oeasy.visalintercom.api.TalkBackApi;
import com.oeasy.visalintercom.bean.UserConfig;
import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.receivers.ServiceUpdateReceiver;
import com.pelrolio.robot.services.DutyService;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;

public class ServiceManager {
    private static final String TAG = ServiceManager.class.getSimpleName();
    static String mWyUserAccuntID;
    /**
     * Set in onServiceReady to the zero-padded user id, which serves as both SIP username and
     * password.
     */
    static String mCCUserAccuntId;
    private static Context mContext;
    private static LinphoneCoreListenerBase mListener;
    private static ServiceWaitThread mThread;
    public static VisualIntercomCallBack vcb = null;
    private static final int MSG_NET_ERROR = 2001;
    private static final int MSG_ROOM_NO_FOUND = 2002;
    private static final int MSG_FORBIDDEN = 2006;
    static DataManager mDataManager;
    private static LinphonePreferences mPrefs;
    /**
     * Volatile because initInfo sets it on a worker thread while ServiceWaitThread's loops read it
     * on another.
     */
    public static volatile boolean initInfoFlag = false;
    public static boolean isWyUserRegisted = false;
    /**
     * Bound to the main looper, so showMsg toasts and onServiceReady run on the UI thread
     * whichever thread posts them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean accountCreated = false;

    /**
     * 唤醒服务
     */
    public static void arouseService(Context context) {
        Log.i("intercom", "ServiceManager arouseService isRunning:" + Utils.isRunningService(context,  LinphoneService.class));
        // The whole intercom setup runs only when LinphoneService is not already running, so a
        // service that is alive is not set up twice.
        if (!Utils.isRunningService(context,  LinphoneService.class)) {
            startTalkBack(context);
        }
    }

    /**
     * 开启服务
     */
    public static void startDutyService(Context context) {
        // 检查服务是否在运行，如果没有运行就启动它
        if (!Utils.isRunningService(context, DutyService.class) && Utils.hasPermission(context, OEHelper.getTalkBackAppPermission())) {
            // Reached only when DutyService is not running and the talk-back permission is
            // granted; otherwise the call does nothing.
            Intent intent = new Intent(context, DutyService.class);
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }
    }

    public static void startTalkBack(Context context) {
        // mContext is stored before the permission check because initInfo, showMsg,
        // ServiceWaitThread and the account code all read this static field later.
        mContext = context;
        if (Utils.hasPermission(context, OEHelper.getTalkBackAppPermission())) {
            // mDataManager must be set before initLinphoneInfo, because onServiceReady later reads
            // the user id from it.
            mDataManager = ProviderModule.getDataManager(context);
            if (App.getProviderModule().getDataManager(context).isLogin()) {
                mContext.startService(new Intent("com.oeasy.robot.visualintercom.LinphoneService").setClass(mContext, LinphoneService.class));
                Log.i("intercom", "ServiceManager uintId:" + mDataManager.getUnitId());
                // The unit id is stored in SettingsUtils before initialization starts, so later
                // setup steps can read it from there.
                SettingsUtils.setUnitId(context, mDataManager.getUnitId());
                initLinphoneInfo(mContext);
            } else {
                // 关闭掉可视对讲掉服务
                if (ServiceUpdateReceiver.isServiceWork(context, "com.oeasy.visalintercom.LinphoneService")) {
                    // Logged-out path: the intercom service is stopped by explicit class name, and
                    // only if isServiceWork reports that it is running.
                    Intent linphonServiceIntent = new Intent("com.oeasy.robot.visualintercom.LinphoneService");
                    linphonServiceIntent.setClassName(context, "com.oeasy.visalintercom.LinphoneService");
                    context.stopService(linphonServiceIntent);
                }
            }
        }
    }

    public static void initLinphoneInfo(Context context) {
        // Echo calibration result is mapped as follows: DoneNoEcho turns echo cancellation off,
        // while Done and Failed both turn it on. Audio is first routed to the receiver.
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                Log.i("intercom", "ServiceManager LinphoneCoreListenerBase state:" + state.toString() + " message:" + message);
            }

            @Override
            public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted,
                                              String authenticationToken) {
            }

            @Override
            public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {
                LinphoneManager.getInstance().routeAudioToReceiver();
                if (status == LinphoneCore.EcCalibratorStatus.DoneNoEcho) {
                    LinphonePreferences.instance().setEchoCancellation(false);
                } else if (status == LinphoneCore.EcCalibratorStatus.Done) {
                    LinphonePreferences.instance().setEchoCancellation(true);
                } else if (status == LinphoneCore.EcCalibratorStatus.Failed) {
                    LinphonePreferences.instance().setEchoCancellation(true);
                }
            }
        };
        // initInfo makes a network refresh, so it runs off the calling thread, and its result
        // reaches ServiceWaitThread only through initInfoFlag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initInfo();
            }
        }).start();
        Log.i("intercom", "intercom ServiceManager ServiceWaitThread");
        // Polls for service readiness and initInfo success, then hands off to onServiceReady on
        // the main thread.
        mThread = new ServiceWaitThread();
        mThread.start();

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Voice-call volume is set to its maximum; flags 0 means no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        Log.i("intercom", "ServiceManager onCreateView out getStreamMaxVolume:" + audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * Called both from the startup thread and from ServiceWaitThread's retry loop. It sets
     * initInfoFlag only when refreshIPSettings returns true. On failure it only logs and leaves
     * the retry to ServiceWaitThread.
     */
    private static void initInfo() {
        showMsg("正在初始化数据");
        Log.i("intercom", "initInfo in");
        boolean flag = TalkBackApi.getInstance(mContext).refreshIPSettings();
        if (flag) {
            showMsg("数据加载完成");
            initInfoFlag = true;
        } else {
            Log.i("intercom", "initInfo fail");
        }
        Log.i("intercom", "initInfo out");
    }




    /**
     * Runs on the main thread once the service is ready and the IP settings are loaded, and does
     * nothing if mContext is null. The SIP domain is built as "server:port", the same string
     * saveCreatedAccount compares against, so only one account is created from here.
     */
    protected static void onServiceReady() {
        Log.i("intercom", "ServiceManager onServiceReady in");
        if (mContext != null) {
            mPrefs = LinphonePreferences.instance();
            if (mPrefs.getAccountCount() == 0) {
            }
            String sipIpPort = SettingsUtils.getSipServer(mContext) + ":" + SettingsUtils.getSipServerPort(mContext);
            // Requires mDataManager and its user info to be non-null. For example, user id "123"
            // becomes account id "00000123".
            String mUserId = mDataManager.getUserInfo().getId();
            mCCUserAccuntId = getUserAccuntId(mUserId);
            SettingsUtils.setPropAccuntId(mContext, mCCUserAccuntId);
            saveCreatedAccount(mCCUserAccuntId, mCCUserAccuntId, sipIpPort);
            // Marks account 0 as the default and gives it the account id as its display name. This
            // happens only when at least one account was saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("intercom", "onServiceReady getAccountCount:" + LinphonePreferences.instance().getAccountCount());
                    if (LinphonePreferences.instance() != null && LinphonePreferences.instance().getAccountCount() > 0) {
                        // 默认物业账号
                        Log.i("intercom", "onServiceReady setDefaultAccount in isWyUserRegisted:" + isWyUserRegisted);
                            LinphonePreferences.instance().setDefaultAccount(0);
                            Log.i("intercom", "onServiceReady mCCUserAccuntId:" + mCCUserAccuntId);
                            LinphonePreferences.instance().setAccountDisplayName(0, mCCUserAccuntId);
                    }
                }
            }).start();
        }
    }

    /**
     * Transport depends on the stored SIP type: "0" selects TCP and any other value selects UDP.
     * If the default "server:port" differs from domain, a second TCP account is added there.
     * Example: domain "a:5060" with default "b:5060" saves two accounts. Codec settings are
     * applied afterwards.
     */
    public static void saveCreatedAccount(String username, String password, String domain) {
        LinphoneAddress.TransportType transportType;
        Log.i("intercom", "saveCreatedAccount in username:" + username + " domain:" + domain);
        if (SettingsUtils.getSipType(mContext).equals("0")) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else {
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        }
        buildAccountConfig(username, domain, password, transportType);
        String defaultSipServer = SettingsUtils.getSipServer(mContext) + ":" + SettingsUtils.getSipServerPort(mContext);
        Log.i("intercom", "saveCreatedAccount defaultSipServer:" + defaultSipServer + " domain:" + domain);
        if (!defaultSipServer.equals(domain)) {
            buildAccountConfig(username, defaultSipServer, password, LinphoneAddress.TransportType.LinphoneTransportTcp);
        }
        initAudioSettins();
        initVideoSettings();
    }

    /**
     * Reads mPrefs for push data, so onServiceReady must have set it first. The account
     * registration expiry is 600 seconds.
     */
    private static void buildAccountConfig(String username, String domain, String password, LinphoneAddress.TransportType transportType) {
        LinphonePreferences.AccountBuilder builder
                = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                .setUsername(username)
                .setDomain(domain)
                .setPassword(password);

        if (mContext.getResources().getBoolean(R.bool.enable_push_id)) {
            String regId = mPrefs.getPushNotificationRegistrationID();
            String appId = mContext.getString(R.string.push_sender_id);
            // Push contact parameters are attached only when a registration id exists and push
            // notifications are enabled.
            if (regId != null && mPrefs.isPushNotificationEnabled()) {
                String contactInfos = "app-id=" + appId + ";pn-type=google;pn-tok=" + regId;
                builder.setContactParameters(contactInfos);
            }
        }
        try {
            builder.setTransport(transportType);
            builder.setExpires("600");
            // If saveNewAccount throws, the error is only printed and no account is added.
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Enables iLBC and speex only at 8000 Hz, and PCMU and PCMA at any rate. Every other audio
     * codec is disabled; for example, speex at 16000 Hz is turned off. Nothing changes when the
     * core is absent.
     */
    private static void initAudioSettins() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            for (PayloadType pt : lc.getAudioCodecs()) {
                Log.i(TAG, "initAudioSettins() " + pt.getMime() + ":" + pt.getRate() + ":");
                boolean value = false;
                if ((pt.getMime().equals("iLBC") && pt.getRate() == 8000) ||
                        (pt.getMime().equals("speex") && pt.getRate() == 8000) ||
                        pt.getMime().equals("PCMU") || pt.getMime().equals("PCMA")) {
                    Log.i(TAG, "initAudioSettins() audio:" + pt.getMime());
                    value = true;
                }
                try {
                    lc.enablePayloadType(pt, value);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forces video calls on, accepts video requests automatically, prefers QVGA, and enables only
     * the H264 and VP8 video codecs.
     */
    private static void initVideoSettings() {
        Log.i("intercom", "initVideoSettings in");
        mPrefs.setInitiateVideoCall(true);
        mPrefs.setAutomaticallyAcceptVideoRequests(true);
        mPrefs.setPreferredVideoSize("qvga");
        Log.i("intercom", "ServiceManager setPreferredVideoSize qvga!!");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        for (PayloadType pt : lc.getVideoCodecs()) {
            Log.i("intercom", "video = " + pt.getMime() + ":" + pt.getRate() + ":");
            boolean value = false;
            if (pt.getMime().equals("H264") || pt.getMime().equals("VP8")) {
                value = true;
            }
            try {
                LinphoneManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, value);
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
        Log.i("intercom", "initVideoSettings out");
    }

    private static UserConfig getPhoneNum(String callNum) {
        return fetchPhoneNum(callNum);
    }

    /**
     * Queries the configured server for the room number, with 3-second connect and read timeouts
     * each, and parses an "&"-separated body. For example, "phone_num=123&version=3" gives phone
     * "123" and version 3. A part containing "403 Forbidden" stores that text as the phone number.
     */
    private static UserConfig fetchPhoneNum(String allNum) {
        UserConfig userConfig = new UserConfig();
        String url = SettingsUtils.getYwServer(mContext) + "/dhome/cmd?cmd=query&room_no=" + allNum + "&query_type=INDOOR";
        Log.i("intercom", "ServiceManager fetchPhoneNum url:" + url);
        String rs = null;
        try {
            String[] regPair;
            rs = HttpRequest.get(url).readTimeout(3 * 1000).connectTimeout(3 * 1000).body();
            Log.i("intercom", "ServiceManager fetchPhoneNum rs = " + rs);
            if (rs != null) {
                rs = rs.replaceAll("\r\n", "");
                regPair = rs.split("&");
                String[] paraPair;
                for (int i = 0; i < regPair.length; i++) {
                    if (regPair[i].indexOf("phone_num") != -1) {
                        // Only the text between the first and second "=" is kept, and an empty
                        // value is stored as "".
                        paraPair = regPair[i].split("=");
                        String phoneNum = "";
                        if (paraPair.length > 1) {
                            phoneNum = paraPair[1];
                        }
                        userConfig.setPhoneNumber(phoneNum);
                    } else if (regPair[i].indexOf("version") != -1) {
                        paraPair = regPair[i].split("=");
                        int version = 0;
                        if (paraPair.length > 1) {
                            // A non-numeric version throws, which the catch below swallows. Fields
                            // parsed before that point are kept.
                            version = Integer.parseInt(paraPair[1]);
                        }
                        userConfig.setVersion(version);
                    } else if (regPair[i].indexOf("403 Forbidden") != -1) {
                        userConfig.setPhoneNumber("403 Forbidden");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null when no phone number was found, including after any exception or timeout.
        if (TextUtils.isEmpty(userConfig.getPhoneNumber()))
            userConfig = null;
        return userConfig;
    }

    /**
     * 警告、信息和异常的弹出提示窗口
     *
     * @param msg 信息描述
     */
    private static void showMsg(final String msg) {
        // Posted to the main looper so that callers on background threads can show toasts. The
        // message is dropped if mContext is null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void addVisualIntercomCallBack(VisualIntercomCallBack vcb) {
        // The static field is assigned, so the latest callback registered through any instance
        // replaces the earlier one.
        this.vcb = vcb;
    }

    public interface VisualIntercomCallBack {
        void callResult(int what, boolean success);
    }

    // 用户 ID 左侧补零到 8 位作为账号
    private static String getUserAccuntId(String userId) {
        // Ids of eight or more characters are returned unchanged. For example, "45" becomes
        // "00000045", and "123456789" stays as it is.
        StringBuffer sbAccuntId = new StringBuffer();
        if (userId.length() < 8) {
            for (int i = 0; i < 8 - userId.length(); i++) {
                sbAccuntId.append("0");
            }
        }
        sbAccuntId.append(userId);
        Log.i("intercom", "ServiceManager getUserAccuntId sbAccuntId:" + sbAccuntId.toString());
        return sbAccuntId.toString();
    }

    /**
     * First polls every 30 ms until LinphoneService reports ready. It then waits up to about six
     * seconds at a time for initInfoFlag, calling initInfo synchronously whenever the flag is
     * still unset, and keeps repeating until it succeeds. Interruption turns into a
     * RuntimeException. The thread exits early if mContext is null.
     */
    private static class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    Log.e("intercom", "ServiceWaitThread LinphoneService is no Ready sleep 30ms");
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            while (!initInfoFlag) {
                int count = 6;
                // The post-decrement runs the body six times (count 6 down to 1), and the loop
                // also stops as soon as the flag is set.
                while (count-- > 0 && !initInfoFlag) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException("waiting thread sleep() has been interrupted");
                    }
                }
                if (mContext == null) {
                    return;
                }
                if (!initInfoFlag)
                    initInfo();
            }
            // The thread posts onServiceReady to the main looper and then clears mThread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            mThread = null;
        }
    }

    /**
     * Stops DutyService first. Accounts are deleted only while a core exists and mPrefs was set by
     * onServiceReady. LinphoneService is stopped last.
     */
    public static void stopLinServer(Context context) {
        Intent intent = new Intent(context, DutyService.class);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && mPrefs != null) {
            int count = mPrefs.getAccountCount() ;
            for (int i=0; i< count; i++) {
                // Index 0 is deleted on each pass because the remaining accounts shift down, so
                // count passes remove them all.
                mPrefs.deleteAccount(0);
            }
        }

        Intent linphoneServiceIntent = new Intent("com.oeasy.robot.visualintercom.LinphoneService");
        linphoneServiceIntent.setClassName(context, "com.oeasy.visalintercom.LinphoneService");
        linphoneServiceIntent.setPackage(context.getPackageName());
        context.stopService(linphoneServiceIntent);
    }
}
