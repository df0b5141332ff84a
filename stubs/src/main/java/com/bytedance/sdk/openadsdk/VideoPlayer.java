// Stand-in for the TouTiao/Pangle SDK's video player: a full-screen view over the activity that plays for a
// fixed time on the main looper; a viewer may skip it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class VideoPlayer {
    static final long DURATION_MS = 15000;

    interface Events {
        void shown();

        void clicked();

        void completed();

        void skipped();

        void closed();
    }

    static void play(Activity activity, String codeId, final Events events) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final FrameLayout overlay = new FrameLayout(activity);
        TextView content = new TextView(activity);
        content.setText("视频广告 " + codeId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.clicked();
            }
        });
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(activity);
        skip.setText("跳过");
        overlay.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final Runnable close = new Runnable() {
            @Override
            public void run() {
                if (overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                events.closed();
            }
        };
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                events.completed();
                close.run();
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(end);
                events.skipped();
                close.run();
            }
        });
        events.shown();
        handler.postDelayed(end, DURATION_MS);
    }
}
