/*
 * Read-only user record of uid, username, nickname, openid and token; no setters exist, so fields
 * stay null unless set through reflection.
 */
package com.belvenor.entity;

public class User {
    private String uid;
    private String username;
    private String nickname;
    private String openid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

}
