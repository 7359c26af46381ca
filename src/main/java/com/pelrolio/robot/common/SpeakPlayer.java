/*
 * Process-wide singleton around the system TextToSpeech engine; text played before initialization
 * finishes is held and spoken from onInit, and only the last such text is kept.
 */
package com.pelrolio.robot.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报（系统 TextToSpeech），初始化完成前的播报在完成后再读
 */
public class SpeakPlayer implements TextToSpeech.OnInitListener {
    private static SpeakPlayer sInstance;
    private TextToSpeech mTts;
    private boolean mReady;
    private String mPending;

    private SpeakPlayer(Context context) {
        mTts = new TextToSpeech(context, this);
    }

    public static synchronized SpeakPlayer getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context so the singleton does not hold the caller's activity.
            sInstance = new SpeakPlayer(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public synchronized void onInit(int status) {
        // If init fails, mReady stays false and each later play only overwrites mPending, so
        // nothing is spoken.
        mReady = status == TextToSpeech.SUCCESS;
        if (mReady) {
            mTts.setLanguage(Locale.CHINESE);
            if (mPending != null) {
                speak(mPending);
                mPending = null;
            }
        }
    }

    public synchronized void play(String text) {
        if (mReady) {
            speak(text);
        } else {
            mPending = text;
        }
    }

    @SuppressWarnings("deprecation")
    private void speak(String text) {
        // QUEUE_FLUSH drops whatever is still being spoken, so a new message interrupts the
        // previous one.
        mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
}
