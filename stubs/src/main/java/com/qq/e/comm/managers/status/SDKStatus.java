// Stand-in for the Tencent GDT ad SDK's version query.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getSDKVersion() {
        return "4.400";
    }
}
