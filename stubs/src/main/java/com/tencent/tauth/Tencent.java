// Stand-in for the QQ SDK entry: login and share go to the QQ app by Intent; QQ's result Intent answers the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int REQUEST_LOGIN = 0x5101;
    public static final int REQUEST_SHARE = 0x5102;

    // request code -> the instance and listener waiting for QQ's answer
    private static final Map<Integer, Object[]> pending = new HashMap<>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * The context is ignored in this stub.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", token.getAppId()).putExtra("scope", scope);
        send(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE)
                .putExtra("appid", token.getAppId()).putExtras(params);
        send(activity, intent, REQUEST_SHARE, listener);
    }

    private void send(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        pending.put(requestCode, new Object[]{this, listener});
        activity.startActivityForResult(intent, requestCode);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The activity hands QQ's results here; false when the result is not an answer QQ owes. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data) {
        Object[] waiting = pending.remove(requestCode);
        if (waiting == null) {
            return false;
        }
        IUiListener listener = (IUiListener) waiting[1];
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data == null || data.getExtras() == null) {
            listener.onError(new UiError(-1, "no answer from QQ", null));
        } else if (data.getIntExtra("ret", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("ret", 0), data.getStringExtra("msg"), null));
        } else {
            JSONObject response = new JSONObject();
            Bundle extras = data.getExtras();
            try {
                for (String key : extras.keySet()) {
                    response.put(key, JSONObject.wrap(extras.get(key)));
                }
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return true;
            }
            if (requestCode == REQUEST_LOGIN) {
                ((Tencent) waiting[0]).token.setIdentity(response);
            }
            listener.onComplete(response);
        }
        return true;
    }
}
