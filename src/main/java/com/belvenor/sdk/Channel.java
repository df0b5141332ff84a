/*
 * Routes third-party login and sharing requests to the Google Play, Facebook and Line handlers,
 * choosing by string and integer keys in the caller's map. The login and share entry points both
 * store the caller's callback in a static field and set shareflag. onActivityResult later reads
 * that flag to decide whether an unsuccessful activity result is a login failure or is forwarded
 * to the Facebook handler. The host activity must forward its onActivityResult here so each
 * handler receives its result. Share requests can run a Facebook login first, either directly or
 * from a bottom dialog offering Facebook and Line.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.DialogUtils;
import com.belvenor.wx.Config;

import java.util.HashMap;

public class Channel extends BaseChannel {
    /**
     * Callback from the most recent login or share entry; onActivityResult reports failures to it,
     * so each new request replaces the previous one.
     */
    private static ChannelCallback callback;
    /**
     * Request code that onActivityResult checks first, whatever the result code, to route the
     * result to the Google Play flow.
     */
    public final static int GOOGLEREQUESTCODE = 99;
    private final static int LINEREQUEST_CODE = 1000;//line

    /**
     * The "type" value must equal "googleplay", "facebook" or "line" to reach a handler; a map
     * without a "type" key fails at once with -1 and "type error".
     */
    public static void onThridLogin(Activity activity, final HashMap<String, Object> hashmap, final ChannelCallback mchannelCallback) {
        // Marks the flow as a login, so onActivityResult reports non-OK results as failures
        // instead of forwarding them.
        shareflag = false;
        callback = mchannelCallback;
        if (hashmap.containsKey("type")) {
            if (hashmap.get("type").equals("googleplay")) {//google登录
                GooglePlayChannel.onThridLogin(activity, hashmap, callback);
            } else if (hashmap.get("type").equals("facebook")) {
                FaceBookChannel.onThridLogin(activity, hashmap, callback);

            } else if (hashmap.get("type").equals("line")) {
                LineChannel.onThridLogin(activity, hashmap, callback);

            }
        } else {
            callback.fail(-1, "type error");
        }
    }


    //Google登录  支付
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Branch order matters: code 99 goes to Google Play even when cancelled, Line receives
        // only RESULT_OK results with code 1000, and any other RESULT_OK goes to Facebook. For a
        // non-OK login result, such as code 1000 with RESULT_CANCELED (0), the stored callback
        // gets fail(-1, "resultCode=0"). During a share, non-OK results reach Facebook so its
        // share callback can see them.
        if (requestCode == GOOGLEREQUESTCODE) {//google登录
            GooglePlayChannel.onActivityResult(activity, requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == LINEREQUEST_CODE) {
            LineChannel.onActivityResult(activity, requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            //facebook
            FaceBookChannel.onActivityResult(activity, requestCode, resultCode, data);
        } else if (!shareflag && callback != null) {
            callback.fail(-1, "resultCode=" + resultCode);
        } else {
            FaceBookChannel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * 登录成功以后立即调用支付
     */
    public static void payAfterLogin(Activity activity, String purchaseToken) {
        GooglePlayChannel.payAfterLogin(activity, purchaseToken);
    }

    /**
     * True while a share request is active and false while a login is; getdata and onThridLogin
     * set it.
     */
    private static boolean shareflag;

    public static void getdata(final Activity activity, final HashMap<String, Object> hashmap, final ChannelCallback mchannelCallback) {
        shareflag = true;
        callback = mchannelCallback;
        if (!hashmap.containsKey("loginType")) {
            // Applies a default login type when the caller gave none, so the loginType branch
            // below always has a value to read.
            hashmap.put("loginType", Config.type_login);
        }
        // forcetype "ad" skips the login-type choice entirely and hands the request to the base
        // class.
        if (hashmap.containsKey("forcetype") && hashmap.get("forcetype").equals("ad")) {//单独针对ad的标志
            BaseChannel.getdata(activity, hashmap, mchannelCallback);
        } else if (hashmap.containsKey("loginType")) {
            //11  facebook登录 登录完成之后进行分享
            //12  直接进行facebook分享
            //13  选择分享弹窗

            if ((int) hashmap.get("loginType") == 11) {
                //facebook 登录
                if (!FaceBookChannel.fbIsLogin()) {
                    // Without a current Facebook token, a login runs first with fbfilter 1, and
                    // sharing starts only from its success callback. This nested onThridLogin call
                    // sets shareflag back to false and replaces the stored callback with the one
                    // below. A login failure is only shown as a toast.
                    HashMap<String, Object> hahmap = new HashMap<>();
                    hahmap.put("type", "facebook");
                    hahmap.put("fbfilter", 1);
                    onThridLogin(activity, hahmap, new ChannelCallback() {
                        @Override
                        public void sucess(String jsonvalue) {
                            //调用分享
                            FaceBookChannel.getdata(activity, hashmap, mchannelCallback);
                        }

                        @Override
                        public void fail(int status, String message) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    FaceBookChannel.getdata(activity, hashmap, mchannelCallback);
                }
            } else if ((int) hashmap.get("loginType") == 12) {
                FaceBookChannel.getdata(activity, hashmap, mchannelCallback);
            } else if ((int) hashmap.get("loginType") == 13) {
                // loginType 13 shows a chooser instead of sharing directly.
                shareDialog(activity, hashmap, mchannelCallback);
            }
        } else {
            callback.fail(-1, "loginType error");
        }

    }

    //选择分享弹窗
    public static void shareDialog(final Activity activity, final HashMap<String, Object> hashmap, final ChannelCallback mchannelCallback) {
        // Inflates the overseas_share layout at the bottom of the screen; each button starts its
        // action and then dismisses the dialog.
        DialogUtils.getInstance().templateTouch(activity, R.layout.overseas_share, Gravity.BOTTOM, new DialogUtils.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutResId, final Dialog dialog) {
                LinearLayout facebook = (LinearLayout) view.findViewById(R.id.facebook);
                LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                // Same login-then-share sequence as loginType 11 in getdata.
                facebook.setOnClickListener(view1 -> {
                    //facebook 登录
                    if (!FaceBookChannel.fbIsLogin()) {
                        HashMap<String, Object> hahmap = new HashMap<>();
                        hahmap.put("type", "facebook");
                        hahmap.put("fbfilter", 1);
                        onThridLogin(activity, hahmap, new ChannelCallback() {
                            @Override
                            public void sucess(String jsonvalue) {
                                //调用分享
                                FaceBookChannel.getdata(activity, hashmap, mchannelCallback);
                            }

                            @Override
                            public void fail(int status, String message) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        FaceBookChannel.getdata(activity, hashmap, mchannelCallback);
                    }
                    // The dialog closes right after login or sharing has been started, before
                    // either completes.
                    dialog.dismiss();
                });
                line.setOnClickListener(v -> {
                    // Line sharing starts at once, with no login check in this class.
                    LineChannel.getdata(activity, hashmap, mchannelCallback);
                    dialog.dismiss();
                });
            }
        });
    }
}
