package com.welnono.pokertimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. onTick comes every interval and onFinish at zero,
 * both on the main thread.
 */
public abstract class CountDownTimerWithPause {

    private final long mCountdownInterval;
    private final boolean mRunAtStart;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mMillisInFuture;
    private long mStopTimeInFuture;
    private long mNextTickTime;
    private long mPauseTimeRemaining;
    private boolean mPaused = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.uptimeMillis();
            if (millisLeft <= 0) {
                mPaused = true;
                onFinish();
            }
            else if (millisLeft < mCountdownInterval) {
                mHandler.postAtTime(this, mStopTimeInFuture);
            }
            else {
                onTick(millisLeft);
                // Ticks keep to the interval from resume(), whatever time onTick and drawing take.
                mNextTickTime += mCountdownInterval;
                if (!mPaused) {
                    mHandler.postAtTime(this, mNextTickTime);
                }
            }
        }
    };

    public CountDownTimerWithPause(long millisInFuture, long countDownInterval, boolean runAtStart) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mRunAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts a countdown of the current length, at once when runAtStart is set, else paused
     * until resume().
     */
    public void create() {
        cancel();
        mPauseTimeRemaining = mMillisInFuture;
        if (mRunAtStart) {
            resume();
        }
    }

    public void pause() {
        if (!mPaused) {
            mPauseTimeRemaining = mStopTimeInFuture - SystemClock.uptimeMillis();
            cancel();
        }
    }

    public void resume() {
        if (mPaused) {
            mPaused = false;
            mNextTickTime = SystemClock.uptimeMillis();
            mStopTimeInFuture = mNextTickTime + mPauseTimeRemaining;
            mHandler.postAtTime(mTick, mNextTickTime);
        }
    }

    public void cancel() {
        mPaused = true;
        mHandler.removeCallbacks(mTick);
    }

    /** Sets the length that the next create() counts down. */
    public void setmMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }
}
