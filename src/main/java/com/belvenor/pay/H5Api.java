/*
 * Places a pay order on the channel server and, for Google Play orders, goes on to start the
 * purchase. Channel ids from Config are merged into the caller's JSON, the signed POST goes to
 * ORDER_PATH, and the placed order is reported as state 0 before any purchase starts. The purchase
 * outcome then reaches the same Callback through a listener stored in GooglePlayChannel.
 */
package com.belvenor.pay;

import android.app.Activity;

import com.belvenor.sdk.GooglePlayChannel;
import com.belvenor.sdk.Order;
import com.belvenor.wx.Config;
import com.google.gson.Gson;
import com.sdk.advchannelsdk.OnPurchaseCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Api {
    public static final String ORDER_PATH = "channelapi/v1/pay/order";

    /** Places the pay order with the channel server; the callback hears the placed order or the refusal. */
    public static void unAgent(final Activity activity, String params, final Callback callback) {
        String body = params;
        try {
            // params must be a JSON object; put replaces same-named keys, so {"type":"googleplay"}
            // gains the four channel ids, and an appid sent by the caller is overwritten.
            JSONObject json = new JSONObject(params);
            json.put("appid", Config.appid);
            json.put("channelid", Config.channelid);
            json.put("fromChannel", Config.fromChannel);
            json.put("sourceChannel", Config.sourceChannel);
            body = json.toString();
        } catch (JSONException e) {
            // Unparsable params stop here with state -1, and no request is sent.
            callback.getResylt(-1, "参数有误");
            return;
        }
        // true makes Http add the signed headers built from the login session in Config.
        Http.requestNet(ORDER_PATH, body, true, new ReqCallback() {
            @Override
            public void sucess(String order) {
                callback.getResylt(0, order);
                // Only an exact type of googleplay continues; any other type ends after state 0.
                if ("googleplay".equals(new Gson().fromJson(params, HashMap.class).get("type"))) {
                    // orderNo comes from the server's answer, not from params, and is echoed in
                    // the success JSON.
                    final String orderNo = new Gson().fromJson(order, Order.class).getOrderNo();
                    // This is a static field, so a newer order replaces the listener of an older
                    // one.
                    GooglePlayChannel.onPurchaseCallBack = new OnPurchaseCallBack() {
                        public void onPaySuccess() { // 服务器已验证购买
                            callback.getResult(String.format("{\"code\":0,\"msg\":\"支付成功\",\"orderNo\":\"%s\"}", orderNo));
                        }
                        public void onUserCancel() { // 1: Google Play USER_CANCELED
                            callback.getResylt(1, "支付取消");
                        }
                        public void responseCode(int code) {
                            callback.getResylt(code, "支付失败 code=" + code);
                        }
                    };
                    GooglePlayChannel.payAfterLogin(activity, order);
                }
            }

            @Override
            public void fail(int code, String errMsg) {
                callback.getResylt(code, errMsg);
            }
        });
    }
}
