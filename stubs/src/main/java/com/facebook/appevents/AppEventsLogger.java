// Stand-in for the Facebook SDK's AppEventsLogger: logs each app event with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.append(key).append('=').append(parameters.get(key)).append(' ');
            }
        }
        // Only writes to logcat; the Facebook SDK batches events and sends them to Facebook.
        Log.i(TAG, packageName + " event " + eventName + " " + params.toString().trim());
    }
}
