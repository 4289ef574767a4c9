/*
 * The callback pair for CountDownTimer: onTick with the time left, then onFinish once the time is
 * up.
 */
package com.melsatix.ad.plugin.timer;

/**
 * Hears a CountDownTimer, always on the UI thread.
 */
public interface CountDownListener {

    /**
     * @param millisUntilFinished milliseconds left
     */
    void onTick(long millisUntilFinished);

    void onFinish();
}
