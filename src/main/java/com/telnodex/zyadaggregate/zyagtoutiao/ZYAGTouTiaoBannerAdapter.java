/*
 * Loads one template banner from the TouTiao SDK and shows it inside a FrameLayout that becomes
 * bannerView. loadAd checks the config, initializes the SDK once through the platform singleton,
 * creates a TTAdNative and requests one ad with this adapter as the listener.
 * onNativeExpressAdLoad keeps the first returned ad, binds its interaction, dislike and download
 * listeners, then renders it. onRenderSuccess reports receipt and swaps the rendered view into the
 * container. Load and render failures reach the delegate as PlatformAdFailed, and unload destroys
 * every ad kept in mTTAdList.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.ArrayList;
import java.util.List;

public class ZYAGTouTiaoBannerAdapter extends ZYAGAdPlatformBannerAdapter implements TTAdNative.NativeExpressAdListener{

    private String TAG = "TouTiaobanner";

    private TTAdNative mTTAdNative;
    private FrameLayout mBannerContainer;
    private List<TTNativeExpressAd> mTTAdList;
    /**
     * Shared by all ads of this adapter, so the downloading message is logged only on the first
     * progress callback, not on every tick.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Thirty is the smallest auto-refresh interval this adapter reports to the base banner logic.
     */
    @Override
    public float minAutoRefreshInterval() {
        return 30f;
    }

    @Override
    public boolean autoRefreshStoppable() {
        return true;
    }

    /**
     * The code and message are joined into the failure reason, e.g. code 20 with message "no ad"
     * gives "load error : 20, no ad".
     */
    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError: load error : " + code + ", " + message);
        getDelegate().onFailToReceiveAd(
                this,
                ZYAdAggregate.ErrorType.PlatformAdFailed,
                "load error : " + code + ", " + message
        );
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list returns without any delegate call; only the first ad is used
        // because the slot asks for one.
        if (ads == null || ads.size() == 0) {
            return;
        }
        TTNativeExpressAd ad = ads.get(0);
        if (ad == null) {
            return;
        }

        // The ad is kept before rendering so unload can destroy it even if rendering never
        // finishes, and listeners are bound before render() so the render result has a listener to
        // reach.
        mTTAdList.add(ad);
        bindAdListener(ad);
        ad.render();
    }

    @Override
    public void loadAd() {
        // bannerView is set at the end of this method, so once a request has been issued by this
        // adapter, later calls do nothing.
        if (bannerView != null){
            return;
        }
        // Both ids must be non-empty: appId feeds SDK initialization and zoneId becomes the slot's
        // code id.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() ||
                getConfig().zoneId == null || getConfig().zoneId.isEmpty()){
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        mBannerContainer = new FrameLayout(getContainerActivity());
        //Create TTAdNative object
        mTTAdList = new ArrayList<>();
        // initSdk must run before get(), which throws while the SDK is uninitialized; after the
        // first call initSdk does nothing, so the appId of the first caller is the one the SDK
        // keeps.
        ZYAGAdPlatformTouTiao.instance().initSdk(this.getContainerActivity().getApplicationContext(), this.getConfig().appId);
        mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(this.getContainerActivity());

        // The slot requests one ad with an expected template size of 300 by 35 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.getConfig().zoneId) //广告ID，必需
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(300, 35) //期望模板广告view的大小，单位dp
                .build();

        // The request is asynchronous; its outcome arrives through onNativeExpressAdLoad or
        // onError on this adapter.
        mTTAdNative.loadBannerExpressAd(adSlot, this);

        // The still-empty container is published at once; the rendered ad view is added to it
        // later in onRenderSuccess.
        this.bannerView = mBannerContainer;
    }

    @Override
    public void unload() {
        // Every ad gathered by onNativeExpressAdLoad is destroyed, and the loader reference is
        // dropped.
        if (mTTAdList != null){
            for (TTNativeExpressAd ad : mTTAdList){
                ad.destroy();
            }
        }
        if (mTTAdNative != null){
           mTTAdNative = null;
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "广告被点击");
                getDelegate().onClicked(ZYAGTouTiaoBannerAdapter.this);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i(TAG, "render fail: " + msg + " code:" + code);
                // Render failures are reported like load failures, e.g. code 2 with message
                // "timeout" gives "Render failed : 2, timeout".
                getDelegate().onFailToReceiveAd(ZYAGTouTiaoBannerAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, "Render failed : " + code + ", " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp

                getDelegate().onReceiveAd(ZYAGTouTiaoBannerAdapter.this);

                // Receipt is reported before the view is attached; the view keeps its own size and
                // is centred in the container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;

                // Clearing the container before adding keeps only the latest rendered ad visible.
                view.setLayoutParams(params);
                //移除上一次的广告view
                mBannerContainer.removeAllViews();
                //banner添加展示该view
                mBannerContainer.addView(view);

            }
        });
        //dislike设置
        bindDislike(ad, false);
        // only download-type ads get a download listener
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }

        // These download callbacks only log; none of them reaches the delegate.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG, "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.i(TAG, "下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes,
                                         String fileName, String appName) {
                Log.i(TAG, "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes,
                                         String fileName, String appName) {

                Log.i(TAG, "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG, "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG, "点击安装");
            }
        });
    }

    //绑定dislike事件
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The only call, from bindAdListener, passes false, so the default template popup is used;
        // the custom dialog path returns early when the ad has no filter words.
        if (customStyle) {
            //使用自定义样式

            List<FilterWord> words = ad.getDislikeInfo().getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(getContainerActivity(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    // Choosing a dislike reason, in either style, reports the ad to the delegate
                    // as skipped.
                    getDelegate().onSkipped(ZYAGTouTiaoBannerAdapter.this);
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(getContainerActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                getDelegate().onSkipped(ZYAGTouTiaoBannerAdapter.this);
            }

            // Cancel, refuse and show events of the dislike popup are ignored.
            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }

            @Override
            public void onShow() {
            }
        });
    }
}
