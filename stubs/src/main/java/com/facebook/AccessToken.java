// Stand-in for the Facebook SDK's AccessToken: the identity the Facebook login screen returned.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final JSONObject profile;

    public AccessToken(String token, String applicationId, String userId, JSONObject profile) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only sets the field; the Facebook SDK also caches the token and broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getProfile() {
        return profile;
    }
}
