// Stand-in for the TouTiao/Pangle SDK's splash ad: a plain view that counts down and can be skipped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class SplashAd implements TTSplashAd {
    static final long SHOW_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private final TextView skip;
    private AdInteractionListener listener;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            listener.onAdTimeOver();
        }
    };

    SplashAd(Context context, AdSlot slot) {
        view = new FrameLayout(context);
        TextView content = new TextView(context);
        content.setText("开屏广告 " + slot.codeId);
        view.addView(content);
        skip = new TextView(context);
        skip.setText("跳过");
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(final AdInteractionListener interactionListener) {
        listener = interactionListener;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timeOver);
                listener.onAdSkip();
            }
        });
        listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
        handler.postDelayed(timeOver, SHOW_MS);
    }
}
