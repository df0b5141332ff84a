// Stand-in for mobilehardware's SimCardHelper: SIM slots and IMEIs from the TelephonyManager.
package com.mobile.mobilehardware.simcard;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SimCardHelper {
    private static final String TAG = "SimCardHelper";

    public static JSONObject mobileSimInfo(Context context) {
        JSONObject json = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return json;
        }
        try {
            int slots = tm.getPhoneCount();
            json.put("simCount", slots);
            json.put("operator", tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName());
            for (int slot = 0; slot < slots && slot < 3; slot++) {
                String imei = null;
                try {
                    imei = tm.getImei(slot);
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission to read the IMEI of slot " + slot);
                }
                json.put("sim" + (slot + 1) + "Imei", imei == null ? "" : imei);
            }
        } catch (JSONException e) {
            Log.e(TAG, "mobileSimInfo", e);
        }
        return json;
    }
}
