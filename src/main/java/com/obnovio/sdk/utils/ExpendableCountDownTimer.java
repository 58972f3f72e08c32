package com.obnovio.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A seekable count-down over a fixed duration, ticking on the main thread every interval ms.
 * startAt(offset) starts (or resumes) at offset ms and calls onStart; onTick follows every
 * interval with the consumed time, until the duration is used up and onFinish is called. cancel()
 * pauses it, keeping getConsumedTime() readable; restart() calls onRestart and starts again at 0.
 * An offset past the duration calls onExtra with it, then onFinish.
 */
public abstract class ExpendableCountDownTimer {

    private final long mDuration;
    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mOffset;
    private long mStartedAt;
    private long mConsumed;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long consumed = getConsumedTime();
            if (consumed >= mDuration) {
                mConsumed = mDuration;
                mRunning = false;
                onFinish();
                return;
            }
            // Posted before onTick, so a cancel() or startAt() from inside onTick replaces it.
            mHandler.postDelayed(this, mInterval);
            onTick(consumed);
        }
    };

    public ExpendableCountDownTimer(long millisInFuture, long interval) {
        mDuration = millisInFuture;
        mInterval = interval;
    }

    public abstract void onStart(long offset);

    public abstract void onExtra(long offset, long duration, long interval);

    public abstract void onTick(long consumedTime);

    public abstract void onFinish();

    public abstract void onRestart();

    public long getOffset() {
        return mOffset;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getConsumedTime() {
        if (!mRunning) {
            return mConsumed;
        }
        return Math.min(mDuration, mOffset + SystemClock.uptimeMillis() - mStartedAt);
    }

    public void cancel() {
        mConsumed = getConsumedTime();
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void startAt(long offset) {
        cancel();
        if (offset >= mDuration) {
            mConsumed = mDuration;
            onExtra(offset, mDuration, mInterval);
            onFinish();
            return;
        }
        mOffset = Math.max(0, offset);
        mConsumed = mOffset;
        mStartedAt = SystemClock.uptimeMillis();
        mRunning = true;
        mHandler.postDelayed(mTick, mInterval);
        onStart(mOffset);
    }

    public void restart() {
        cancel();
        onRestart();
        startAt(0);
    }
}
