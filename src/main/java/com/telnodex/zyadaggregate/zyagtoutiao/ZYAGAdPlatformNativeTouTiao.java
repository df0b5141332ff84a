/*
 * Provides a second TouTiao ad platform entry as a lazily created singleton that reuses the main
 * TouTiao platform's SDK version. It offers only the banner and native splash adapters, and
 * reports itself under analytics name NativeTouTiao and type id 14.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformNativeTouTiao extends ZYAGAdPlatform {

    private static ZYAGAdPlatformNativeTouTiao _instance;

    public static ZYAGAdPlatformNativeTouTiao instance(){
        if (_instance == null){
            _instance = new ZYAGAdPlatformNativeTouTiao();
        }
        return _instance;
    }

    private ZYAGAdPlatformNativeTouTiao(){
        super();
    }

    @Override
    public String sdkVersion(){
        // The version comes from the main TouTiao platform singleton, which reads it from the
        // SDK's ad manager.
        return ZYAGAdPlatformTouTiao.instance().sdkVersion();
    }

    @Override
    public ArrayList<Class> getAdapterClasses(){
        ArrayList<Class> list = new ArrayList<>();
        list.add(ZYAGTouTiaoBannerAdapter.class);
        list.add(ZYAGTouTiaoNativeSplashAdapter.class);
        return list;
    }

    @Override
    public String analyticsName(){
        return "NativeTouTiao";
    }

    @Override
    public String typeEnumName() {
        return "ZYAGAdPlatformTypeNativeTouTiao";
    }

    @Override
    public int typeId(){
        return 14;
    }
}
