/*
 * Keeps one app-wide NoticeManager that owns the current call notification and its ringtone.
 * startNotice stops whatever is held, builds the call notification through CallNotifyBuilder with
 * an activity intent and a service intent, plays the ringtone and stores both. The dismiss
 * listener stops that ringtone when the notification is deleted or times out. isHanldeCall keeps a
 * short history of call ids so an id already in it is rejected.
 */
package com.alnora.android.push.notice;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;

public class NoticeManager {
    private static NoticeManager sNoticeManager;
    private CallNotifyBuilder.CallNotify mCurCallNotify = null;
    private SystemRingtone mSystemRingtone;
    private LinkedList<String> mCallQueue = new LinkedList<>();

    public static synchronized NoticeManager getNoticeManager() {
        if (sNoticeManager == null) {
            sNoticeManager = new NoticeManager();
        }
        return sNoticeManager;
    }

    public boolean isCalling() {
        return this.mCurCallNotify == null || this.mCurCallNotify.isRelease();
    }

    /**
     * Returns false for an id among the last six stored; otherwise pushes it to the front and
     * drops the oldest, so a seventh new id evicts the first. A null id throws on equals.
     */
    public synchronized boolean isHanldeCall(String id) {
        for (int i = 0; i < this.mCallQueue.size(); i++) {
            if (id.equals(this.mCallQueue.get(i))) {
                return false;
            }
        }
        this.mCallQueue.add(0, id);
        if (this.mCallQueue.size() > 6) {
            this.mCallQueue.remove(6);
        }
        return true;
    }

    public void setNotice(CallNotifyBuilder.CallNotify callNotify, SystemRingtone systemRingtone) {
        this.mCurCallNotify = callNotify;
        this.mSystemRingtone = systemRingtone;
    }

    public void startNotice(Context context) {
        // A call notification still held is released first, with its ringtone and receiver.
        stopNotice();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        // Needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent serviceIntent = new Intent("com.pelrolio.robot.dutyservice");
        serviceIntent.putExtra("sourceType", "1");
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final SystemRingtone systemRingtone = new SystemRingtone(context);
        // Passing the application context means CallNotify registers its receiver there rather
        // than on the caller's context; a null result from startCallNotify is stored as is.
        CallNotifyBuilder.CallNotify startCallNotify = CallNotifyBuilder.createInstance().setContent("可视对讲呼叫中，点击查看").setTitle("可视对讲").setTarget(intent, serviceIntent).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDimiss() {
                systemRingtone.stopRingTone();
            }
        }).startCallNotify(context.getApplicationContext());
        systemRingtone.playRingTone();
        setNotice(startCallNotify, systemRingtone);
    }

    public void stopNotice() {
        stopRingtone();
        if (this.mCurCallNotify != null) {
            this.mCurCallNotify.release();
        }
    }

    public void stopRingtone() {
        if (this.mSystemRingtone != null) {
            this.mSystemRingtone.stopRingTone();
        }
    }
}
