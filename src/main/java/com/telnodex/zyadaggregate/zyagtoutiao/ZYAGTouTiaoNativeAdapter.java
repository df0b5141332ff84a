/*
 * Loads one native express ad through the openadsdk SDK, renders it and exposes the rendered view
 * as nativeView. Load errors, empty results and render failures go to the delegate as failures,
 * and clicks go to it as clicks. A dislike choice removes the view and reports a skip. The shared
 * ZYAGAdPlatformTouTiao object initializes the SDK and supplies the ad factory.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformNativeAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

// 头条原生模板广告
public class ZYAGTouTiaoNativeAdapter extends ZYAGAdPlatformNativeAdapter implements TTAdNative.NativeExpressAdListener {

    private String TAG = "TouTiaoNative";

    /**
     * The ad from the latest successful load; unload destroys and clears it.
     */
    private TTNativeExpressAd mTTAd;

    @Override
    public void loadAd() {
        // appId and zoneId must both be non-empty before any SDK call; otherwise the load fails
        // straight away with AdZoneIdEmpty.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() ||
                getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // The SDK is initialized with the application context before the ad factory is requested
        // from it.
        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);
        TTAdNative ttAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity());

        // Requests a single ad as wide as the screen in dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getConfig().zoneId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(getContainerActivity()), 0)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError: load error : " + code + ", " + message);
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "load error : " + code + ", " + message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.size() == 0) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "no ad");
            return;
        }
        // Only the first ad in the list is kept.
        mTTAd = ads.get(0);
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                getDelegate().onClicked(ZYAGTouTiaoNativeAdapter.this);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                getDelegate().onFailToReceiveAd(ZYAGTouTiaoNativeAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, "Render failed : " + code + ", " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // nativeView is set only on render success, so isAdAvailable stays false until
                // then.
                nativeView = view;
                getDelegate().onReceiveAd(ZYAGTouTiaoNativeAdapter.this);
            }
        });
        // 用户关闭广告即跳过
        mTTAd.setDislikeCallback(getContainerActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value) {
                removeNativeView();
                getDelegate().onSkipped(ZYAGTouTiaoNativeAdapter.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }
        });
        // Rendering starts after both listeners are attached, so render results and dislike
        // choices reach them.
        mTTAd.render();
    }

    @Override
    public void unload() {
        // Detaches the view before destroying the ad; a second call skips the destroy because
        // mTTAd has been cleared.
        removeNativeView();
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
