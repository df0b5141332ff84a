// Stand-in for the TouTiao/Pangle SDK's ad loader: fills each request that has a code id while the network is up, on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills any request with app id, code id and network; the SDK asks its servers and may find no ad.
 */
class AdNative implements TTAdNative {
    static final int ERROR_NOT_INIT = 40000;
    static final int ERROR_CODE_ID = 40006;
    static final int ERROR_NETWORK = -2;
    private static final String NO_NETWORK = "network unavailable";

    private final Context context;
    private final TTAdConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    // null when the request can be filled, else the reason
    private String refusal(AdSlot slot) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            return "sdk not initialised with an app id";
        }
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            return "code id is empty";
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NO_NETWORK;
        }
        return null;
    }

    private int errorCode(String refusal) {
        if (NO_NETWORK.equals(refusal)) {
            return ERROR_NETWORK;
        }
        return config == null || config.appId == null || config.appId.isEmpty() ? ERROR_NOT_INIT : ERROR_CODE_ID;
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        final String refusal = refusal(slot);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refusal != null) {
                    listener.onError(errorCode(refusal), refusal);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new ExpressAd(context, slot, i));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final String refusal = refusal(adSlot);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refusal != null) {
                    listener.onError(errorCode(refusal), refusal);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new FullScreenVideoAd(adSlot));
                listener.onFullScreenVideoCached();
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        final String refusal = refusal(adSlot);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refusal != null) {
                    listener.onError(errorCode(refusal), refusal);
                    return;
                }
                listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }

    /**
     * timeout is ignored and onTimeout never fires here; the SDK calls it when loading runs past
     * the timeout.
     */
    @Override
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        final String refusal = refusal(adSlot);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refusal != null) {
                    listener.onError(errorCode(refusal), refusal);
                    return;
                }
                listener.onSplashAdLoad(new SplashAd(context, adSlot));
            }
        });
    }
}
