/*
 * All fields are public mutable statics; H5Api copies appid, channelid, fromChannel and
 * sourceChannel into each order, and Http signs with appid, WL_OPENID and WL_TOKEN.
 */
package com.belvenor.wx;

/** Channel settings and the login session, set by BaseChannel. */
public class Config {
    public static String appid = "";
    public static String channelid = "";
    public static String fromChannel = "";
    public static String sourceChannel = "";
    public static String WX_APPID = "";
    public static String UID = "";
    public static String WL_OPENID = "";
    public static String WL_TOKEN = "";
    public static int type_login = 0;
    public static String login_info = "";
    public static String thirdid = "";
}
