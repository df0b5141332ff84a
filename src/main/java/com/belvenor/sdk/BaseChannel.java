/*
 * Static facade through which a host app sets up the SDK, logs users in, shares content and talks
 * to the channel backend. init must run first: it sets the backend host and channel identifiers in
 * Config, restores the saved session from the "wx" preference store, starts foreground tracking
 * and keeps the clipboard manager that getMobileInfo reads. Most request methods add the channel
 * identifiers and a device-info "ext" object to the caller's map, post it as JSON through
 * Http.requestNet and pass the raw response or error to the ChannelCallback. The login methods
 * also write openid, token, a login type code and the login info to both Config and the store,
 * then fire activereport, and logout clears the same values. Sharing fetches or builds a Share,
 * turns it into a share parameter in autoshare and reports the outcome, while an optional ad
 * module is reached only by reflection on AD_CLASS_NAME.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bilibili.socialize.share.core.BiliShare;
import com.bilibili.socialize.share.core.BiliShareConfiguration;
import com.bilibili.socialize.share.core.SocializeListeners;
import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamMinProgramImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamText;
import com.bilibili.socialize.share.core.shareparam.ShareParamWebPage;
import com.belvenor.entity.Share;
import com.belvenor.entity.ThirdResult;
import com.belvenor.entity.ThirdResultExt;
import com.belvenor.entity.UkUser;
import com.belvenor.entity.User;
import com.belvenor.entity.WxUser;
import com.belvenor.pay.Callback;
import com.belvenor.pay.H5Api;
import com.belvenor.pay.Http;
import com.belvenor.pay.ReqCallback;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.Installed;
import com.telnodex.zyadaggregate.Md5Util;
import com.belvenor.utils.O_EYE;
import com.belvenor.utils.O_EYEListener;
import com.belvenor.utils.PhoneIdHelper;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.utils.SPUtils;
import com.belvenor.utils.ShareFrescoImageDownloader;
import com.belvenor.utils.Utils;
import com.belvenor.wx.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.mobilehardware.app.PackageHelper;
import com.mobile.mobilehardware.build.BuildHelper;
import com.mobile.mobilehardware.simcard.SimCardHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field, method and the nested receiver is static, so one session and one configuration
 * exist per process and are shared by all callers.
 */
public class BaseChannel {
    /**
     * Replaced by BiliShare.global() again and given a configuration in initWechatID; until that
     * runs, this class has set no WeChat app id on it.
     */
    public static BiliShare shareClient = BiliShare.global();
    /**
     * Stays null until initWechatID runs with a non-empty id; OpenWx checks for null and shows a
     * toast instead of sending the auth request.
     */
    public static IWXAPI api;
    /**
     * Five %s slots, filled in order as appid, nonce, openid and ts, with the fifth appended
     * straight after the ts value with no separator; for example appid=a, nonce=n, openid=o,
     * ts=100 and fifth part k give appid=a&nonce=n&openid=o&ts=100k.
     */
    public static String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    /**
     * Class name looked up through the activity's class loader by initAD, isPlay and the ad branch
     * of getdata; a missing class ends in an exception that each of them catches.
     */
    private static final String AD_CLASS_NAME = "com.sdk.ad.Ad";
    public static final String TAG = "BaseChannel";

    /**
     * Single-use receiver for the WeChat auth result: it waits for the "com.callback.wx" broadcast
     * that carries the authorization code and turns that code into a loginbywechat request.
     */
    static class WxCodeReceiver extends BroadcastReceiver{

        /**
         * May be null, in which case the broadcast is consumed and the receiver removed without
         * any login request.
         */
        ChannelCallback channelCallback ;
        public WxCodeReceiver(ChannelCallback channelCallback){
            this.channelCallback = channelCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the expected action is handled; any other intent leaves the receiver
            // registered.
            if (intent != null && intent.getAction().equals("com.callback.wx")){
                // Unregisters itself and clears the static slot before logging in, so a later
                // OpenWx call won't try to unregister it again.
                Utils.getContext().unregisterReceiver(this);
                wxCodeReceiver = null;
                // A missing code extra becomes an empty string, which is still posted to
                // loginbywechat.
                String code = intent.getExtras().getString("code", "");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                if (channelCallback != null) {
                    loginbywechat(map,channelCallback);
                }
            }
        }
    }

    /**
     * Must run before any other method: Utils.init supplies the context used for device ids,
     * preferences and the clipboard, and the host is stored on RetrofitClient for the requests
     * below.
     */
    public static void init(Application application, String host, String appid, String channelid, String fromChannel, String sourceChannel ){
        Utils.init(application);
        RetrofitClient.baseUrl = host;
        Config.appid = appid;
        Config.channelid = channelid;
        Config.fromChannel = fromChannel;
        Config.sourceChannel = sourceChannel;
        // Starts foreground tracking; each later switch to the foreground triggers an activereport
        // call.
        appListener(application);
        // Restores the session saved by the login methods; missing keys give empty strings and
        // login type 0, the same state that logout writes.
        Config.UID = SPUtils.getInstance("wx").getString("WL_UID","");
        Config.WL_OPENID = SPUtils.getInstance("wx").getString("WL_OPENID","");
        Config.WL_TOKEN = SPUtils.getInstance("wx").getString("WL_TOKEN","");
        Config.type_login = SPUtils.getInstance("wx").getInt("WL_PARAM_LOGIN_TYPE",0);
        Config.login_info = SPUtils.getInstance("wx").getString("WL_PARAM_LOGIN_INFO","");
        // getMobileInfo reads this field on every request that sends ext, so init has to come
        // before any of them.
        myClipboard = (ClipboardManager)Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Empty body; the application argument is not used.
     */
    public static void initThird(Application application){
    }

    /**
     * Calls the ad class's static init(Activity) when that class is on the classpath; every
     * failure, including a missing class or method, is swallowed without a log, so hosts without
     * the module carry on.
     */
    public static void initAD(Activity activity){
        // the ad module is optional and only reachable through reflection
        try {
            Class<?> adClass = activity.getClass().getClassLoader().loadClass(AD_CLASS_NAME);
            if (adClass != null){
                Method initAd = adClass.getMethod("init", Activity.class);
                initAd.invoke(null, activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies each key of json2 into json1, overwriting keys json1 already has and storing every
     * value as a string through optString; for example json1 {"a":1} and json2 {"a":2,"b":true}
     * leave json1 as {"a":"2","b":"true"}. json1 itself is changed and returned.
     */
    public static JSONObject combineJson(JSONObject json1,JSONObject json2) throws JSONException{
        Iterator it=json2.keys();
        while (it.hasNext()){
            String key=(String) it.next();
            json1.put(key,json2.optString(key));
        }
        return json1;
    }

    /**
     * Reports success with an empty string at once and does nothing with the activity.
     */
    public static void onLauchOnCreate(Activity activity, ChannelCallback channelCallback) {
        channelCallback.sucess("");
    }
    /**
     * This hook and onLauchPause, onStart, onResume, onPause, onNewIntent, onStop, onDestroy,
     * onRestart, onActivityResult and onRequestPermissionsResult below have empty bodies; among
     * the activity lifecycle hooks only onCreate does work.
     */
    public static void onLauchResume(Activity activity) {

    }
    public static void onLauchPause(Activity activity){
    }
    /**
     * Starts the optional ad module for this activity through initAD.
     */
    public static void onCreate(Activity activity){
        initAD(activity);
    }

    public static void onStart(Activity activity){}

    public static void onResume(Activity activity){}

    public static void onPause(Activity activity){}

    public static void onNewIntent(Activity activity, Intent intent){}

    public static void onStop(Activity activity){}

    public static void onDestroy(Activity activity){}

    public static void onRestart(Activity activity){}

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}

    /**
     * A null or empty id returns before anything changes, so an earlier api object and share
     * configuration stay in place.
     */
    public static void initWechatID(Application application, String wx_id){
        if (wx_id == null || wx_id.length() == 0){
            return;
        }
        Config.WX_APPID = wx_id;
        // Persisted so that OpenWx can restore Config.WX_APPID from the store when it is empty.
        SPUtils.getInstance("wx").put("WX_APPID",wx_id);
        // Creates and registers the WeChat API object that OpenWx sends the auth request through;
        // the true argument asks the factory to check the app signature.
        api = WXAPIFactory.createWXAPI(application, Config.WX_APPID, true);
        api.registerApp(Config.WX_APPID);
        // The share configuration uses the same WeChat app id and ShareFrescoImageDownloader as
        // its image downloader for the share parameters built in autoshare.
        BiliShareConfiguration configuration = new BiliShareConfiguration.Builder(application)
                .weixin(Config.WX_APPID)
                .imageDownloader(new ShareFrescoImageDownloader())
                .build();
        shareClient = BiliShare.global();
        shareClient.config(configuration);
    }

    /**
     * Asks the ad class whether an ad is playing; returns false when the class or method is
     * missing, the call throws, or the result can't be cast.
     */
    public static boolean isPlay(Activity activity){
        try {
            Class<?> adClass = activity.getClass().getClassLoader().loadClass(AD_CLASS_NAME);
            Method isPlay = adClass.getMethod("isPlay");
            return (boolean) isPlay.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The receiver currently registered by OpenWx, or null; WxCodeReceiver sets it back to null
     * after handling its broadcast.
     */
    private static WxCodeReceiver wxCodeReceiver;
    /**
     * Registers a fresh WxCodeReceiver and then sends the WeChat auth request; the code arrives
     * later through the broadcast, and the receiver passes it to loginbywechat with the callback
     * given here.
     */
    public static void OpenWx(Context context,final ChannelCallback channelCallback){
        // one receiver at a time, on the application, for one code: a new login replaces the one still waiting
        if (wxCodeReceiver != null) {
            Utils.getContext().unregisterReceiver(wxCodeReceiver);
        }
        wxCodeReceiver = new WxCodeReceiver(channelCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.callback.wx");
        // Android 8.0 and later use the overload with the not-exported flag; older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.getContext().registerReceiver(wxCodeReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            Utils.getContext().registerReceiver(wxCodeReceiver,filter);
        }
        // Restores the id saved by initWechatID when this process hasn't set it; the api object
        // itself is created only by initWechatID.
        if (Config.WX_APPID.length() == 0) {
            Config.WX_APPID = SPUtils.getInstance("wx").getString("WX_APPID","");
        }
        // The receiver is already registered at this point and stays registered when WeChat is
        // missing or api is null, until the next OpenWx call replaces it.
        if(Installed.isWeixinAvilible(context)){
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for an auth code that covers the user profile; the state string
            // is sent as given.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            if (api != null) {
                api.sendReq(req);
            }else{
                Toast.makeText(context,"请先初始化微信配置",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"请先安装微信",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Adds platform id 1, the identifiers set by init and the device id, hashes the password,
     * attaches device info and posts the registration; the raw response goes to the callback and
     * no session is stored.
     */
    public static void register(HashMap<String,Object> hashMap , final ChannelCallback channelCallback){
        hashMap.put("platformid", 1);
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        hashMap.put("sourceChannel", Config.sourceChannel);
        hashMap.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        // Requires a password entry; it is replaced by its Md5Util.encode result in upper case,
        // the same treatment loginByName, guessactive, changepwd and resetpwd apply.
        hashMap.put("password", Md5Util.encode(hashMap.get("password").toString()).toUpperCase());
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/register", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }
    /**
     * Posts the caller's map as it stands, with no identifiers or device info added; a null map
     * fails at once with -1 and sends nothing.
     */
    public static void sendCaptcha(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        if (hashMap != null) {
            Http.requestNet("channelapi/v1/user/sendcaptcha?format=json", new JSONObject(hashMap).toString(), false, new ReqCallback() {
                @Override
                public void sucess(String result) {
                    channelCallback.sucess(result);
                }
                @Override
                public void fail(int code,String errMsg) {
                    channelCallback.fail(code,errMsg);
                }
            });
        }else{
            channelCallback.fail(-1,"参数有误");
        }
    }
    /**
     * Name login: fills in the common identifiers and device info, posts, and on success stores
     * the session as login type 1.
     */
    public static void loginByName(HashMap<String,Object> hashMap, final ChannelCallback channelCallback){
        hashMap.put("platformid", 1);
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        hashMap.put("sourceChannel", Config.sourceChannel);
        hashMap.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        // The password is optional here; a map without one is posted with its other entries
        // unchanged.
        if(hashMap.containsKey("password")) {
            hashMap.put("password", Md5Util.encode(hashMap.get("password").toString()).toUpperCase());
        }
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/loginbyname?format=json", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String response) {
                // Config is updated before the callback runs, so code called from the callback
                // already sees the new openid and token.
                User user = new Gson().fromJson(response, User.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                // Type 1 marks a name login; loginbywechat writes 2, loginByUnName 3 and
                // loginbythirdpart 4 to 13 or 0.
                Config.type_login = 1;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",1);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                // login_info is the parsed User serialized again by Gson, so it holds only the
                // fields User maps, not the raw response.
                String login_info = new Gson().toJson(user);
                Config.login_info = login_info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO",login_info);
                channelCallback.sucess(login_info);
                // Fire-and-forget report sent with the new session; its result is ignored.
                BaseChannel.activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String result) {
                    }
                    @Override
                    public void fail(int code,String errMsg) {
                    }
                });
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Same flow as loginByName without any password handling: the response is parsed as UkUser and
     * the session is stored as login type 3.
     */
    public static void loginByUnName(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        hashMap.put("platformid", 1);
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        hashMap.put("sourceChannel", Config.sourceChannel);
        hashMap.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/loginbyunname?format=json", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String response) {
                UkUser user = new Gson().fromJson(response, UkUser.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 3;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",3);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                String login_info = new Gson().toJson(user);
                Config.login_info = login_info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO",login_info);
                channelCallback.sucess(login_info);
                BaseChannel.activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String result) {
                    }
                    @Override
                    public void fail(int code,String errMsg) {
                    }
                });
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Called by WxCodeReceiver with the auth code; adds type 1, version, the common identifiers,
     * the device id and the WeChat app id, then on success stores the session as login type 2.
     */
    public static void loginbywechat(HashMap<String,Object> hashMap,final ChannelCallback channelCallback) {
        hashMap.put("type",1);
        hashMap.put("version","nomal");
        hashMap.put("platformid", 1);
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        hashMap.put("sourceChannel", Config.sourceChannel);
        hashMap.put("devicecode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        // Empty if neither initWechatID nor OpenWx has set Config.WX_APPID in this process.
        hashMap.put("wechatid",Config.WX_APPID);
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/loginbywechat?format=json", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String response) {
                WxUser user = new Gson().fromJson(response, WxUser.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 2;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",2);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                String login_info = new Gson().toJson(user);
                Config.login_info = login_info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO",login_info);
                channelCallback.sucess(login_info);
                BaseChannel.activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String result) {
                    }
                    @Override
                    public void fail(int code,String errMsg) {
                    }
                });
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Third-party login: the caller's own ext, if any, is merged with device info, and on success
     * the session is stored with a login type derived from the "type" entry.
     */
    public static void loginbythirdpart(HashMap<String,Object> hashMap,final ChannelCallback channelCallback) {
        hashMap.put("platformid", 1);
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        hashMap.put("sourceChannel", Config.sourceChannel);
        hashMap.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        JSONObject userExt = null;
        try{
            // An ext entry that isn't a JSONObject throws ClassCastException here, is logged and
            // dropped, so only device info is sent.
            userExt = (JSONObject) hashMap.get("ext");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(userExt == null) {
            JSONObject ext = getMobileInfo(Config.sourceChannel);
            hashMap.put("ext", ext);
        }else{
            JSONObject ext = getMobileInfo(Config.sourceChannel);
            try {
                // Device info overwrites caller keys of the same name, and every merged value
                // becomes a string; on a JSONException the partly merged object is still sent.
                userExt = combineJson(userExt,ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hashMap.put("ext", userExt);
        }
        Http.requestNet("channelapi/v1/user/loginbythirdpart", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String response) {
                // The type token lets Gson build a ThirdResultExt inside ext, which the 360 branch
                // casts to read thirdid.
                Type type = new TypeToken< ThirdResult< ThirdResultExt  > >() {}.getType();
                ThirdResult result = new Gson().fromJson(response,type);
                // "fbfilter" requests skip storing the session
                if( !hashMap.containsKey("fbfilter")) {
                    Config.WL_OPENID = result.getOpenid();
                    Config.WL_TOKEN = result.getToken();
                    SPUtils.getInstance("wx").put("WL_OPENID", result.getOpenid());
                    SPUtils.getInstance("wx").put("WL_TOKEN", result.getToken());
                    // Without a type entry the previous login type is kept; a type string matching
                    // no case falls to default and stores 0.
                    if(hashMap.containsKey("type")){
                        String  login_type_channel = (String) hashMap.get("type");
                        switch (login_type_channel){
                            case "vivo":
                                {
                                    Config.type_login = 4 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",4);
                                }
                                break;
                            case "ysdk":
                                {
                                    Config.type_login = 5 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",5);
                                }
                                break;
                            case "oppo":
                                {
                                    Config.type_login = 6 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",6);
                                }
                                break;
                            case "mi":
                                {
                                    Config.type_login = 7 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",7);
                                }
                                break;
                            case "huawei":
                                {
                                    Config.type_login = 8 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",8);
                                }
                                break;
                            case "360":
                                {
                                    Config.type_login = 9 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",9);
                                    // Only this branch copies thirdid from the response ext into
                                    // Config, and it is not written to the store.
                                    Config.thirdid = ((ThirdResultExt)result.getExt()).getThirdid();
                                }
                                break;
                            case "baidu":
                                {
                                    Config.type_login = 10 ;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",10);
                                }
                                break;
                            case "googleplay":
                            {
                                Config.type_login = 11 ;
                                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",11);
                            }
                            break;
                            case "facebook":
                            {
                                Config.type_login = 12 ;
                                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",12);
                            }
                            break;
                            case "line":
                            {
                                Config.type_login = 13 ;
                                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",13);
                            }
                            break;
                            default:
                                Config.type_login = 0 ;
                                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",0);
                                break;
                        }
                    }
                    // Unlike the other logins, the raw response is stored as login_info.
                    Config.login_info = response;
                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO",response);
                    BaseChannel.activereport(new ChannelCallback() {
                        @Override
                        public void sucess(String result) {
                        }
                        @Override
                        public void fail(int code,String errMsg) {
                        }
                    });
                }
                // The callback receives the raw response whether or not fbfilter skipped storing
                // it, and a null callback is tolerated on both paths.
                if (channelCallback != null)
                {
                    channelCallback.sucess(response);
                }
            }
            @Override
            public void fail(int code,String errMsg) {
                if (channelCallback != null) {
                    channelCallback.fail(code,errMsg);
                }
            }
        });
    }


    /**
     * Clears openid, token, UID, login type and login info in both Config and the store, giving
     * the same values init falls back to; the WeChat app id and api object are kept and no request
     * is sent.
     */
    public static void logout(){
        Config.WL_OPENID = "";
        SPUtils.getInstance("wx").put("WL_OPENID", "");
        Config.WL_TOKEN = "";
        SPUtils.getInstance("wx").put("WL_TOKEN", "");
        Config.UID = "";
        SPUtils.getInstance("wx").put("WL_UID", "");
        Config.type_login = 0;
        SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE",0);
        Config.login_info = "";
        SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO",Config.login_info);
    }

    /**
     * Registers an O_EYE listener; each switch to the foreground sends activereport and logs its
     * result, while a switch to the background does nothing.
     */
    public static void appListener(Application application){
        O_EYE.getInstance(application).init(new O_EYEListener() {
            @Override
            public void switchToForeground() {
                BaseChannel.activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String result) {
                        Log.i("activereport",result);
                    }
                    @Override
                    public void fail(int code,String errMsg) {
                        // Logged result only; a failure here, such as the local -1 when nobody is
                        // logged in, has no other effect.
                        Log.i("activereport fail", errMsg);
                    }
                });
            }

            @Override
            public void switchToBackground() {

            }
        });
    }

    /**
     * Stops the tracking that appListener started through the same O_EYE instance.
     */
    public static void appUnListener(Application application){
        O_EYE.getInstance(application).unregister();
    }
    /**
     * Builds the device-info object attached as ext to most requests: the model name, up to three
     * IMEI values with an empty string for each one the helper lacks, the source channel and, when
     * one is found, a universal link.
     */
    public static JSONObject getMobileInfo(String channel){
        JSONObject mobileInfo = new JSONObject();
        try {
            JSONObject  mobileSimInfo = SimCardHelper.mobileSimInfo(Utils.getContext());
            JSONObject mobileDeviceInfo = BuildHelper.mobGetBuildInfo();
            mobileInfo.put("deviceName",mobileDeviceInfo.optString("model",""));
            mobileInfo.put("imei1",mobileSimInfo.optString("sim1Imei",""));
            mobileInfo.put("imei2",mobileSimInfo.optString("sim2Imei",""));
            mobileInfo.put("imei3",mobileSimInfo.optString("sim3Imei",""));
            mobileInfo.put("sourceChannel",channel);
            // a universal link is taken from the clipboard first, then from the stored one
            String uriqurety = SPUtils.getInstance("wx").getString("uriqurety","");
            String clip_uri = "";
            // Only the first clip item is read, and only its text; a clip without text leaves
            // clip_uri empty.
            ClipData clipData = myClipboard.getPrimaryClip();
            if (clipData != null){
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && item.getText() != null){
                    clip_uri = item.getText().toString();
                }
            }
            // A link is taken only when it starts with "type", and the clipboard is then emptied
            // so the same text isn't sent again; a clip of type=a&b=1 goes out URL-encoded as
            // type%3Da%26b%3D1.
            if (myClipboard.hasPrimaryClip() && clip_uri.startsWith("type")){
                mobileInfo.put("universal", URLEncoder.encode(clip_uri));
                myClipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            }else if(uriqurety.startsWith("type")){
                mobileInfo.put("universal",URLEncoder.encode(uriqurety));
                SPUtils.getInstance("wx").remove("uriqurety");
            }
        } catch (JSONException e) {
            // A JSON error leaves the fields already put in place; the object is returned either
            // way.
            e.printStackTrace();
        }
        return mobileInfo;
    }
    /**
     * Set by init and read, and sometimes emptied, by getMobileInfo.
     */
    public static ClipboardManager myClipboard ;

    /**
     * Hashes the password as register does and adds device info, but adds no channel identifiers;
     * requires a password entry.
     */
    public static void guessactive(HashMap<String,Object> hashMap,final ChannelCallback channelCallback) {
        hashMap.put("password", Md5Util.encode(hashMap.get("password").toString()).toUpperCase());
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/guessactive", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }

            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Posts the caller's map plus device info; nothing is added beyond ext and nothing is stored.
     */
    public static void bindphone(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/bindphone", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Requires both oldPassword and newPassword; each is replaced by its upper-case Md5Util.encode
     * value before the request.
     */
    public static void changepwd(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        hashMap.put("oldPassword", Md5Util.encode(hashMap.get("oldPassword").toString()).toUpperCase());
        hashMap.put("newPassword", Md5Util.encode(hashMap.get("newPassword").toString()).toUpperCase());

        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/changepwd", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Posts the caller's map plus device info and passes the raw response back.
     */
    public static void certification(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/certification", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }

            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Requires a password entry, hashed the same way as in register; unlike changepwd it is posted
     * with the false flag of Http.requestNet.
     */
    public static void resetpwd(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        hashMap.put("password", Md5Util.encode(hashMap.get("password").toString()).toUpperCase());
        JSONObject ext = getMobileInfo(Config.sourceChannel);
        hashMap.put("ext",ext);
        Http.requestNet("channelapi/v1/user/resetpwd", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Fails locally with -1 only when openid and token are both empty; if either is set, for
     * example openid "o1" with an empty token, the GET request is sent.
     */
    public static void activereport(final ChannelCallback channelCallback){
        if (Config.WL_OPENID.length() == 0 && Config.WL_TOKEN.length() == 0){
            channelCallback.fail(-1,"请重新登录");
        }else{
            Http.requestNetGet("channelapi/v1/user/activereport","",true,new ReqCallback() {
                @Override
                public void sucess(final String result) {
                    channelCallback.sucess(result);
                }
                @Override
                public void fail(int code,String errMsg) {
                    channelCallback.fail(code,errMsg);
                }
            });
        }
    }

    /**
     * Adds the channel identifiers, the device id and the current openid, which is empty after
     * logout, then posts the log entry.
     */
    public static void spider(HashMap<String,Object> hashMap , final ChannelCallback channelCallback){
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        hashMap.put("deviceCode",PhoneIdHelper.getUniqueID(Utils.getContext()));
        hashMap.put("openid",Config.WL_OPENID);
        Http.requestNet("channelapi/v1/log/spider", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Hands the order map as JSON to H5Api.unAgent; the result arrives through the pay Callback,
     * not a ChannelCallback.
     */
    public static void pay(Activity activity,HashMap<String,Object> hashMap,Callback callback){
        H5Api.unAgent(activity,new JSONObject(hashMap).toString(),callback);
    }

    /**
     * Empty; neither argument is used.
     */
    public static void payAfterLogin(Activity activity,String openid){

    }

    /**
     * Posts to the same getdata path as getdata and getdataShare and passes the raw response back;
     * the activity isn't used.
     */
    public static void buryinPoint(Activity activity,HashMap<String,Object> hashMap,ChannelCallback channelCallback){
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        Http.requestNet("channelapi/v1/share/getdata", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }

            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Parses share_str into a Share and picks the target from type: 0 gives WEIXIN, 1
     * WEIXIN_MONMENT, 2 WEIXIN_WEIXIN_MONMENT; any other number starts nothing and the callback is
     * never called, and a non-numeric type throws NumberFormatException.
     */
    public static void share(Activity activity,String share_str,String type,ChannelCallback shareCallback){
        Share share = new Gson().fromJson(share_str, Share.class);
        int type_int = Integer.parseInt(type);
        if (type_int == 0){
            autoshare(share,SocializeMedia.WEIXIN,null,activity,shareCallback);
        }else if(type_int == 1){
            autoshare(share,SocializeMedia.WEIXIN_MONMENT,null,activity,shareCallback);
        }else if(type_int == 2){
            autoshare(share,SocializeMedia.WEIXIN_WEIXIN_MONMENT,null,activity,shareCallback);
        }
    }

    /**
     * Either fetches a share config and shares it, or, when forcetype is "ad", plays an ad through
     * the ad module and reports how it ended.
     */
    public static void getdata(Activity activity,HashMap<String,Object> hashMap,ChannelCallback channelCallback){
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        String mapjson = new JSONObject(hashMap).toString();
        // The share path runs when forcetype is absent or has any value other than "ad"; only
        // exactly "ad" takes the ad path.
        if (!hashMap.containsKey("forcetype") || !hashMap.get("forcetype").equals("ad")) {

            Http.requestNet("channelapi/v1/share/getdata", mapjson, true, new ReqCallback() {
                @Override
                public void sucess(String response) {
                    Share share = new Gson().fromJson(response, Share.class);
                    // Every {domain} placeholder in the url is replaced by the domain field, e.g.
                    // url {domain}/s with domain d1 becomes d1/s.
                    share.setUrl(share.getUrl().replace("{domain}", share.getDomain()));
                    // Defaults to 2; a missing entry or one that isn't an Integer, such as the
                    // string "1", throws inside the try and leaves 2.
                    int forcemethod = 2;
                    try {
                        forcemethod = (Integer) hashMap.get("forcemethod");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A non-empty imgpath from the caller replaces the image from the response.
                    if (hashMap.get("imgpath") != null) {
                        String imgpath = (String) hashMap.get("imgpath");
                        if (!TextUtils.isEmpty(imgpath)) {
                            share.setImage(imgpath);
                        }
                    }
                    SocializeMedia type = null;
                    // A system share flag of 1 or an empty wxid uses the generic system share;
                    // otherwise the WeChat id is set up first and the method picks the WeChat
                    // target.
                    if (share.getIs_system_share() == 1 || TextUtils.isEmpty(share.getWxid())) {
                        type = SocializeMedia.GENERIC;
                    } else {
                        initWechatID(activity.getApplication(), share.getWxid());
                        // Method 1 gives moments, 2 a session and 3 the combined media; any other
                        // value leaves type null.
                        switch (share.getMethod()) {
                            case 1:
                                type = SocializeMedia.WEIXIN_MONMENT;
                                break;
                            case 2:
                                type = SocializeMedia.WEIXIN;
                                break;
                            case 3:
                                type = SocializeMedia.WEIXIN_WEIXIN_MONMENT;
                                break;
                        }
                    }
                    // When type is the combined media nothing is shared and the callback isn't
                    // called; for any other type the config must have type "share" or the callback
                    // fails with -1.
                    if (type != SocializeMedia.WEIXIN_WEIXIN_MONMENT) {
                        if (share.getType().equals("share")) {
                            autoshare(share,type,null,activity,channelCallback);
                        }else{
                            channelCallback.fail(-1,"分享类型错误");
                        }
                    }
                }
                @Override
                public void fail(int code,String errMsg) {
                    channelCallback.fail(code,errMsg);
                }
            });
        }else{
            // The ad path requires a func entry, which is echoed back in the report; without it
            // the callback fails with -1.
            if (hashMap.containsKey("func")){
                // the ad module reports back through this handler: what == 1 means the ad finished
                Handler handler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // what == 1 reports result "ok"; any other message reports "closead", and
                        // each report's response goes to the callback.
                        if (msg.what == 1){
                            HashMap<String,Object> params = new HashMap<String,Object>();
                            params.put("func", hashMap.get("func"));
                            params.put("type", "ad");
                            params.put("fromChannel", Config.fromChannel);
                            params.put("result", "ok");
                            report(params,channelCallback);
                        }else{
                            HashMap<String,Object> params = new HashMap<String,Object>();
                            params.put("func", hashMap.get("func"));
                            params.put("type", "ad");
                            params.put("fromChannel", Config.fromChannel);
                            params.put("result", "closead");
                            report(params,channelCallback);
                        }
                    }
                };
                // setHandler runs before playAd so the handler is in place before the ad can send
                // a message.
                try {
                    Class<?> adClass = activity.getClass().getClassLoader().loadClass(AD_CLASS_NAME);


                    Method setHandler = adClass.getMethod("setHandler", Handler.class);

                    setHandler.invoke(null, handler);


                    Method playAd = adClass.getMethod("playAd");

                    playAd.invoke(null);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any reflection failure, including a missing ad class, reaches the callback
                    // as -1 with the exception text.
                    channelCallback.fail(-1,e.toString());
                }
            }else{
                channelCallback.fail(-1,"func param error");
            }
        }
    }


    /**
     * Builds a Share only from the entries the caller supplies and opens the generic system share
     * with it; title, content, url and image are each copied only when present.
     */
    public static void getSystemShare(final Activity activity,HashMap<String,Object> hashMap,ChannelCallback channelCallback){
        Share share = new Share();
        if (hashMap.containsKey("title")){
            share.setTitle((String) hashMap.get("title"));
        }if (hashMap.containsKey("content")){
            share.setContent((String) hashMap.get("content"));
        }if (hashMap.containsKey("url")){
            share.setUrl((String) hashMap.get("url"));
        }if (hashMap.containsKey("image")){
            share.setImage((String) hashMap.get("image"));
        }
        ShareParamImage shareParamImage = new ShareParamImage(share.getTitle(),share.getContent(),share.getUrl());
        ShareImage shareImage = null;
        // An image starting with "http" is passed as a remote image; otherwise it is a file path,
        // and a file that doesn't exist leaves the image null.
        if (share.getImage().startsWith("http")){
            shareImage = new ShareImage(share.getImage());
        }else{
            File outputFile = new File(share.getImage());
            if (outputFile.exists()) {
                shareImage = new ShareImage(outputFile);
            }
        }
        shareParamImage.setImage(shareImage);
        // The outcome is shown as a toast by share(Activity, SocializeMedia, BaseShareParam);
        // channelCallback is never called here.
        share(activity,SocializeMedia.GENERIC,shareParamImage);
    }

    /**
     * Fetches the share config and passes the raw response back without sharing anything.
     */
    public static void getdataShare(final Activity activity,HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        Http.requestNet("channelapi/v1/share/getdata", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {

                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    public static void getWithDataShare(final Activity activity,HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        // forcetype and forcemethod are overwritten on the caller's map, forcemethod as the string
        // "1", before the map is sent.
        hashMap.put("forcetype", "share");
        hashMap.put("forcemethod", "1");
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        Http.requestNet("channelapi/v1/share/getdata", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String response) {
                final Share share = new Gson().fromJson(response, Share.class);
                if (hashMap.containsKey("material")){
                    share.setMaterial((String) hashMap.get("material"));
                }if (hashMap.containsKey("url")){
                    share.setUrl((String) hashMap.get("url"));
                }else{
                    share.setUrl(share.getUrl().replace("{domain}", share.getDomain()));
                }if (hashMap.containsKey("image")){
                    share.setImage((String) hashMap.get("image"));
                }if (hashMap.containsKey("title")){
                    share.setTitle((String) hashMap.get("title"));
                }if (hashMap.containsKey("content")){
                    share.setContent((String) hashMap.get("content"));
                }
                // Sets up WeChat with the id from the response; an empty wxid returns early and
                // keeps any earlier setup.
                initWechatID(activity.getApplication(), share.getWxid());
                // scene uses the same 0, 1, 2 mapping as share(Activity, String, String); without
                // a scene entry, or with another number, nothing is shared and the callback isn't
                // called.
                if (hashMap.containsKey("scene")){
                    String type = (String) hashMap.get("scene");
                    int type_int = Integer.parseInt(type);
                    if (type_int == 0){
                        autoshare(share,SocializeMedia.WEIXIN,null,activity,channelCallback);
                    }else if(type_int == 1){
                        autoshare(share,SocializeMedia.WEIXIN_MONMENT,null,activity,channelCallback);
                    }else if(type_int == 2){
                        autoshare(share,SocializeMedia.WEIXIN_WEIXIN_MONMENT,null,activity,channelCallback);
                    }
                }
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Turns the Share into a share parameter by its material, shares it on the given media and
     * reports the outcome either to the backend or straight to the callback.
     */
    public static void autoshare(final Share share, SocializeMedia type, BaseShareParam shareParam, Activity activity, final ChannelCallback channelCallback){
        switch (share.getMaterial()){
            case "url":
                // url material shares a web page whose thumbnail is the share image.
                shareParam = new ShareParamWebPage(share.getTitle(),share.getContent(),share.getUrl());
                ShareImage  img = null;
                // Images starting with "http" are passed as remote images; anything else is taken
                // as a local file path without checking that the file exists.
                if (share.getImage().startsWith("http")){
                    img = new ShareImage(share.getImage());
                }else{
                    File outputFile = new File(share.getImage());
                    img = new ShareImage(outputFile);
                }
                ((ShareParamWebPage) shareParam).setThumb(img);
                break;
            case "image":
                shareParam = new ShareParamImage(share.getTitle(),share.getContent(),share.getUrl());
                ShareImage img_image = null;
                if (share.getImage().startsWith("http")){
                    img_image = new ShareImage(share.getImage());
                }else{
                    File outputFile = new File(share.getImage());
                    img_image = new ShareImage(outputFile);
                }
                ((ShareParamImage) shareParam).setImage(img_image);
                break;
            case "a2m":
                // a2m and card both build a mini-program parameter whose user name is gh_id.
                shareParam = new ShareParamMinProgramImage(share.getTitle(),share.getContent(),share.getUrl());
                ((ShareParamMinProgramImage) shareParam).setUserName(share.getGh_id());
                ShareImage img_a2m = null;
                if (share.getImage().startsWith("http")){
                    img_a2m = new ShareImage(share.getImage());
                }else{
                    File outputFile = new File(share.getImage());
                    img_a2m = new ShareImage(outputFile);
                }
                ((ShareParamMinProgramImage) shareParam).setImage(img_a2m);
                break;
            case "text":
                // Text shares carry no image.
                shareParam = new ShareParamText(share.getTitle(),share.getContent(),share.getUrl());
                break;
            case "card":
                shareParam = new ShareParamMinProgramImage(share.getTitle(),share.getContent(),share.getUrl());
                ((ShareParamMinProgramImage) shareParam).setUserName(share.getGh_id());
                ShareImage img_card = null;
                if (share.getImage().startsWith("http")){
                    img_card = new ShareImage(share.getImage());
                }else{
                    File outputFile = new File(share.getImage());
                    img_card = new ShareImage(outputFile);
                }
                ((ShareParamMinProgramImage) shareParam).setImage(img_card);
            // Any other material keeps the shareParam argument, which every caller in this class
            // passes as null.
            default:
                break;
        }
        shareClient.share(activity, type, shareParam, new SocializeListeners.ShareListenerAdapter(){
            @Override
            protected void onComplete(SocializeMedia type, int code, Throwable error) {
                // With needreport 1 the outcome is sent to report and the callback receives the
                // report response; otherwise the callback gets the Share as JSON.
                if (share.getNeedreport() == 1) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("func", share.getFunc());
                    params.put("uuid", share.getUuid());
                    params.put("type", share.getType());
                    params.put("method", share.getMethod());
                    params.put("material", share.getMaterial());
                    params.put("materialid", share.getMaterialid());
                    params.put("transmitargs", share.getTransmitargs());
                    params.put("custom", (String) params.get("custom"));

                    // Codes 200 and 201 count as success and 202 as failure; any other code calls
                    // neither report nor the callback.
                    if (code == 200) {
                        params.put("result", "ok");
                        report(params,channelCallback);
                    }else if(code==201){
                        params.put("result", "ok");
                        report(params,channelCallback);
                    }else if(code==202){
                        params.put("result", "fail");
                        report(params,channelCallback);
                    }
                }else{
                    // Both success codes pass the Share serialized by Gson; code 202 fails with
                    // 202 and the same JSON as message.
                    if (code == 200) {
                        channelCallback.sucess(new Gson().toJson(share));
                    }else if(code==201){
                        channelCallback.sucess(new Gson().toJson(share));
                    }else if(code==202){
                        channelCallback.fail(code,new Gson().toJson(share));
                    }
                }
            }

            @Override
            public void onStart(SocializeMedia media) {

            }
        });
    }

    /**
     * Shares a ready-made parameter and shows a toast for success (200) or failure (202); other
     * codes show nothing.
     */
    public static void share(Activity activity,SocializeMedia type,BaseShareParam shareParam){
        shareClient.share(activity, type, shareParam, new SocializeListeners.ShareListenerAdapter(){
            @Override
            protected void onComplete(SocializeMedia type, int code, Throwable error) {
                if (code == 200) {
                    Toast.makeText(activity,"分享成功",Toast.LENGTH_SHORT).show();
                }else if(code==202){
                    Toast.makeText(activity,"分享失败",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onStart(SocializeMedia media) {

            }
        });
    }



    /**
     * Posts share or ad outcomes built by autoshare and getdata and passes the raw response to the
     * callback.
     */
    public static void report(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        Http.requestNet("channelapi/v1/share/report", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Adds appid, channelid, fromChannel and sourceChannel, posts the check and passes the raw
     * response back.
     */
    public static void check(HashMap<String,Object> hashMap,final ChannelCallback channelCallback){
        hashMap.put("appid", Config.appid);
        hashMap.put("channelid",Config.channelid);
        hashMap.put("fromChannel",Config.fromChannel);
        hashMap.put("sourceChannel",Config.sourceChannel);
        Http.requestNet("channelapi/v1/common/check", new JSONObject(hashMap).toString(), false, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }

            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Posts the caller's map unchanged and passes the raw response back.
     */
    public static void getAAS(HashMap<String,Object> hashMap,ChannelCallback channelCallback){
        Http.requestNet("channelapi/v1/user/aas", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    }

    /**
     * Returns whatever PackageHelper.getPackageInfo builds for the activity.
     */
    public static JSONObject getPackageHelper(Activity activity){
        JSONObject jsonObject = PackageHelper.getPackageInfo(activity);
        return jsonObject;
    }


    /**
     * Posts the caller's purchase data unchanged to the client callback path and passes the raw
     * response back.
     */
    public static void googlepay(HashMap<String,Object> hashMap, final ChannelCallback channelCallback){
        Http.requestNet("channelapi/v1/pay/clientback/googleplay", new JSONObject(hashMap).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String result) {
                channelCallback.sucess(result);
            }
            @Override
            public void fail(int code,String errMsg) {
                channelCallback.fail(code,errMsg);
            }
        });
    };

    /**
     * Deprecated and empty; the callback is never called.
     */
    @Deprecated
    public static void queryPay(final String result, final ChannelCallback channelCallback){

    };

    /**
     * Empty; none of its arguments are used.
     */
    public static void onThridLogin(final Activity activity,HashMap<String,Object> parma,final ChannelCallback channelCallback){

    }




}
