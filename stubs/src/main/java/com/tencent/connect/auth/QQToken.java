// Stand-in for the QQ SDK's session token: app id, openid, access token and the identity QQ's login answered.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;
    private JSONObject identity = new JSONObject();

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public JSONObject getIdentity() {
        return identity;
    }

    public void setIdentity(JSONObject identity) {
        this.identity = identity;
    }
}
