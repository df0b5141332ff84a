/*
 * Text view that counts whole seconds down from a maximum and calls a listener when it reaches
 * zero. Builder-style setters hold the settings, timeStart applies the background and starts ticks
 * on the main looper, and timeEnd cancels them without calling the listener. Each tick is
 * scheduled against the start time rather than chained by a delay.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

// 倒计时按钮：每秒显示 "N" + concatStr，到0时回调结束；timeEnd() 提前停止
public class CountdownView extends TextView {

    /**
     * FILL is the only style; with it the background takes mBgColor, while the corner radius
     * applies in every case.
     */
    public enum BgStyle {
        FILL
    }

    public interface CountdownEndListener {
        void countdownEnd();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mMaxTime;
    private int mLeft;
    private long mStartAt;
    private String mConcatStr = "";
    private BgStyle mBgStyle = BgStyle.FILL;
    private int mBgColor;
    private int mBgCorner;
    private CountdownEndListener mEndListener;

    /**
     * With mMaxTime 5 started at 10000 ms: the tick at 11000 gives elapsed 1, shows 4 and is
     * posted again for 12000. A tick running late at 12300 still gives elapsed 2 and aims for
     * 13000. At 15000, elapsed 5 gives 0 and the countdown ends.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // 按开始时间计算，不累积误差
            long elapsed = (SystemClock.uptimeMillis() - mStartAt) / 1000;
            mLeft = (int) (mMaxTime - elapsed);
            if (mLeft <= 0) {
                end();
            } else {
                showLeft();
                mHandler.postAtTime(this, mStartAt + (elapsed + 1) * 1000);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setters return this for chaining; background settings take effect at the next timeStart,
     * while the max time and suffix are read on every tick.
     */
    public CountdownView setMaxTime(int seconds) {
        mMaxTime = seconds;
        return this;
    }

    public CountdownView setConcatStr(String concatStr) {
        mConcatStr = concatStr;
        return this;
    }

    public CountdownView setBgStyle(BgStyle bgStyle) {
        mBgStyle = bgStyle;
        return this;
    }

    public CountdownView setBgColor(int color) {
        mBgColor = color;
        return this;
    }

    public CountdownView setBgCorner(int corner) {
        mBgCorner = corner;
        return this;
    }

    public CountdownView setEndListener(CountdownEndListener listener) {
        mEndListener = listener;
        return this;
    }

    public void timeStart() {
        // Removes any pending tick so that restarting does not run two chains.
        mHandler.removeCallbacks(mTick);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mBgCorner);
        if (mBgStyle == BgStyle.FILL) {
            bg.setColor(mBgColor);
        }
        setBackground(bg);
        mLeft = mMaxTime;
        // A maximum of 0 or less calls the listener at once without showing any number.
        if (mLeft <= 0) {
            end();
            return;
        }
        showLeft();
        // The start time is taken after the first number is shown, and ticks are posted at exact
        // one-second marks from it.
        mStartAt = SystemClock.uptimeMillis();
        mHandler.postAtTime(mTick, mStartAt + 1000);
    }

    public void timeEnd() {
        // Stops ticking without calling the end listener; the last number stays on screen.
        mHandler.removeCallbacks(mTick);
    }

    private void showLeft() {
        setText(mLeft + mConcatStr);
    }

    private void end() {
        mHandler.removeCallbacks(mTick);
        if (mEndListener != null) {
            mEndListener.countdownEnd();
        }
    }
}
