/*
 * Runs a countdown on the main looper by reposting a single Runnable, and measures time with
 * SystemClock.elapsedRealtime, so changes to the wall clock do not affect it. mState tracks START,
 * PAUSE or FINISH. pause stores the time left in mMillisInFuture, which the next start picks up.
 */
package com.melsatix.ad.plugin.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused. start() runs for the time last set with setMillisInFuture, or
 * after a pause for what was left then, unless a new time has been set since. The listener gets
 * onTick at once and every interval while at least one interval is left, then onFinish; both on
 * the UI thread.
 */
public class CountDownTimer {

    /**
     * Bound to the main looper, so ticks run on the UI thread whatever thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mMillisInFuture;

    private long mCountDownInterval = 1000;

    private CountDownListener mListener;

    /**
     * Starts as FINISH. setState can overwrite it without touching any posted Runnable.
     */
    private TimerState mState = TimerState.FINISH;

    /** The elapsed-realtime at which the running countdown ends. */
    private long mStopTimeInFuture;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            // Reaching or passing the stop time ends the countdown in one step, with no final
            // onTick.
            if (millisLeft <= 0) {
                mState = TimerState.FINISH;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            // A remainder shorter than one interval gets no onTick. With a 1000 ms interval and
            // 2500 ms in total, onTick comes at 2500 and 1500 ms left, then a 500 ms wait, then
            // onFinish.
            if (millisLeft >= mCountDownInterval && mListener != null) {
                mListener.onTick(millisLeft);
            }
            // The next tick keeps to the interval whatever onTick took; the last wait ends on
            // the finish.
            long delay;
            if (millisLeft < mCountDownInterval) {
                delay = millisLeft;
            } else {
                delay = mCountDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                // When onTick takes longer than one interval, whole intervals are added until the
                // delay is no longer negative, so late ticks are skipped rather than bunched. For
                // example, an onTick of 2300 ms with a 1000 ms interval gives -1300, then -300,
                // then 700.
                while (delay < 0) {
                    delay += mCountDownInterval;
                }
            }
            mHandler.postDelayed(this, delay);
        }
    };

    public void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public void setCountDownInterval(long countDownInterval) {
        mCountDownInterval = countDownInterval;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public TimerState getState() {
        return mState;
    }

    public void setState(TimerState state) {
        mState = state;
    }

    /**
     * Starts, or starts again, from the time set (or left at a pause).
     */
    public void start() {
        // Removing any pending tick first stops two copies of the Runnable from running when start
        // is called on a running timer.
        mHandler.removeCallbacks(mTick);
        // Uses mMillisInFuture as it stands, so a start after a pause resumes, and a second start
        // while running begins the full time set again.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mState = TimerState.START;
        mHandler.post(mTick);
    }

    /**
     * Stops a running countdown and keeps what is left for the next start().
     */
    public void pause() {
        // Only a running countdown can pause; in any other state mMillisInFuture is left as it is.
        if (mState != TimerState.START) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        // Clamped at 0, so a pause just after the end leads the next start straight to onFinish.
        mMillisInFuture = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mState = TimerState.PAUSE;
    }

    /**
     * Stops without onFinish.
     */
    public void cancel() {
        mHandler.removeCallbacks(mTick);
        // mMillisInFuture is kept, so after a pause followed by cancel, start runs only for the
        // time that was left.
        mState = TimerState.FINISH;
    }
}
