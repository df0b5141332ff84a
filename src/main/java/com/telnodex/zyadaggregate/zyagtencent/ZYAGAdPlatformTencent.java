package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Application;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformTencent extends ZYAGAdPlatform {

    private static ZYAGAdPlatformTencent _instance;

    /**
     * The flag is set only from initWith's result, so a failed init is tried again on the next
     * call.
     */
    private static boolean isInitSdk = false;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ZYAGAdPlatformTencent instance(){
        if (_instance == null){
            _instance = new ZYAGAdPlatformTencent();
        }
        return _instance;
    }

    private ZYAGAdPlatformTencent(){
        super();
    }

    @Override
    public String sdkVersion(){
        return SDKStatus.getSDKVersion();
    }

    @Override
    public ArrayList<Class> getAdapterClasses(){
        // Video and splash only. The native express splash adapter belongs to
        // ZYAGAdPlatformNativeTencent.
        ArrayList<Class> list = new ArrayList<>();
        list.add(ZYAGTencentVideoAdapter.class);
        list.add(ZYAGTencentSplashAdapter.class);
        return list;
    }

    public void initSdk(Application application, String appId){
        if (isInitSdk){
            return;
        }
        isInitSdk = GDTADManager.getInstance().initWith(application, appId);
    }

    @Override
    public String analyticsName(){
        return "Tencent";
    }

    @Override
    public String typeEnumName() {
        return "ZYAGAdPlatformTypeTencent";
    }

    @Override
    public int typeId(){
        return 10;
    }
}
