/*
 * Posts an ongoing call notification and tracks it until it is clicked, deleted or times out. The
 * builder collects the title, text, target intents and a dismiss listener. startCallNotify posts
 * the notification with two broadcast PendingIntents tagged with a fresh UUID token, then hands
 * its state to a CallNotify and registers that object's receiver. The receiver matches broadcasts
 * by token, so instances sharing one action react only to their own. An RTC alarm sends the same
 * removed broadcast after keepTime seconds, and release() cancels the notification, unregisters
 * the receiver and cancels the alarm.
 */
package com.alnora.android.push.notice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.alnora.android.push.R;

import java.util.UUID;

public class CallNotifyBuilder {
    private static final int STATUS_CLICK = 2;
    private static final int STATUS_REMOVED = 1;
    private String content;
    private Intent serviceTarget;
    private Intent target;
    private String title;
    /**
     * Nothing in this class changes this id, so every call notification posted here uses it and a
     * new one replaces the previous one in the tray.
     */
    private int localNotifyId = 4444444;
    private OnDismissListener onDismissListener = null;
    /**
     * Seconds before the alarm sends the removed broadcast; initAlarm multiplies by 1000, so 10
     * sets a trigger 10000 ms from now.
     */
    private long keepTime = 10;
    /**
     * Shared action for the delete, click and alarm broadcasts; the token extra, not the action,
     * tells instances apart.
     */
    private final String ACTION_CALL = "com.oeshop.call.calling.notify";

    /**
     * Handle for one posted call notification; startCallNotify fills its fields before
     * registerReceiver runs, and isRelease() reports true once release() has cleared the context.
     */
    public static class CallNotify {
        private long keepTime;
        private String mAction;
        private Context mContext;
        private int mNotificationId;
        private NotificationManager mNotificationManager;
        private Intent mServiceTarget;
        private Intent mTarget;
        private String mToken;
        private OnDismissListener mOnDismissListener = null;
        public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no token, or one meant for another instance, is ignored.
                String token = CallNotify.this.mToken;
                if (token == null || !token.equals(intent.getStringExtra("token"))) {
                    return;
                }
                // Removed means deleted or timed out by the alarm. A missing extra counts as a
                // click.
                switch (intent.getIntExtra("status", STATUS_CLICK)) {
                    case STATUS_REMOVED:
                        if (CallNotify.this.mOnDismissListener != null) {
                            CallNotify.this.mOnDismissListener.onDimiss();
                        }
                        CallNotify.this.release();
                        return;
                    case STATUS_CLICK:
                        context.startActivity(CallNotify.this.mTarget);
                        context.startService(CallNotify.this.mServiceTarget);
                        // The click path leaves the notification and receiver in place and only
                        // stops the timeout, so ending the call afterwards needs a delete
                        // broadcast or a direct release().
                        CallNotify.this.cancelAlarm(context);
                        return;
                    default:
                        return;
                }
            }
        };

        /**
         * Cancels by an equal PendingIntent; a failure from the alarm service is printed and
         * ignored.
         */
        private void cancelAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntent(context);
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private PendingIntent getPendingIntent(Context context) {
            Intent intent = new Intent(this.mAction);
            intent.setPackage(context.getPackageName());
            intent.putExtra("status", STATUS_REMOVED);
            intent.putExtra("token", this.mToken);
            // Request code 0 keeps this PendingIntent apart from codes 1 and 2 used by the
            // notification, and cancel() finds it again because the action and package match.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        private void initAlarm(Context context) {
            // Clears any earlier alarm for this intent first so only one timeout is pending;
            // FLAG_UPDATE_CURRENT also refreshes its token extra.
            cancelAlarm(context);
            PendingIntent pendingIntent = getPendingIntent(context);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()  + (this.keepTime * 1000), pendingIntent);
        }

        /**
         * Registration errors are printed and swallowed, and the alarm is armed either way.
         */
        private void registerReceiver() {
            try {
                this.mContext.registerReceiver(this.mBroadcastReceiver, new IntentFilter(this.mAction));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            initAlarm(this.mContext);
        }

        private void unregisterReceiver() {
            try {
                this.mContext.unregisterReceiver(this.mBroadcastReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            cancelAlarm(this.mContext);
        }

        public boolean isRelease() {
            return this.mContext == null;
        }

        /**
         * The null check on the manager turns a second call into a no-op; the token and target
         * intents stay set after release.
         */
        public void release() {
            if (this.mNotificationManager != null) {
                this.mNotificationManager.cancel(this.mNotificationId);
                unregisterReceiver();
                this.mContext = null;
                this.mNotificationManager = null;
                this.mOnDismissListener = null;
            }
        }
    }

    public CallNotifyBuilder() {
    }

    public static CallNotifyBuilder createInstance() {
        return new CallNotifyBuilder();
    }

    public CallNotifyBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public CallNotifyBuilder setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public CallNotifyBuilder setTarget(Intent target) {
        this.target = target;
        return this;
    }

    public CallNotifyBuilder setTarget(Intent target, Intent serviceTarget) {
        this.target = target;
        this.serviceTarget = serviceTarget;
        return this;
    }

    public CallNotifyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns null when any step throws, so callers must accept a null handle; by then the
     * notification may already be posted.
     */
    public CallNotify startCallNotify(Context context) {
        CallNotify callNotify;
        try {
            // A fresh token per call ties these broadcasts to the CallNotify created below.
            String token = UUID.randomUUID().toString();
            Intent intent = new Intent(ACTION_CALL);
            intent.setPackage(context.getPackageName());
            intent.putExtra("status", STATUS_REMOVED);
            intent.putExtra("token", token);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            intent = new Intent(ACTION_CALL);
            intent.setPackage(context.getPackageName());
            intent.putExtra("status", STATUS_CLICK);
            intent.putExtra("token", token);
            PendingIntent broadcast2 = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Auto-cancel is off so a click leaves the notification posted.
            builder.setContentTitle(this.title).setContentText(this.content).setTicker(this.content).setSmallIcon(R.drawable.ic_oe_app).setAutoCancel(false).setDefaults(Notification.DEFAULT_SOUND).setDeleteIntent(broadcast).setContentIntent(broadcast2);
            Notification build = builder.build();
            // Assigning replaces every flag the builder set.
            build.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(this.localNotifyId, build);
            callNotify = new CallNotify();
            callNotify.mOnDismissListener = this.onDismissListener;
            callNotify.mNotificationManager = notificationManager;
            callNotify.mNotificationId = this.localNotifyId;
            callNotify.mAction = ACTION_CALL;
            callNotify.mContext = context;
            callNotify.mTarget = this.target;
            callNotify.mServiceTarget = this.serviceTarget;
            callNotify.mToken = token;
            callNotify.keepTime = this.keepTime;
            // Registering last means the receiver and alarm start only after every field is set.
            callNotify.registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            callNotify = null;
        }
        return callNotify;
    }
}
