/*
 * Base type for every ad platform adapter. It holds the platform config, the delegate that
 * receives results and the Activity the ad is shown in, and each stays null until its setter runs.
 * Subclasses implement loading, unloading, showing and the availability check. The native adapter
 * reads the config and the container Activity in loadAd and showAd, so those setters must run
 * first.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;

// 平台广告适配器
public abstract class ZYAGAdPlatformAdapter {
    private ZYAGAdPlatformConfig _config;
    private IZYAGAdPlatformAdapterDelegate _delegate;
    private Activity _containerActivity;

    public ZYAGAdPlatformConfig getConfig() {
        return _config;
    }

    public void setConfig(ZYAGAdPlatformConfig config) {
        _config = config;
    }

    public IZYAGAdPlatformAdapterDelegate getDelegate() {
        return _delegate;
    }

    public void setDelegate(IZYAGAdPlatformAdapterDelegate delegate) {
        _delegate = delegate;
    }

    public Activity getContainerActivity() {
        return _containerActivity;
    }

    public void setContainerActivity(Activity activity) {
        _containerActivity = activity;
    }

    public abstract void loadAd();

    public abstract void unload();

    public abstract void showAd();

    public abstract boolean isAdAvailable();
}
