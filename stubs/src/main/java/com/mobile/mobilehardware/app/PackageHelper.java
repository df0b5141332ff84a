// Stand-in for mobilehardware's PackageHelper: the app's package facts from the PackageManager.
package com.mobile.mobilehardware.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageHelper {
    private static final String TAG = "PackageHelper";

    public static JSONObject getPackageInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo app = context.getApplicationInfo();
            json.put("packageName", info.packageName);
            json.put("versionName", info.versionName == null ? "" : info.versionName);
            json.put("versionCode", info.getLongVersionCode());
            json.put("firstInstallTime", info.firstInstallTime);
            json.put("lastUpdateTime", info.lastUpdateTime);
            json.put("appName", String.valueOf(app.loadLabel(pm)));
            json.put("targetSdkVersion", app.targetSdkVersion);
            json.put("minSdkVersion", app.minSdkVersion);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            Log.e(TAG, "getPackageInfo", e);
        }
        return json;
    }
}
