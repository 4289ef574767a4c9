package com.melsatix.ad.plugin.timer;

/**
 * The state of a CountDownTimer.
 */
public enum TimerState {
    /** Counting down. */
    START,
    /** Stopped by pause(); start() goes on from what was left. */
    PAUSE,
    /** Not started, cancelled or run out. */
    FINISH
}
