package com.telnodex.zyadaggregate.zyagtencent;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;
import java.util.Collections;

// 广点通原生模板开屏，与头条原生开屏一样单独作为一个平台
public class ZYAGAdPlatformNativeTencent extends ZYAGAdPlatform {
    /**
     * Created eagerly once; instance() always returns this object.
     */
    private static final ZYAGAdPlatformNativeTencent _instance = new ZYAGAdPlatformNativeTencent();

    public static ZYAGAdPlatformNativeTencent instance() { return _instance; }

    /**
     * Uses the same SDK as ZYAGAdPlatformTencent, so it reports that platform's SDK version.
     */
    @Override
    public String sdkVersion() { return ZYAGAdPlatformTencent.instance().sdkVersion(); }

    /**
     * Holds only the native express splash adapter. Each call returns a new, mutable list.
     */
    @Override
    public ArrayList<Class> getAdapterClasses() { return new ArrayList<Class>(Collections.singletonList(ZYAGTencentNativeExpressSplashAdapter.class)); }

    @Override
    public String analyticsName() { return "NativeTencent"; }

    @Override
    public String typeEnumName() { return "ZYAGAdPlatformTypeNativeTencent"; }

    /**
     * This id must differ from ZYAGAdPlatformTencent's 10 so the two platforms are told apart.
     */
    @Override
    public int typeId() { return 15; }
}
