/*
 * Keeps a duty session alive while a parking attendant is on duty, as a foreground service with no
 * binding. onCreate checks duty status with the server and stops the service unless the status is
 * "1". It fetches push settings and attaches a listener to the shared PushManager, starts a
 * 30-second location tick and registers a local receiver for call and alarm actions. Push actions
 * are parsed as JSON and dispatched by typeC to call screens, alarms or VIP notices. Alarms loop
 * through the handler: vibrate, then play 2 s later, then wait 5 minutes and repeat, until
 * cancelled.
 */
package com.pelrolio.robot.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.oeasy.lib.helper.SafeHandler;
import com.oeasy.lib.helper.Utils;
import com.oeasy.visalintercom.LinphoneService;
import com.oeasy.visalintercom.utils.CallUtils;
import com.torsano.thirdpart.amap.LocationHelper;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.CallService;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.common.SpeakPlayer;
import com.pelrolio.robot.common.tools.AlarmUtils;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.DutyResponse;
import com.pelrolio.robot.models.bean.PushResponse;
import com.pelrolio.robot.models.request.CallState;
import com.pelrolio.robot.models.request.NoticeRequest;
import com.pelrolio.robot.models.request.PushRequest;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.push.BaseEventListener;
import com.pelrolio.robot.push.PushData;
import com.pelrolio.robot.push.PushManager;
import com.pelrolio.robot.push.PushModel;
import com.pelrolio.robot.push.ServerConfig;
import com.pelrolio.robot.ui.activity.CallListActivity;
import com.pelrolio.robot.ui.activity.VipMsgActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.linphone.LinphoneManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 值班服务，主要对长连接，语音对讲
 */
public class DutyService extends Service {
    /**
     * Filled by App.getInjectGraph().inject in onCreate and null before that; if mParkAppService
     * is still null afterwards, onCreate skips all other setup.
     */
    @Inject
    ParkAppService mParkAppService;
    @Inject
    ParkCommonService mParkRecordService;
    @Inject
    CallService mCallService;
    @Inject
    DataManager mDataManager;

    /**
     * 推送类型
     */
    public static final String PUSH_TYPE_ADD = "1";
    /**
     * Value of the "TYPE" extra on the com.pelrolio.robot.CALL.PUSH broadcast: ADD when typeC 8010
     * brings a new call to an open CallListActivity, OVER when 8030 or 8050 ends one.
     */
    public static final String PUSH_TYPE_OVER = "2";

    /**
     * Runs the location tick and the alarm loop on the main thread; onDestroy removes all three
     * message kinds so no tick outlives the service.
     */
    private DutyHandler mHandler = new DutyHandler(this);

    /**
     * Message codes: UPDATE_LOC is the 30 s duty tick, START_PLAY plays the alarm sound 2 s after
     * vibration starts, and START_WAIT restarts vibration 5 minutes after playing.
     */
    private static final int WHAT_UPDATE_LOC = 100;
    private static final int WHAT_START_PLAY = 200;
    private static final int WHAT_START_WAIT  = 300;


    /*消息广播接收器*/
    private BroadcastReceiver mMsgReceiver;
    /*报警提醒工具*/
    private AlarmUtils alarmUtils;
    /*长连接实例*/
    private static PushManager cloudPM = null;
    /**
     * Registered on the static cloudPM, which outlives any one service instance; onDestroy
     * unregisters only the listener, so the connection itself stays open.
     */
    private BaseEventListener mPushListener;
    /*推送配置请求，onDestroy 时取消，销毁后的应答不再注册监听*/
    private Subscription mPushInfoSubscription;
    /**
     * Keys of alarms still raised, as channelId_deviceType (7015) or channelId_alarmType (8060).
     * The list is static and allows duplicates, and remove drops one copy only, so alarms stop
     * only when every raise has a matching clear.
     */
    private static List<String> excList = new ArrayList<String>();


    /**
     * Order matters: the duty check and the first tick are queued before alarmUtils exists, which
     * is fine because both run later on the main thread; push setup needs alarmUtils to exist
     * before any 7015 or 8060 message arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        App.getInjectGraph().inject(this);
        if (mParkAppService == null) {
            return;
        }
        getCurDutyState();
        sendDutyMsg();
        alarmUtils = new AlarmUtils();
        registerMsgReceiver("com.pelrolio.robot.CALL.HANDUP", "com.pelrolio.robot.CALL.TALK",
                "com.pelrolio.robot.STOP.ALARM");
        initPush();
        setForeground();
    }


    /**
     * A start Intent whose "sourceType" extra is "1" reports a network change to the server; any
     * other value only keeps the service running. The base Service default is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String sourceType = intent.getStringExtra("sourceType");
            if ("1".equals(sourceType)) {
                noticeNetState();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //主动通知网络变化
    private void noticeNetState() {
        // Fire-and-forget: park, talk channel and user id are sent, and the reply and errors are
        // only logged by the base actions.
        NoticeRequest request = new NoticeRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(mDataManager.getPrefEntry("pref_talk_channel"));
        request.setUserId(mDataManager.getUserInfo().getId());
        mCallService.noticeRobotState(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse response) {

                    }

                    @Override
                    public void onFailedCall(BaseResponse response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * 设置前台应用常驻
     */
    private void setForeground() {
        // Makes the service a foreground service with id 9999 and an ongoing notification; tapping
        // it sends the DOORSERVICE_NOTIFY_CLICK action, limited to this package, to start an
        // activity.
        Intent intent = new Intent("com.torsano.oeshop.action.DOORSERVICE_NOTIFY_CLICK");
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        startForeground(9999, new NotificationCompat.Builder(this)
                .setContentTitle("车场管理服务")
                .setContentText("")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setOngoing(true).build());
    }


    /**
     * 注册消息接收
     *
     */
    public void registerMsgReceiver(String... filter) {
        // The null check makes a second call a no-op, so the actions from the first call are the
        // only ones ever registered.
        if (mMsgReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            for (String temp : filter) {
                intentFilter.addAction(temp);
            }
            mMsgReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.pelrolio.robot.CALL.HANDUP".equals(action)) {
                        setCurCallState("0");
                    } else if ("com.pelrolio.robot.CALL.TALK".equals(action)) {
                        setCurCallState("2");
                    } else if ("com.pelrolio.robot.STOP.ALARM".equals(action)) {
                        // STOP.ALARM cancels only the pending play and wait steps, which breaks
                        // the alarm loop; vibration and notifications already started are left to
                        // AlarmUtils.
                        if (mHandler == null) {
                            return;
                        }
                        mHandler.removeMessages(WHAT_START_PLAY);
                        mHandler.removeMessages(WHAT_START_WAIT);
                    }
                }
            };
            // Registered on the application-level local broadcast manager, so only broadcasts sent
            // from inside this app reach it.
            LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(mMsgReceiver, intentFilter);
        }
    }


    //设置当前通话状态
    private void setCurCallState(String userStatus) {
        // Reports the user's call status for the current park and talk channel: HANDUP sends "0"
        // and TALK sends "2". Failures are only logged.
        final CallState request = new CallState();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(mDataManager.getPrefEntry("pref_talk_channel"));
        request.setUserId(mDataManager.getUserInfo().getId());
        request.setUserStatus(userStatus);
        mParkRecordService.uploadCallState(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse response) {

                    }

                    @Override
                    public void onFailedCall(BaseResponse response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }


    private void initPush() {
        PushRequest request = new PushRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setUid(mDataManager.getUserInfo().getId());
        mPushInfoSubscription = mParkRecordService.getPushInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<PushResponse>>(this) {

                    @Override
                    public void onSuccessedCall(BaseResponse<PushResponse> response) {
                        PushResponse pushResponse = response.getData();
                        if (pushResponse != null) {
                            // The first successful reply builds the static PushManager from host,
                            // port, device id, token and key. Later replies reuse it: login if
                            // already connected, otherwise connect.
                            if (cloudPM == null) {
                                ServerConfig config = new ServerConfig();
                                config.setHostName(pushResponse.getPushUrl());
                                config.setPort(pushResponse.getPort());
                                config.setDeviceid(pushResponse.getUname());
                                config.setToken(pushResponse.getToken());
                                config.setPrivateKey(pushResponse.getPrivateKey());
                                cloudPM = PushManager.getInstance(getApplicationContext(), config);
                            } else {
                                if (cloudPM.isConnected()) {
                                    cloudPM.login();
                                } else {
                                    cloudPM.connect();
                                }
                            }
                            // Runs on every successful reply, so each onCreate adds a fresh
                            // listener; the previous one was removed in the earlier instance's
                            // onDestroy.
                            initPushManager();
                        }
                    }

                    @Override
                    public void onFailedCall(BaseResponse<PushResponse> response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Each PushData is marked read, its action JSON is handled, and it is then reported as
     * executed. Other message types are ignored.
     */
    private void initPushManager() {
        mPushListener = new BaseEventListener() {
            @Override
            public void onMessageReceived(Object message) {
                if (message instanceof PushData) {
                    PushData pushData = (PushData) message;
                    pushData.setReadTime(new Timestamp(System.currentTimeMillis()));
                    cloudPM.reportToRead(pushData);
                    String extra = pushData.getAction();
                    if (!TextUtils.isEmpty(extra)) {
                        dealMessage(extra);
                    }
                    // The pause makes the execute timestamp at least 2 s later than the read
                    // timestamp, and it blocks whichever thread delivers the message.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pushData.setExecuteTime(new Timestamp(System.currentTimeMillis()));
                    cloudPM.reportToExecute(pushData);
                }
            }
        };
        cloudPM.registerListener(mPushListener);
    }


    private void dealMessage(String extra) {
        // Gson returns null for JSON that holds no object, and that case is dropped. typeC must be
        // non-null, because a switch on a null String throws NullPointerException.
        PushModel info = new Gson().fromJson(extra, PushModel.class);
        if (info == null) return;
        Log.e("GHG", info.toString());
        String typeC = info.getTypeC();
        switch (typeC) {
            case "8010"://来电请求
                LinphoneManager linphoneManager = LinphoneManager.getInstance();
                if (linphoneManager != null) {
                    // An incoming call is dropped while a voice stream is already running. If
                    // there is no LinphoneManager, there is no ringing, but the call is still
                    // shown.
                    if (linphoneManager.getStreamsRunningFlag()) {//语音通话中
                        return;
                    } else {
                        linphoneManager.startRinging();
                    }
                }
                // An open CallListActivity gets a synchronous local broadcast so it can add the
                // call; otherwise the activity is started with NEW_TASK, which a start from a
                // Service context needs.
                if (App.get(this).containActivity(CallListActivity.class)) {
                    Intent intent = new Intent();
                    intent.putExtra("TYPE", PUSH_TYPE_ADD);
                    intent.putExtra("DATA", info);
                    intent.setAction("com.pelrolio.robot.CALL.PUSH");
                    LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
                } else {
                    Intent intent = new Intent(this, CallListActivity.class);
                    intent.putExtra("DATA", info);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case "7015"://系统报警信息
                if ("1".equals(info.getAlarmStatus())) {//报警
                    // Raise: any pending alarm step is cleared and a new cycle starts. Device type
                    // "23" uses alarm type 2, and every other device type uses 1.
                    excList.add(info.getChannelId() + "_" + info.getDeviceType());
                    mHandler.removeMessages(WHAT_START_PLAY);
                    mHandler.removeMessages(WHAT_START_WAIT);
                    if ("23".equals(info.getDeviceType())) {
                        sendWaitMsg(2);
                    } else {
                        sendWaitMsg(1);
                    }
                } else {
                    excList.remove(info.getChannelId() + "_" + info.getDeviceType());
                    // Clear: a clear with no matching raise is ignored by remove. Vibration and
                    // the notification stop only when no key is left.
                    if (excList.size() == 0) {//取消所有警报
                        mHandler.removeMessages(WHAT_START_PLAY);
                        mHandler.removeMessages(WHAT_START_WAIT);
                        alarmUtils.cancalNoticification();
                        alarmUtils.stopVibrate();
                    }
                }
                break;
            case "7016":
                Log.e("DutyService", "-" + info.getContent());
                break;
            case "8060"://VIP告警
                if ("1".equals(info.getAlarmStatus())) {//报警
                    excList.add(info.getChannelId() + "_" + info.getAlarmType());
                    mHandler.removeMessages(WHAT_START_PLAY);
                    mHandler.removeMessages(WHAT_START_WAIT);
                    // VIP alarm types are shifted by 2 past the channel ones, for example
                    // alarmType "2" gives 4 and an empty one gives 3. A non-numeric alarmType
                    // makes parseInt throw.
                    int type = 1;
                    if (!TextUtils.isEmpty(info.getAlarmType())) {
                        type = Integer.parseInt(info.getAlarmType());
                    }
                    sendWaitMsg(type + 2, info.getContent());
                } else {
                    excList.remove(info.getChannelId() + "_" + info.getAlarmType());
                    if (excList.size() == 0) {//取消所有警报
                        mHandler.removeMessages(WHAT_START_PLAY);
                        mHandler.removeMessages(WHAT_START_WAIT);
                        alarmUtils.cancalNoticification();
                        alarmUtils.stopVibrate();
                    }
                }
                break;
            case "8050"://呼叫挂机，挂断后同样通知通话结束
                // Ends the local call first, then falls through so the open call list also gets
                // the OVER broadcast, as with 8030.
                CallUtils.hangUp();
                // fall through
            case "8030": {
                Intent intent = new Intent();
                intent.putExtra("TYPE", PUSH_TYPE_OVER);
                intent.putExtra("DATA", info);
                intent.setAction("com.pelrolio.robot.CALL.PUSH");
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
                break;
            }
            case "8061":
                // Any open VIP message screen is closed before a new notification is shown and the
                // voice prompt plays.
                App.get(this).closeActivity(VipMsgActivity.class);
                alarmUtils.showVipNotification(this, getString(R.string.title_vip_notify), info);
                SpeakPlayer.getInstance(this).play(getString(R.string.voice_vip_notify));
                break;
        }
    }


    /**
     * 获取当前值班状态 并进行验证值班
     */
    private void getCurDutyState() {
        if (mParkAppService == null) return;
        // An empty park id is sent as -1; a non-numeric one makes parseInt throw before the
        // request is made.
        int parkId = -1;
        String park = mDataManager.getCurParkId();
        if (!TextUtils.isEmpty(park)) {
            parkId = Integer.parseInt(park);
        }
        mParkAppService
                .setDutyStatus(parkId, mDataManager.getToken(), mDataManager.getUserInfo().getId(),
                        mDataManager.getUnitId(), "", "", 2, mDataManager.getUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<DutyResponse>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<DutyResponse> response) {
                        DutyResponse dutyResponse = response.getData();
                        if (dutyResponse != null) {
                            // Only status "1" keeps the service and sets pref_duty_state to true;
                            // any other status, empty data, a failed reply or an error stops the
                            // service.
                            if ("1".equals(dutyResponse.getDutyStatus())) {
                                mDataManager.setPrefBoolean("pref_duty_state", true);
                            } else {
                                stopSelf();
                                mDataManager.setPrefBoolean("pref_duty_state", false);
                            }
                        } else {
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailedCall(BaseResponse<DutyResponse> response) {
                        stopSelf();
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void call(Throwable throwable) {
                        stopSelf();
                    }
                });
    }

    private void sendDutyMsg() {
        // Each UPDATE_LOC tick calls this again, so ticks repeat every 30 s until onDestroy
        // removes the message.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_UPDATE_LOC), 30000);
    }

    private void sendPlayMsg(int type) {
        // Queues the next vibration 300000 ms (5 minutes) after a play, carrying the same alarm
        // type in arg1.
        Message message = mHandler.obtainMessage(WHAT_START_WAIT);
        message.arg1 = type;
        mHandler.sendMessageDelayed(message, 300000);
    }

    /**
     * 异常通道发送警报消息
     */
    private void sendWaitMsg(int type) {
        // Starts vibration and a notification now, using the user's vibrate setting, and queues
        // the sound 2000 ms later; START_PLAY then queues START_WAIT, which calls this again, so
        // the cycle repeats until it is cancelled.
        alarmUtils.startVibrate(this, mDataManager.getVibrateSet(),
                getString(R.string.title_pass_exce),
                getString(R.string.content_pass_exce),
                type);
        Message message = mHandler.obtainMessage(WHAT_START_PLAY);
        message.arg1 = type;
        mHandler.sendMessageDelayed(message, 2000);
    }


    /**
     * VIP异常通道发送警报消息
     */
    private void sendWaitMsg(int type, String des) {
        // Same cycle as the one-argument form, but the text names the VIP alarm content; repeats
        // go through START_WAIT to the one-argument form, so later rounds show the
        // channel-exception texts.
        alarmUtils.startVibrate(this, mDataManager.getVibrateSet(),
                getString(R.string.title_pass_alarm),
                "通道出现" + des + ",请查看",
                type);
        Message message = mHandler.obtainMessage(WHAT_START_PLAY);
        message.arg1 = type;
        mHandler.sendMessageDelayed(message, 2000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops the location tick and the alarm loop; without this
        // the handler would go on posting after the service is destroyed.
        mHandler.removeMessages(WHAT_UPDATE_LOC);
        mHandler.removeMessages(WHAT_START_PLAY);
        mHandler.removeMessages(WHAT_START_WAIT);
        if (mPushInfoSubscription != null) {
            mPushInfoSubscription.unsubscribe();
        }
        // Only this instance's listener is removed; the static connection is kept for the next
        // service instance.
        if (cloudPM != null) {
            cloudPM.unRegisterListener(mPushListener);
        }
        if (mMsgReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgReceiver);
            mMsgReceiver = null;
        }
        if (alarmUtils != null) {
            alarmUtils.stopVibrate();
        }
    }

    /**
     * Routes the three message codes back to the service returned by getObj(); UPDATE_LOC and
     * START_PLAY post their own follow-up message, which keeps the loops going.
     */
    private static class DutyHandler extends SafeHandler<DutyService> {

        public DutyHandler(DutyService dutyService) {
            super(dutyService);
        }

        @Override
        public void handlerMessageAction(Message msg) {
            DutyService helper = getObj();
            switch (msg.what) {
                // Each tick reconnects a dropped push link, sends a fresh location, queues the
                // next tick, and starts the talk-back service if LinphoneService is not running.
                case WHAT_UPDATE_LOC:
                    if (cloudPM != null && !cloudPM.isConnected()) {
                        cloudPM.reConnect();
                    }
                    helper.getCurLocation();
                    helper.sendDutyMsg();
                    if (!Utils.isRunningService(getObj(), LinphoneService.class)) {
                        ServiceManager.startTalkBack(getObj());
                    }
                    break;
                // Plays the alarm for arg1, then queues the wait step with the same type.
                case WHAT_START_PLAY:
                    helper.alarmUtils.startPlay(helper, msg.arg1);
                    helper.sendPlayMsg(msg.arg1);
                    break;
                // Restarts vibration with the one-argument form, whatever form raised the alarm.
                case WHAT_START_WAIT:
                    helper.sendWaitMsg(msg.arg1);
                    break;
            }
        }
    }


    private void getCurLocation() {//获取当前位置并更新值班位置
        // A new helper and callback are made on each tick; the Handler binds to the main looper
        // because ticks run there.
        LocationHelper locationHelper = new LocationHelper(this, new Handler() {
            @Override
            public void handleMessage(Message m) {
                if (m.what == LocationHelper.WHAT_LOCATION) {
                    AMapLocation aMapLocation = (AMapLocation) m.obj;
                    // A fix that is null or has no city name is ignored, so neither the saved
                    // location nor the server is updated.
                    if (aMapLocation == null || TextUtils.isEmpty(aMapLocation.getCity())) {
                        return;
                    }
                    double lng = aMapLocation.getLongitude();
                    double lat = aMapLocation.getLatitude();
                    // Coordinates are stored as decimal strings, for example 113.5 becomes
                    // "113.5", then sent to the server.
                    mDataManager.setPrefEntry("pref_location_lng", "" + lng);
                    mDataManager.setPrefEntry("pref_location_lat", "" + lat);
                    updateDutyLoc("" + lng, "" + lat);
                }
            }
        });
        locationHelper.getCurrentLocation();
    }

    private void updateDutyLoc(String longitude, String latitude) {
        // An empty park id falls back to -1, as in getCurDutyState; the result is only logged.
        int parkId = -1;
        String park = mDataManager.getCurParkId();
        if (!TextUtils.isEmpty(park)) {
            parkId = Integer.parseInt(park);
        }
        if (mParkAppService != null) {
            mParkAppService.updateDutyLocation(parkId, mDataManager.getToken(), mDataManager.getUserInfo().getId(),
                    mDataManager.getUnitId(), longitude, latitude, mDataManager.getUserName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseAction<BaseResponse<DutyResponse>>(this) {
                        @Override
                        public void onSuccessedCall(BaseResponse<DutyResponse> response) {
                            Log.e("DUTY", "值班位置更新成功");
                        }

                        @Override
                        public void onFailedCall(BaseResponse<DutyResponse> response) {
                            super.onFailedCall(response);
                            Log.e("DUTY", "值班位置更新失败");
                        }
                    }, new ThrowableAction(this) {
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            throwable.printStackTrace();
                        }
                    });
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
