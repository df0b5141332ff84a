/*
 * Events a platform adapter reports to its owner, each passing the adapter itself so one owner can
 * serve many adapters: load success or failure, display, display error, click, completion and
 * skip.
 */
package com.telnodex.zyadaggregate;

public interface IZYAGAdPlatformAdapterDelegate {
    void onReceiveAd(ZYAGAdPlatformAdapter adapter);

    void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType);

    /**
     * Same failure as above with a text message; implementers must provide both overloads.
     */
    void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String message);

    void onDisplay(ZYAGAdPlatformAdapter adapter);

    void onDisplayError(ZYAGAdPlatformAdapter adapter);

    void onClicked(ZYAGAdPlatformAdapter adapter);

    void onComplete(ZYAGAdPlatformAdapter adapter);

    void onSkipped(ZYAGAdPlatformAdapter adapter);
}
