/*
 * Keeps the Application for SPUtils; getContext returns null until init runs.
 */
package com.belvenor.utils;

import android.app.Application;
import android.content.Context;

public class Utils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
