/*
 * Adapts a full-screen video ad from the TouTiao SDK to the aggregator's interstitial adapter
 * contract. loadAd checks the config, initialises the SDK with the app id and requests an ad whose
 * orientation follows the container activity. The SDK then calls back onFullScreenVideoAdLoad or
 * onError, and each reports to the delegate. The loaded ad is held in mttFullVideoAd until showAd
 * hands it to the SDK and drops the reference, so isAdAvailable is true only between a load and a
 * show or unload. The isCompleted flag is reset on each load and set by the playback callbacks,
 * and at close it decides whether the delegate hears complete or skipped.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTouTiaoVideoInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter implements TTAdNative.FullScreenVideoAdListener {

    private String TAG = "TouTiaoVideoInterstitial";

    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Set true when the video plays to its end and false on skip; onAdClose reads it to choose
     * between onComplete and onSkipped.
     */
    private boolean isCompleted = false;

    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError: " + message);
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "load error : " + code + ", " + message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        Log.i(TAG, "FullVideoAd loaded");
        getDelegate().onReceiveAd(this);
        mttFullVideoAd = ttFullScreenVideoAd;
        // Reset so a completion recorded for an earlier ad cannot make this one report complete.
        isCompleted = false;
        mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(TAG, "FullVideoAd bar click");
                getDelegate().onClicked(ZYAGTouTiaoVideoInterstitialAdapter.this);
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "FullVideoAd close");
                // Example: onVideoComplete then onAdClose reports complete, while onSkippedVideo
                // then onAdClose reports skipped. A close with no completion callback at all also
                // reports skipped.
                if (isCompleted) {
                    getDelegate().onComplete(ZYAGTouTiaoVideoInterstitialAdapter.this);
                } else {
                    getDelegate().onSkipped(ZYAGTouTiaoVideoInterstitialAdapter.this);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "FullVideoAd complete");
                isCompleted = true;
            }

            @Override
            public void onSkippedVideo() {
                Log.i(TAG, "FullVideoAd skipped");
                isCompleted = false;
            }
        });
    }

    @Override
    public void onFullScreenVideoCached() {
        Log.i(TAG, "FullVideoAd video cache");
    }

    @Override
    public void loadAd() {
        // A null config or any null or empty app id or zone id fails the load at once with
        // AdZoneIdEmpty, before the SDK is touched.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);

        TTAdNative ttan = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity().getApplicationContext());
        int orientation = getContainerActivity().getResources().getConfiguration().orientation;
        // Only ORIENTATION_PORTRAIT maps to VERTICAL; landscape and undefined orientations both
        // map to HORIZONTAL.
        orientation = orientation == Configuration.ORIENTATION_PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL;
        ttan.loadFullScreenVideoAd(new AdSlot.Builder().setCodeId(getConfig().zoneId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).setOrientation(orientation).build(), this);
    }

    @Override
    public void showAd() {
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(this.getContainerActivity());
            // Clearing the reference makes each loaded ad showable once; a second showAd without a
            // new load does nothing.
            mttFullVideoAd = null;
        }
    }

    @Override
    public boolean isAdAvailable() {
        return mttFullVideoAd != null;
    }

    @Override
    public void unload() {
        // Only the reference is dropped; no call is made on the SDK ad object.
        if (mttFullVideoAd != null) {
            mttFullVideoAd = null;
        }
    }
}
