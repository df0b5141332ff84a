// Stand-in for the Tencent GDT ad SDK's splash ad: fetches, shows a plain view in the container, ticks, dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long SHOW_MILLIS = 5000;
    static final long TICK_MILLIS = 1000;
    static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Activity activity;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissed;

    /**
     * fetchDelay is ignored here; the GDT SDK uses it as the fetch timeout, after which it reports
     * onNoAD.
     */
    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final AdError error = GDTADManager.getInstance().checkRequest(activity, posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MILLIS);
                TextView ad = new TextView(activity);
                ad.setGravity(Gravity.CENTER);
                ad.setText("广点通开屏广告 " + posId);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With no skipView the ad cannot be skipped here; the GDT SDK then draws its own
                // skip button.
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                listener.onADPresent();
                listener.onADExposure();
                long start = SystemClock.uptimeMillis();
                for (long shown = 0; shown <= SHOW_MILLIS; shown += TICK_MILLIS) {
                    final long left = SHOW_MILLIS - shown;
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (left > 0) {
                                listener.onADTick(left);
                            } else {
                                dismiss();
                            }
                        }
                    }, start + shown);
                }
            }
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
