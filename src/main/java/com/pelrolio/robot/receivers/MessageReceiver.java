/*
 * BroadcastReceiver for JPush events and for this app's own notification-click action. Custom
 * messages and notifications carry a JSON extra that is parsed into a JpushBean, whose typeB or
 * typeC code picks the handling. That handling is either posting a notification through
 * MyNotificationManager or forcing a logout, which clears user data and shows a blocking dialog
 * leading to the login page. Clicks on the app's own notifications either stop an alarm and start
 * a carried Intent after checking that it resolves inside this package, or navigate by type. The
 * three managers are injected in the constructor, so they are ready as soon as the system creates
 * the receiver.
 */
package com.pelrolio.robot.receivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.oeasy.lib.helper.Utils;
import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.common.tools.AlarmUtils;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.manager.ConfigManager;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.MyNotificationManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.JpushBean;
import com.pelrolio.robot.ui.activity.MainActivity;

import java.util.Iterator;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /**
     * Action fired by the app's own notifications when clicked. It reads the extras EXTRAS_TYPE,
     * EXTRAS_TARGET and ID.
     */
    public static final String ACTION_MESSAGE_CLICK="com.pelrolio.robot.message.click";
    public static final String EXTRAS_TYPE = "type";
    public static final String EXTRAS_TARGET = "target";
    public static final String EXTRAS_MSUGGESID = "msuggesid";
    //访客到访 id
    public static final String ID = "id";
    /**
     * ID and EXTRAS_REQ_ID use the same key, "id".
     */
    public static final String EXTRAS_REQ_ID = "id";


    @Inject
    DataManager mDataManager;
    @Inject
    ConfigManager mConfigManager;
    @Inject
    MyNotificationManager mNotiManager;

    /**
     * Holds the logout dialog while it is shown. Each button and the cancel listener reset it to
     * null.
     */
    private AlertDialog mLoginDialog;

    public MessageReceiver() {
        super();
        App.getInjectGraph().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // The registration id is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            // Any exception during parsing or dispatch, such as a null bean or a non-numeric type
            // string, is caught and printed, so a malformed message is dropped without breaking
            // the receiver.
            try {
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String rawMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

                JpushBean info = new Gson().fromJson(extra, JpushBean.class);

                // typeB takes precedence, and typeC is read only when typeB is empty. For example,
                // typeB "2" with the task setting on posts a feedback notification, while an empty
                // typeB with typeC "1004" forces a logout.
                if(!TextUtils.isEmpty(info.getTypeB())) {
                    switch (Integer.parseInt(info.getTypeB())) {
                        case 1://开门消息
                            if (mDataManager.getMsgSet()) {
                            }
                            break;
                        case 2: // 人员巡更问题反馈
                            if (mDataManager.getTaskSet()) {
                                mNotiManager.notifyNeedSugges(title, rawMsg, info);
                            }
                            break;
                        case 3: // 设备巡检问题反馈
                            if (mDataManager.getCommentSet()) {
                            }
                            break;
                        case 10://帐号异常，被踢
                            Log.d(TAG, "onReceive  acount is login in other device");

                            doLogout(context, title, rawMsg, info);
                            break;
                        default:

                            break;
                    }

                }else {
                    // typeC 1001 and 1002 both post the same kind of notification, and 1004 logs
                    // the user out.
                    switch (Integer.parseInt(info.getTypeC())) {
                        case 1001:
                            mNotiManager.notifyNeedSugges(title, rawMsg, info);
                            break;
                        case 1002:
                            mNotiManager.notifyNeedSugges(title, rawMsg, info);
                            break;
                        case 1004:
                            doLogout(context, title, rawMsg, info);
                            break;
                        default:

                            break;
                    }
                }

            } catch (Exception e){
                e.printStackTrace();
            }

        } else if (ACTION_MESSAGE_CLICK.equals(intent.getAction())) {
            String type = intent.getStringExtra(EXTRAS_TYPE);
            // For alarm clicks, vibration and the alarm notification are stopped before the
            // carried target is opened.
            if ("type_alarm".equals(type)) {
                AlarmUtils mAlarmUtils = new AlarmUtils();
                mAlarmUtils.stopVibrate();
                mAlarmUtils.cancalNoticification();
                Intent target = intent.getParcelableExtra(EXTRAS_TARGET);
                // The target Intent is started only if it resolves to an activity in this app's
                // package.
                if (resolvesToOwnActivity(context, target)) {
                    context.startActivity(target);
                }

            } else {
                // Other types navigate using the "id" extra. jumpByType parses type with
                // Integer.parseInt, so the type must be a numeric string.
                String id = intent.getStringExtra(ID);
                jumpByType(context, type, id);

            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String rawMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String msga = bundle.getString(JPushInterface.EXTRA_ALERT);

            // For a displayed notification, only typeC 1004 acts. It logs the user out using the
            // bean's title and the notification's alert text as the dialog message.
            JpushBean info = new Gson().fromJson(extra, JpushBean.class);
            if(null != info && null != info.getTypeC()) {
                switch (Integer.parseInt(info.getTypeC())) {
                    case 1004:
                        doLogout(context, info.title, msga, info);

                        break;
                    default:

                        break;
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // When the user opens a notification, the app navigates by its typeC and id.
            JpushBean info = new Gson().fromJson(extra, JpushBean.class);

            if(null != info && null != info.getTypeC()) {
                jumpByType(context, info.getTypeC(), info.getId());
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Returns true only when the target resolves to an activity whose package is this app's. It
     * then pins that component so the later start goes to exactly that activity, and clears all
     * URI grant flags, so the started activity gets no URI permissions from this Intent.
     */
    private static boolean resolvesToOwnActivity(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(context.getPackageManager());
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            return false;
        }
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    private void jumpByType(Context context, String type, String id) {
        // Only type 1 is handled, opening MainActivity on its message page. Other numeric types do
        // nothing.
        switch(Integer.parseInt(type)){
            case 1://开门消息
                MainActivity.startMainActivity(context,MainActivity.PAGE_MSG,0,0);

                break;
        }
    }

    private void doLogout(final Context context, String title, String rawMsg, JpushBean jpushBean) {

        // Does anything only while a token is stored.
        if(!TextUtils.isEmpty(mDataManager.getToken())){
            // The current foreground activity is used both for the Linphone check and as the
            // dialog's window context.
            Activity activity = App.get(context).getCurActivity();
            if (Utils.isRunningService(activity, LinphoneService.class)) {
                ServiceManager.stopLinServer(activity);
            }
            ProviderModule.getDataManager(context).clearUserInfo();
            // When there is no current activity, user info is still cleared but no dialog is
            // shown.
            if (null != activity) {
                // The exit and relogin buttons behave the same: dismiss the dialog, open the login
                // page and clear mLoginDialog.
                mLoginDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(rawMsg).setNegativeButton(R.string.name_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OEHelper.enterLoginPage(context);
                        mLoginDialog = null;
                    }

                }).setPositiveButton(R.string.name_relogin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OEHelper.enterLoginPage(context);
                        mLoginDialog = null;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mLoginDialog = null;
                    }

                }).create();

                // Touching outside or pressing back cannot close the dialog, so the user must pick
                // a button.
                mLoginDialog.setCanceledOnTouchOutside(false);
                mLoginDialog.setCancelable(false);
                mLoginDialog.show();
            }

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds a log string with one line per key. The notification id is read as an int, the
        // connection flag as a boolean, and the JSON extra is expanded into one line per inner
        // key. All other keys are read as strings. An empty extra is skipped, and invalid JSON is
        // logged and skipped.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
