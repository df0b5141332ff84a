/*
 * Static helpers for the key string, a device identifier, the locale language and the app version
 * name.
 */
package com.telnodex.zyadaggregate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class ZYAGUtils {
    /**
     * Shared across the process and read by ZYAGSecurity; it stays null until setZyKey is called.
     */
    private static String _zyKey;

    public static void setZyKey(String zyKey) {
        _zyKey = zyKey;
    }

    public static String getZyKey() {
        return _zyKey;
    }

    // 设备标识：ANDROID_ID，没有则用本机保存的随机id
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        // The fallback id is a random UUID kept in the private preferences file ZYAG under
        // deviceId, so later calls return the same value.
        SharedPreferences sp = context.getSharedPreferences("ZYAG", Context.MODE_PRIVATE);
        id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the id is returned at once either way.
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
