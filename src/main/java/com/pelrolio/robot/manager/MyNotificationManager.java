/*
 * Posts a notification for a pushed feedback message; tapping it sends an in-app broadcast
 * carrying the message type and id. Each call takes the next number from a counter that starts at
 * 1000. That number serves both as the notification id and as the PendingIntent request code.
 */
package com.pelrolio.robot.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelrolio.robot.R;
import com.pelrolio.robot.models.bean.JpushBean;
import com.pelrolio.robot.receivers.MessageReceiver;

/**
 * 推送消息通知，点击发 MessageReceiver.ACTION_MESSAGE_CLICK 广播
 */
public class MyNotificationManager {
    private Context mContext;
    /**
     * Next id to hand out: 1000, then 1001, and so on. It is only read and bumped inside the
     * synchronized method.
     */
    private int mNotifyId = 1000;

    public MyNotificationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 问题反馈通知；type 与 MessageReceiver 一致，typeB 优先，其次 typeC
     */
    public synchronized void notifyNeedSugges(String title, String msg, JpushBean bean) {
        int notifyId = mNotifyId++;
        Intent intent = new Intent(MessageReceiver.ACTION_MESSAGE_CLICK);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(MessageReceiver.EXTRAS_TYPE, TextUtils.isEmpty(bean.getTypeB()) ? bean.getTypeC() : bean.getTypeB());
        intent.putExtra(MessageReceiver.ID, bean.getId());
        // A distinct request code per notification keeps each tap's extras separate; with a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the earlier ones.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker(msg)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setAutoCancel(true);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
    }
}
