/*
 * Subclasses describe one ad platform by its id, names and SDK version and list its adapter
 * classes; getAdapterClass maps a zone type to the adapter base class for that type and picks the
 * first listed class that extends it. onRegisted is an empty hook subclasses may override.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;

import java.util.ArrayList;

// 广告平台：提供各广告类型的适配器
public abstract class ZYAGAdPlatform {

    protected ZYAGAdPlatform() {
    }

    public abstract int typeId();

    public abstract String typeEnumName();

    public abstract String analyticsName();

    public abstract String sdkVersion();

    public abstract ArrayList<Class> getAdapterClasses();

    // 选出服务该广告类型的适配器
    @SuppressWarnings("unchecked")
    public Class<? extends ZYAGAdPlatformAdapter> getAdapterClass(ZYAdAggregate.ZoneType zoneType) {
        // A null zone type, or one with no mapped base class, returns null before the list is
        // read.
        Class<? extends ZYAGAdPlatformAdapter> base = adapterBaseClass(zoneType);
        if (base == null) {
            return null;
        }
        // First match wins, so list order matters: for Video and the list [BannerX, VideoX] where
        // only VideoX extends ZYAGAdPlatformVideoAdapter, VideoX is returned; with no match the
        // result is null.
        for (Class adapterClass : getAdapterClasses()) {
            if (base.isAssignableFrom(adapterClass)) {
                // The cast holds because isAssignableFrom has confirmed the class is a subtype of
                // an adapter base class.
                return (Class<? extends ZYAGAdPlatformAdapter>) adapterClass;
            }
        }
        return null;
    }

    private static Class<? extends ZYAGAdPlatformAdapter> adapterBaseClass(ZYAdAggregate.ZoneType zoneType) {
        if (zoneType == null) {
            return null;
        }
        switch (zoneType) {
            case Banner:
                return ZYAGAdPlatformBannerAdapter.class;
            case Interstitial:
                return ZYAGAdPlatformInterstitialAdapter.class;
            case Video:
                return ZYAGAdPlatformVideoAdapter.class;
            case Splash:
                return ZYAGAdPlatformSplashAdapter.class;
            case Native:
                return ZYAGAdPlatformNativeAdapter.class;
            // Any zone type not listed above maps to null.
            default:
                return null;
        }
    }

    public void onRegisted(Activity activity) {
    }
}
