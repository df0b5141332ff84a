// Stand-in for the TouTiao/Pangle SDK's full-screen video ad: plays once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

class FullScreenVideoAd implements TTFullScreenVideoAd {
    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    FullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        VideoPlayer.play(activity, slot.codeId, new VideoPlayer.Events() {
            @Override
            public void shown() {
                listener.onAdShow();
            }

            @Override
            public void clicked() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void completed() {
                listener.onVideoComplete();
            }

            @Override
            public void skipped() {
                listener.onSkippedVideo();
            }

            @Override
            public void closed() {
                listener.onAdClose();
            }
        });
    }
}
