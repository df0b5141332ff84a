// Stand-in for mobilehardware's BuildHelper: the device facts from android.os.Build.
package com.mobile.mobilehardware.build;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildHelper {
    private static final String TAG = "BuildHelper";

    public static JSONObject mobGetBuildInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("board", Build.BOARD);
            json.put("brand", Build.BRAND);
            json.put("device", Build.DEVICE);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("product", Build.PRODUCT);
            json.put("fingerprint", Build.FINGERPRINT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Log.e(TAG, "mobGetBuildInfo", e);
        }
        return json;
    }
}
