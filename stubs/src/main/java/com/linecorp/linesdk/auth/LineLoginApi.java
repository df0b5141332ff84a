// Stand-in for the LINE SDK's LineLoginApi: the login Intent goes to the LINE app, the result is read from the Intent it sends back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        // Addresses the LINE app directly; the LINE SDK's login Intent opens its own activity,
        // which falls back to a browser login when LINE is not installed.
        return new Intent("jp.naver.line.android.intent.action.LOGIN")
                .setPackage(LINE_PACKAGE)
                .putExtra("channel_id", channelId)
                .putExtra("scope", TextUtils.join(" ", scopes))
                .putExtra("package", context.getPackageName());
    }

    // the LINE app answers with response_code and, on SUCCESS, access_token, user_id, display_name, picture_url
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        LineApiResponseCode code;
        try {
            code = LineApiResponseCode.valueOf(intent.getStringExtra("response_code"));
        } catch (RuntimeException e) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        String token = intent == null ? null : intent.getStringExtra("access_token");
        if (code == LineApiResponseCode.SUCCESS && TextUtils.isEmpty(token)) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null);
        }
        LineAccessToken accessToken = new LineAccessToken(token);
        LineAccessToken.setCurrent(accessToken);
        String picture = intent.getStringExtra("picture_url");
        LineProfile profile = new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name"),
                picture == null ? null : Uri.parse(picture));
        return new LineLoginResult(code, new LineCredential(accessToken), profile);
    }
}
