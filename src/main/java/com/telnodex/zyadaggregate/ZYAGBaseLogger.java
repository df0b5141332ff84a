/*
 * Writes messages to the Android log under the tag ZYAG, at info level for log and error level for
 * error.
 */
package com.telnodex.zyadaggregate;

import android.util.Log;

public class ZYAGBaseLogger implements ZYAGLogger {
    private static final String TAG = "ZYAG";

    @Override
    public void log(String message) {
        Log.i(TAG, message);
    }

    @Override
    public void error(String message) {
        Log.e(TAG, message);
    }
}
