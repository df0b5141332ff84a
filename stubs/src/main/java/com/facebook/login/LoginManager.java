// Stand-in for the Facebook SDK's LoginManager: sends the login Intent to the Facebook app and builds the answer from the result Intent it sends back.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String[] PROFILE_FIELDS = {"name", "email", "first_name", "last_name", "picture"};
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.setApplicationContext(activity);
        // Targets the Facebook app only, so startActivityForResult throws
        // ActivityNotFoundException when it is missing; the Facebook SDK falls back to a browser
        // login.
        Intent intent = new Intent("com.facebook.katana.ProxyAuth")
                .setPackage(FACEBOOK_PACKAGE)
                .putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the access token; the Facebook SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    // the Facebook app answers with access_token and user_id (plus profile fields), or error
    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && error != null) {
            callback.onError(new FacebookAuthorizationException(error));
        } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
            callback.onCancel();
        } else {
            try {
                JSONObject profile = new JSONObject();
                for (String field : PROFILE_FIELDS) {
                    if (data.hasExtra(field)) {
                        profile.put(field, data.getStringExtra(field));
                    }
                }
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("app_id"),
                        data.getStringExtra("user_id"), profile);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } catch (Exception e) {
                callback.onError(new FacebookAuthorizationException(e.getMessage()));
            }
        }
    }
}
