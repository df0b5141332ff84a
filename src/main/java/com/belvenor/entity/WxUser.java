/*
 * Read-only user record carrying nickname and avatarUrl besides uid, openid and token; no setters
 * exist, so only reflection can fill its fields.
 */
package com.belvenor.entity;

public class WxUser {
    private String uid;
    private String nickname;
    private String avatarUrl;
    private String openid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

}
