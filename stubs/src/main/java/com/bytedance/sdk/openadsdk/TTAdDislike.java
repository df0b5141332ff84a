// Stand-in for the TouTiao/Pangle SDK's dislike (close reason) callbacks.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
