// Stand-in for the QQ SDK's share kinds (the "req_type" of a share to QQ).
package com.tencent.connect.share;

public class QQShare {
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /**
     * Type 2 for image here; the QQ SDK uses 5 for image shares.
     */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
}
