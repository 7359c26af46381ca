/*
 * Raises alarm and VIP notifications and drives alarm vibration and the default alarm ringtone.
 * The context, vibrator and ringtone live in static fields, so stopVibrate and
 * cancalNoticification act on whatever any instance last started. A click on the alarm
 * notification is sent as a broadcast to MessageReceiver carrying the MainActivity intent to open,
 * while a click on the VIP notification opens VipMsgActivity directly. notify works only after one
 * of these two methods has set sContext.
 */
package com.pelrolio.robot.common.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.pelrolio.robot.R;
import com.pelrolio.robot.push.PushModel;
import com.pelrolio.robot.receivers.MessageReceiver;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.activity.VipMsgActivity;

/**
 * 报警提醒：通知、震动、报警声。状态是静态的，任一实例都能停止别的实例开始的报警
 */
public class AlarmUtils {
    /**
     * These IDs also serve as PendingIntent request codes, so each notification kind has one slot
     * that is replaced rather than stacked.
     */
    public static final int ALARM_NOTIFY_ID = 7015;
    public static final int VIP_NOTIFY_ID = 8061;

    private static Context sContext;
    private static Vibrator sVibrator;
    private static Ringtone sRingtone;

    /**
     * 发出报警通知，开启时震动；点击通知由 MessageReceiver 停止报警并打开消息页
     */
    public void startVibrate(Context context, boolean vibrateOn, String title, String content, int type) {
        // Stored statically so cancalNoticification can reach the NotificationManager later; the
        // type argument is not read.
        sContext = context.getApplicationContext();
        Intent target = new Intent(sContext, MainActivity.class);
        target.putExtra(MainActivity.EXTRAS_PAGE, MainActivity.PAGE_MSG);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits the broadcast to this app's own receivers.
        Intent click = new Intent(MessageReceiver.ACTION_MESSAGE_CLICK);
        click.setPackage(sContext.getPackageName());
        click.putExtra(MessageReceiver.EXTRAS_TYPE, "type_alarm");
        click.putExtra(MessageReceiver.EXTRAS_TARGET, target);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code, so the latest target intent wins.
        PendingIntent pi = PendingIntent.getBroadcast(sContext, ALARM_NOTIFY_ID, click, PendingIntent.FLAG_UPDATE_CURRENT);
        notify(ALARM_NOTIFY_ID, new NotificationCompat.Builder(sContext)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setAutoCancel(true));
        if (vibrateOn) {
            sVibrator = (Vibrator) sContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms; repeat index -1
            // plays it once.
            sVibrator.vibrate(new long[]{0, 1000, 500, 1000}, -1);
        }
    }

    /**
     * 播放报警声（系统默认闹钟声）
     */
    public void startPlay(Context context, int type) {
        // The previous ringtone is stopped first so repeated alarms do not overlap; type is not
        // read here either.
        if (sRingtone != null) {
            sRingtone.stop();
        }
        sRingtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // getRingtone returns null when no sound can be resolved, in which case nothing plays.
        if (sRingtone != null) {
            sRingtone.play();
        }
    }

    public void stopVibrate() {
        if (sVibrator != null) {
            sVibrator.cancel();
        }
        if (sRingtone != null) {
            sRingtone.stop();
        }
    }

    public void cancalNoticification() {
        // Does nothing until startVibrate or showVipNotification has run, and cancels only the
        // alarm notification, not the VIP one.
        if (sContext != null) {
            ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ALARM_NOTIFY_ID);
        }
    }

    /**
     * VIP 通知，点击打开 VipMsgActivity 查看该消息
     */
    public void showVipNotification(Context context, String title, PushModel info) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, VipMsgActivity.class);
        intent.putExtra(VipMsgActivity.EXTRA_DATA, info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(app, VIP_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set so the shared notify helper has a context even when no alarm has been raised yet.
        sContext = app;
        notify(VIP_NOTIFY_ID, new NotificationCompat.Builder(app)
                .setContentTitle(title)
                .setContentText(info.getContent())
                .setTicker(info.getContent())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setAutoCancel(true));
    }

    /**
     * Relies on the caller having assigned sContext first.
     */
    private void notify(int id, NotificationCompat.Builder builder) {
        ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
