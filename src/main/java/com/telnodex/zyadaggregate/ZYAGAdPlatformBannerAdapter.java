/*
 * Base for banner adapters that adds a pausable countdown on the main looper. startCompleteTimer
 * arms it for minAutoRefreshInterval seconds, and pause and resume carry the unspent time over.
 * When the time runs out, the delegate's onComplete is called once.
 */
package com.telnodex.zyadaggregate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

// 横幅适配器：bannerView 由子类给出；展示满 minAutoRefreshInterval 秒后 onComplete，以便换下一条
public abstract class ZYAGAdPlatformBannerAdapter extends ZYAGAdPlatformAdapter {
    public View bannerView;

    private final Handler _completeHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no countdown is armed, so resumeCompleteTimer does nothing until startCompleteTimer
     * sets a value.
     */
    private long _remainingMs = -1;
    private long _resumedAt;
    private boolean _timerRunning;

    /**
     * State is cleared before the delegate is notified, so the delegate may call
     * startCompleteTimer again from onComplete.
     */
    private final Runnable _completeRunnable = new Runnable() {
        @Override
        public void run() {
            _timerRunning = false;
            _remainingMs = -1;
            getDelegate().onComplete(ZYAGAdPlatformBannerAdapter.this);
        }
    };

    // 自动刷新间隔（秒）
    public float minAutoRefreshInterval() {
        return 30f;
    }

    // 是否由聚合控制刷新（可暂停）
    public boolean autoRefreshStoppable() {
        return true;
    }

    public void startCompleteTimer() {
        // Drops any pending run and marks the timer stopped so the resume below is not skipped;
        // with the default of 30 seconds this arms 30000 ms.
        _completeHandler.removeCallbacks(_completeRunnable);
        _timerRunning = false;
        _remainingMs = (long) (minAutoRefreshInterval() * 1000);
        resumeCompleteTimer();
    }

    public void pauseCompleteTimer() {
        if (!_timerRunning) {
            return;
        }
        _completeHandler.removeCallbacks(_completeRunnable);
        // Subtracts the time spent running, floored at 0: resumed at 1000 ms and paused at 11000
        // ms leaves 30000 - 10000 = 20000 ms for the next resume.
        _remainingMs = Math.max(0, _remainingMs - (SystemClock.uptimeMillis() - _resumedAt));
        _timerRunning = false;
    }

    public void resumeCompleteTimer() {
        if (_timerRunning || _remainingMs < 0) {
            return;
        }
        _resumedAt = SystemClock.uptimeMillis();
        _timerRunning = true;
        _completeHandler.postDelayed(_completeRunnable, _remainingMs);
    }

    @Override
    public void showAd() {
    }

    @Override
    public boolean isAdAvailable() {
        return bannerView != null;
    }
}
