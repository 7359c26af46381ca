/*
 * Looks up the device's default ringtone once, at construction, and plays or stops that same
 * instance.
 */
package com.alnora.android.push.notice;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * 系统默认来电铃声
 */
public class SystemRingtone {
    private Ringtone mRingtone;

    public SystemRingtone(Context context) {
        mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    public void playRingTone() {
        // RingtoneManager.getRingtone can return null when no ringtone resolves, and then both
        // play and stop do nothing.
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void stopRingTone() {
        if (mRingtone != null) {
            mRingtone.stop();
        }
    }
}
