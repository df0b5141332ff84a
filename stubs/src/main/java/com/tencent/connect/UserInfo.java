// Stand-in for the QQ SDK's user info request: answers from the identity QQ's login returned for the token's openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers on the main looper with only ret, nickname and figureurl_qq_2 and no network call,
 * whereas the real QQ SDK fetches a fuller profile from its server.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject identity = token.getIdentity();
                if (!token.isSessionValid() || !token.getOpenId().equals(identity.optString("openid"))) {
                    listener.onError(new UiError(-1, "token invalid", token.getOpenId()));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("nickname", identity.optString("nickname"));
                    answer.put("figureurl_qq_2", identity.optString("figureurl_qq_2"));
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
