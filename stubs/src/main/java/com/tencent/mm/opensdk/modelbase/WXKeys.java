// Stand-in for the WeChat open SDK: the extras names of the Intents between the app and WeChat.
package com.tencent.mm.opensdk.modelbase;

public final class WXKeys {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.action.SEND_REQ";
    /**
     * The stub's own extras names; the WeChat SDK writes "_wxapi_command_type".
     */
    public static final String COMMAND_TYPE = "_wx_command_type";
    public static final String APP_ID = "_wx_app_id";
    public static final String CALLER_PACKAGE = "_wx_caller_package";
    public static final String ERR_CODE = "_wx_err_code";

    private WXKeys() {
    }
}
