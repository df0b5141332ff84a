/*
 * Events the ad aggregate reports: the remote config refresh result, then, for each ad, request,
 * load, display, click, complete and skip with that ad's config. Ad.playAd swaps in its own
 * delegate during a video and restores this one afterward.
 */
package com.telnodex.zyadaggregate;

public interface IZYAdAggregateDelegate {
    void onRefreshRemoteConfigSucccess();

    void onRefreshRemoteConfigFailed(String message);

    void onAdRequest(ZYAGAdPlatformConfig config);

    void onAdReceived(ZYAGAdPlatformConfig config);

    void onFailToReceiveAd(ZYAGAdPlatformConfig config, ZYAdAggregate.ErrorType errorType);

    void onAdDisplay(ZYAGAdPlatformConfig config);

    void onAdDisplayError(ZYAGAdPlatformConfig config);

    void onAdClick(ZYAGAdPlatformConfig config);

    void onAdComplete(ZYAGAdPlatformConfig config);

    void onAdSkipped(ZYAGAdPlatformConfig config);
}
