/*
 * Read-only third-party login result with no setters, so fields stay null unless filled by
 * reflection; ext carries extra data of the caller's chosen type, such as ThirdResultExt.
 */
package com.belvenor.entity;

public class ThirdResult<T> {
    private String uid;
    private String type;
    private String nickname;
    private String avatarUrl;
    private String openid;
    private String token;
    private T ext;

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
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

    public T getExt() {
        return ext;
    }

}
