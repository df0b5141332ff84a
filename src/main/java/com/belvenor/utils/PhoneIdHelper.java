/*
 * Returns ANDROID_ID when usable, otherwise a random id made once and kept in private preferences,
 * so repeated calls give the same value.
 */
package com.belvenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** A device id that stays the same across runs: ANDROID_ID, else a stored random id. */
public class PhoneIdHelper {
    private static final String PREFS = "device_id";
    private static final String KEY = "unique_id";

    public static synchronized String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID, or the one fixed value listed here, is not used and falls through
        // to the stored id.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, "");
        if (id.isEmpty()) {
            // 32 hex characters: a random UUID with its four hyphens removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning; together with synchronized, two callers cannot
            // create two different ids.
            sp.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
