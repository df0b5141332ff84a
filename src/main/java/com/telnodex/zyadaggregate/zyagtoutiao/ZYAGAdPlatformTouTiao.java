package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformTouTiao extends ZYAGAdPlatform {

    private static ZYAGAdPlatformTouTiao _instance;

    /**
     * Static, so one flag covers the whole process, whichever platform object triggers the init.
     */
    private static boolean isInitSdk = false;

    public static ZYAGAdPlatformTouTiao instance(){
        if (_instance == null){
            _instance = new ZYAGAdPlatformTouTiao();
        }
        return _instance;
    }

    private ZYAGAdPlatformTouTiao(){
        super();
    }

    @Override
    public String sdkVersion(){
        // Unlike get(), this does not check isInitSdk before asking the SDK for its manager.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public ArrayList<Class> getAdapterClasses(){
        ArrayList<Class> list = new ArrayList<>();
        list.add(ZYAGTouTiaoVideoAdapter.class);
        list.add(ZYAGTouTiaoVideoInterstitialAdapter.class);
        list.add(ZYAGTouTiaoBannerAdapter.class);
        list.add(ZYAGTouTiaoSplashAdapter.class);
        list.add(ZYAGTouTiaoNativeAdapter.class);
        return list;
    }

    /**
     * Only the first call takes effect. A later call returns at once, so a different appId passed
     * then is ignored.
     */
    public void initSdk(Context context, String appId){
        if (isInitSdk){
            return;
        }
        // The flag is set before TTAdSdk.init runs, so a re-entrant or repeated call cannot start
        // a second init.
        isInitSdk = true;
        //init the sdk before the call TTAdSdk.getAdManager()
        TTAdSdk.init(context , new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //use textureView when play video
                .titleBarTheme(1) //the theme set for download dialog
                .allowShowNotify(true) //whether show in the in-app download‘s download progress
                .allowShowPageWhenScreenLock(false) //whether show when the screen is locked
                .debug(false) //open the debug log
                .directDownloadNetworkType(4, 5, 3) //set the DirectDownloadNetworkType，auto direct download when the auto download mode is set
                .supportMultiProcess(false) //set true if multi process  is used
                .build());
    }

    /**
     * Throws unless initSdk has run at least once in this process, so callers must call initSdk
     * first.
     */
    public TTAdManager get(){
        if (!isInitSdk){
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    @Override
    public String analyticsName(){
        return "TouTiao";
    }

    @Override
    public String typeEnumName() {
        return "ZYAGAdPlatformTypeTouTiao";
    }

    @Override
    public int typeId(){
        return 9;
    }
}
