/*
 * Stores wall-clock timestamps for four stages of one fingerprint operation in a shared singleton,
 * then logs the gaps between them. The down, cyan and send marks are skipped while a send time is
 * set, so a pending command keeps its stages. showKpi logs the gaps and then clears all four,
 * which starts the next cycle.
 */
package com.ralmetro.fingerprint;

import android.util.Log;

public class Performance {

    private static final String TAG = "KPI";

    private static Performance instance = null;

    private long mDownTime = 0;
    private long mShowCyanTime = 0;
    private long mSendCommandTime = 0;
    private long mReceiveResultTime = 0;

    private Performance() {

    }

    public static synchronized Performance getInstance() {
        if (instance == null) {
            instance = new Performance();
        }
        return instance;
    }

    public void markDownTime() {
        // A nonzero send time means a command is still pending, and only clearTimes resets it.
        if (mSendCommandTime == 0) {
            mDownTime = System.currentTimeMillis();
        } else {
            Log.d(TAG, "last command have not back result, ingnore markDownTime");
        }
    }

    public void markShowCyanTime() {
        if (mSendCommandTime == 0) {
            mShowCyanTime = System.currentTimeMillis();
        } else {
            Log.d(TAG, "last command have not back result, ingnore markShowCyanTime");
        }
    }

    public void markSendCommandTime() {
        if (mSendCommandTime == 0) {
            mSendCommandTime = System.currentTimeMillis();
        } else {
            Log.d(TAG, "last command have not back result, ingnore markSendCommandTime");
        }
    }

    public void markReceiveResultTime() {
        // With no guard here, a later call replaces the receive time.
        mReceiveResultTime = System.currentTimeMillis();
    }

    public void clearTimes() {
        mDownTime = 0;
        mShowCyanTime = 0;
        mSendCommandTime = 0;
        mReceiveResultTime = 0;
    }

    public void showKpi(String mode) {
        // An unmarked stage stays 0, so a down mark at 1000 with no cyan mark logs -1000 ms.
        Log.d(TAG, "down to cyan show time:" + (mShowCyanTime - mDownTime) + " ms");
        Log.d(TAG, "cyan show to send down command time:" + (mSendCommandTime - mShowCyanTime) + " ms");
        Log.d(TAG, "send down command to receive result time:" + (mReceiveResultTime - mSendCommandTime) + " ms");
        Log.d(TAG, "down to receive " + mode + " time:" + (mReceiveResultTime - mDownTime) + " ms");
        clearTimes();
    }

}
