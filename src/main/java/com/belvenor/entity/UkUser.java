/*
 * Read-only account record; with no setters or constructor arguments, its fields stay null unless
 * reflection fills them.
 */
package com.belvenor.entity;

public class UkUser {
    private String uid;
    private String username;
    private String openid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

}
