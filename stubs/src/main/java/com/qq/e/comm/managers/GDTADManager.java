// Stand-in for the Tencent GDT ad SDK's initialisation (the app id every ad request runs under).
package com.qq.e.comm.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qq.e.comm.util.AdError;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        if (context == null || appId == null || appId.isEmpty()) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    /** Why a request for posId cannot be filled now, or null when it can. */
    public AdError checkRequest(Context context, String posId) {
        if (appId == null) {
            return new AdError(2001, "SDK未初始化");
        }
        if (posId == null || posId.isEmpty()) {
            return new AdError(4001, "广告位id为空");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new AdError(3001, "网络异常，无广告填充");
        }
        return null;
    }
}
