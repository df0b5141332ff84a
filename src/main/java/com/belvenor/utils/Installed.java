/*
 * Tells whether one fixed package is installed by asking PackageManager for its info.
 */
package com.belvenor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Installed {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Is WeChat installed on this device. */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent or not
            // visible to this app, which maps to false.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
