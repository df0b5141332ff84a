// Stand-in for the TouTiao/Pangle SDK's entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;

    private static final TTAdManager manager = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context, config);
        }

        @Override
        public String getSDKVersion() {
            // A fixed string here; the Pangle SDK reports its SDK version.
            return "stand-in";
        }
    };

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
