/*
 * Bridges the Cocos2d-x JavaScript game layer to Android and to the login, payment, ad and
 * analytics SDKs through static methods that the script side calls, and also serves as the WeChat
 * callback activity. Outbound calls reach into AppActivity.instance and AppActivity.api, so both
 * must be set before these methods run. Results go back to JavaScript as a call string, usually
 * stored in the static func or authFunc field, which Cocos2dxJavascriptJavaBridge.evalString runs,
 * mostly posted to the GL thread. WeChat results arrive as an intent that onCreate passes to
 * AppActivity.api.handleIntent, which calls onReq or onResp. onResp reports auth and share
 * outcomes to JavaScript and then closes the activity.
 */
package org.brinetro.sudoku.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.belvenor.entity.OrderResult;
import com.belvenor.entity.ThirdResult;
import com.belvenor.pay.Callback;
import com.belvenor.sdk.Channel;
import com.belvenor.utils.ChannelCallback;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.brinetro.sudoku.qqapi.QQEntryActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set to the most recently created activity in onCreate; it is not cleared when that activity
     * finishes.
     */
    public static WXEntryActivity instance;
    /**
     * Holds the JavaScript call sent back for a WeChat login; the posted runnables read it when
     * they run, so they evaluate its latest value.
     */
    public static String authFunc = "";
    /**
     * Cleared before each WeChat login request and after share results; onResp's fallback branch
     * posts an auth code only while it is false.
     */
    public static boolean authPending;
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String cb = "";
    private static String androidId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try{
            Intent intent = getIntent();
            // handleIntent parses the WeChat result carried by the launching intent and calls
            // onReq or onResp on this activity; if it throws, the activity closes without
            // reporting anything to JavaScript.
            AppActivity.api.handleIntent(intent, this);
        }catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 获取设备id
     */
    public static String getAndroidId(){
        // Caches the value in the static androidId as well as returning it; an empty id yields a
        // fixed fallback string instead.
        androidId = Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId.isEmpty()){
            return "游客登录设备null";
        }else{
            System.out.println("设备id");
            System.out.println(androidId);
            return androidId;
        }
    }


    public static void VIBRATE()
    {
        System.out.println("震动");
        Vibrator myVibrator = (Vibrator)AppActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 50} means no delay and then 50 ms of vibration; repeat index -1 plays it
        // once. LongVIBRATE works the same way with 100 ms.
        myVibrator.vibrate(new long[]{0, 50},-1);
    }

    public static void LongVIBRATE() {
        System.out.println("震动");
        Vibrator myVibrator = (Vibrator)AppActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
        myVibrator.vibrate(new long[]{0, 100},-1);
    }
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 获取当前手机系统语言。
     *
     * @return 返回当前系统语言代码，例如“zh”
     */
    public static String getLanguage() {
        String language = AppActivity.instance.getResources().getConfiguration().locale.getLanguage();
        System.out.println("语言");
        System.out.println(language);
        return language;
    }


    public static void setOrientation(String type) {
        // The comparison is case-sensitive: only exactly "V" selects sensor portrait, so "v" or
        // any other value selects sensor landscape.
        if (type.equals("V")) {
            ((AppActivity)SDKWrapper.getInstance().getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);//设定为竖屏
        }else{
            ((AppActivity)SDKWrapper.getInstance().getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//设定为横屏
        }
    }

    /**
     * This is a two-step Google Play purchase. JavaScript first gets goolge_pay_sucess_pre_save
     * with the same three arguments, then Channel.pay runs, and only a parsed OrderResult code of
     * 0 triggers goolge_pay_sucess. For tradeNo "T1", goodsTag "gem" and time "100", the first
     * call is goolge_pay_sucess_pre_save("T1","gem","100"). A non-zero code sends nothing.
     */
    public static void weiLeGooglePay(String goodsTag,String tradeNo,String time){
        func = "goolge_pay_sucess_pre_save(\"" + tradeNo + "\",\"" + goodsTag + "\",\"" + time + "\")";
        System.out.println(func);

        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(func);
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsTag",goodsTag);
        // goodsTag is sent as both the product tag and its display name.
        params.put("goodsName",goodsTag);
        params.put("tradeNo",tradeNo);
        params.put("clientType", "APP");
        params.put("type", "googleplay");
        Channel.pay(AppActivity.instance,params, new Callback() {//params为支付信息
            @Override
            public void getResylt(int state, String msg) {
                System.out.println("weiLeGooglePay购买成功");
                System.out.println(state);
                System.out.println(msg);
            }

            @Override
            public void getResult(String json) {//游戏充值回调结果(详见OrderResult)
                System.out.println("weiLeGooglePay==getResult");
                System.out.println(json);
                OrderResult orderResult = new Gson().fromJson(json, OrderResult.class);
                if (orderResult.getCode() == 0) {
                    func = "goolge_pay_sucess(\"" + tradeNo + "\",\"" + goodsTag + "\",\"" + time + "\")";
                    System.out.println(func);
                    AppActivity.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(func);
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds a WeChat PayReq from the given prepay fields and sends it on the GL thread. The appid
     * argument is only logged, because the request uses the fixed app and partner ids. The result
     * comes back through onResp as COMMAND_PAY_BY_WX, which only logs it.
     */
    public static void WeiXinbuyItem(String prepayId,String appid,String nonceStr,String timeStamp,String sign) throws RemoteException {
        System.out.println("微信购买");
        System.out.println(prepayId);
        System.out.println(appid);
        System.out.println(nonceStr);
        System.out.println(timeStamp);
        System.out.println(sign);
        System.out.println("微信购买");
        WeiPay = new PayReq();
        WeiPay.appId = "YOUR_WECHAT_APP_ID";
        WeiPay.partnerId ="YOUR_WECHAT_PARTNER_ID";
        WeiPay.prepayId = prepayId;
        WeiPay.nonceStr = nonceStr;
        WeiPay.timeStamp = timeStamp;
        WeiPay.packageValue = "Sign=WXPay";
        WeiPay.sign = sign;
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.api.sendReq(WeiPay);
            }
        });

    }
    /**
     * Static so the GL-thread runnable can reach the request built above; each call replaces it.
     */
    private static PayReq WeiPay;

    // 转义后可安全放入JS双引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled again: a"b\ becomes a\"b\\. A null value becomes the text null, which then sits
        // inside the quotes as a string.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Starts a Google Play login through Channel.onThridLogin and returns an empty string at once.
     * The result reaches JavaScript later, as GooglePlayLogin(openid, nickname, avatarUrl) on
     * success or GooglePlayLoginerror() on failure.
     */
    public static String weiLeGoogleLogin(String openid) {
         HashMap<String, Object> params = new HashMap<>();
                 /**
                  * 第三方账号类型
                  */


                params.put("type","googleplay");
        // An empty openid sends only the account type and leaves the openid key out of the map.
        if(!openid.isEmpty()){
            params.put("openid",openid);
        }

        System.out.println("google 登陆");
        System.out.println(params);
                Channel.onThridLogin(AppActivity.instance,params,new ChannelCallback() {
                    @Override
                    public void sucess(String userInfo) {
                        Log.i("loginbythirdpat",userInfo);
                        Gson gson = new Gson();
                        ThirdResult result = gson.fromJson(userInfo,ThirdResult.class);
                        // Each profile field goes through escapeJs, so a quote in a nickname
                        // cannot end the JavaScript string early.
                        func = "GooglePlayLogin(\"" + escapeJs(result.getOpenid()) + "\",\"" + escapeJs(result.getNickname()) + "\",\"" + escapeJs(result.getAvatarUrl()) + "\")";
                        System.out.println(func);
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(func);
                            }
                        });

                    }

                    @Override
                    public void fail(int state,String msg) {
                        Log.i("loginbythirdpart fail",msg);
                        System.out.println("GooglePlayLoginerror()");
                        func = "GooglePlayLoginerror()";
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(func);
                            }
                        });

                    }
                });
        return "";
    }

    public static String weiLeGoogleLogin2() {
        return "";
    }

    public static void androidFaceBookLogin() {
    }
    /**
     * Follows the same flow as weiLeGoogleLogin, with type facebook and FaceBookLogin_weile on
     * success. A failure is only logged, so JavaScript receives no call.
     */
    public static String weiLeFackBookLogin(String openid) {
        HashMap<String, Object> params = new HashMap<>();
         /**
          * 第三方账号类型
          */
        params.put("type","facebook");
        if(!openid.isEmpty()) {
            params.put("openid",openid);
        }
        System.out.println("facebook 登陆");
        System.out.println(params);
        Channel.onThridLogin(AppActivity.instance,params,new ChannelCallback() {
            @Override
            public void sucess(String userInfo) {
                Log.i("loginbythirdpat",userInfo);
                Gson gson = new Gson();
                ThirdResult result = gson.fromJson(userInfo,ThirdResult.class);

                func = "FaceBookLogin_weile(\"" + escapeJs(result.getOpenid()) + "\",\"" + escapeJs(result.getNickname()) + "\",\"" + escapeJs(result.getAvatarUrl()) + "\")";
                System.out.println(func);
                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(func);
                    }
                });

            }

            @Override
            public void fail(int state,String msg) {
                Log.i("loginbythirdpart fail",msg);
            }
        });
        return "";
    }

    public static void showAppBanner(){
        System.out.println("显示banner");
        AppActivity.showBanner(true);
    }
    public static void HideAppBanner(){
        System.out.println("隐藏banner");
        AppActivity.showBanner(false);
    }
    /**
     * Returns 1 when the video placement reports available and 0 otherwise; it checks the same
     * placement string that showAppReward uses outside landscape.
     */
    public static int abIsLoad() {
        if(ZYAGInitializer.isVideoAvalible("视频")){
            return 1;
        }else{
            return 0;
        }
    }
    /**
     * Shared by the non-auth callbacks in this class to hold the JavaScript call they are about to
     * evaluate.
     */
    public static String func;
    public static int counter;

    public static void initPermission(){
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.instance.getPermission();
            }
        });
    }

    public static void showAppReward() {
        // Picks the placement by the host activity's requested orientation: sensor landscape uses
        // the landscape placement string, and any other value uses the default one. When the
        // chosen video is unavailable, String.format gives AbvideoFinish(6), which is evaluated
        // right away on the calling thread rather than posted to the GL thread.
        if(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == ((AppActivity)SDKWrapper.getInstance().getContext()).getRequestedOrientation()){
            if(ZYAGInitializer.isVideoAvalible("横屏视频")){
                AppActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZYAGInitializer.showVideo("横屏视频");
                    }
                });
            }else{
                //找不到视频
                func = String.format("AbvideoFinish(%d)", 6);
                System.out.println(func);
                Cocos2dxJavascriptJavaBridge.evalString(func);
            }
        }else{
            if(ZYAGInitializer.isVideoAvalible("视频")){
                AppActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZYAGInitializer.showVideo("视频");
                    }
                });
            }else{
                //找不到视频
                func = String.format("AbvideoFinish(%d)", 6);
                System.out.println(func);
                Cocos2dxJavascriptJavaBridge.evalString(func);
            }
        }
    }
    public static void StaticFaceBookEvent(Application application, String eventName, Map<String, Object> paramsMap) {
        // Copies every map entry into a Bundle as a string before logging the event. Each value
        // must be a String or null, since the cast fails on any other type.
        AppEventsLogger logger = AppEventsLogger.newLogger(application);


        Bundle parameters = new Bundle();
        for (String key :paramsMap.keySet()) {
            System.out.println( "key= "+ key + " and value= " + paramsMap.get(key));
            parameters.putString(key,(String)paramsMap.get(key));
        }
        logger.logEvent(eventName, parameters);

    }
    public static void showInitializer() {
        System.out.println("显示插屏===");
        // Availability is checked here and again inside the UI-thread runnable, because its state
        // can change before the posted runnable runs. When nothing is available now, JavaScript
        // gets InitializerIsShow(0) and no ad is shown.
        if(ZYAGInitializer.isInterstitialAvalible("插屏")) {
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ZYAGInitializer.isInterstitialAvalible("插屏")) {
                        ZYAGInitializer.showInterstitial("插屏");
                    }


                }
            });
        }else{
            func = String.format("InitializerIsShow(%d)", 0);
            System.out.println(func);
            Cocos2dxJavascriptJavaBridge.evalString(func);
        }

    }
    public static void buyItem(String sku) throws RemoteException{
        System.out.println("googleplay购买");
        AppActivity.buyItem(sku);
    }
    public static void checkPay() throws RemoteException{
        System.out.println("checkPay==");
        AppActivity.checkPay();
    }
    public static void AppFly(String eventName){
        System.out.println("AppFly统计==");
        AppActivity.appflyEven(AppActivity.instance.getApplication(),eventName,null);
    }
    public static void JavaCopy(final String text)
    {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager)AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard is written on the UI thread as plain text with the fixed label kk.
                cmb.setPrimaryClip(ClipData.newPlainText("kk", text));
            }
        });
    }
    /*** bmp转byte[]
     * @param needRecycle 是否回收bitmap
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        // Redraws the source into a new RGB_565 bitmap of the same size, which drops the alpha
        // channel, and returns that copy encoded as PNG. The copy is recycled after encoding, and
        // the source only when needRecycle is true.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);

        // The loop returns as soon as the stream closes without throwing; a close failure is
        // printed and the draw and encode steps repeat.
        while (true) {
            localCanvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0,
                    0, width, height), null);
            if (needRecycle)
                bitmap.recycle();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            localBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    localByteArrayOutputStream);
            localBitmap.recycle();
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            try {
                localByteArrayOutputStream.close();
                return arrayOfByte;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only replaces the intent that getIntent returns. The new intent is not passed to
        // handleIntent, so callbacks are dispatched from onCreate alone.
        setIntent(intent);
    }


    // 构造一个用于请求的唯一标识。
    private static String buildTransaction(final String type) {
        // Appends the current epoch milliseconds to the type, so "img" becomes "img" followed by
        // that number; a null type yields the number alone. Two calls in the same millisecond
        // produce the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static int loginQQ(){
        System.out.println("点击qq登录");
        QQEntryActivity.buttonLogin();
        // Always returns 1; the QQ login result is handled by QQEntryActivity, not here.
        return 1;
    }

    /**
     * Returns -1 for an empty or null appId, 0 when the WeChat client is not installed, and 1
     * after registering the app. AppActivity.api is replaced before the install check, so it is
     * set even on a 0 result.
     */
    public static int initWeixin(String appId) {
        System.out.println("微信初始化");
        if(TextUtils.isEmpty(appId)){
            return -1;
        }
        AppActivity.api = WXAPIFactory.createWXAPI(AppActivity.instance, appId, true);
        if(!AppActivity.api.isWXAppInstalled()){
            Log.e("cocos2dx","您还未安装微信客户端=====");
            return 0;
        }
            System.out.println("微信初始化");
            AppActivity.api.registerApp(appId);

        return 1;
    }


    public static void loginWeixin() {
        System.out.println("点击微信登录");
        if(!AppActivity.api.isWXAppInstalled()){
            // Without the client, JavaScript receives the same "-1" code that onResp sends for a
            // failed auth.
            authFunc = "wechatRecvAuth_cb(\"" + "-1" + "\")";
            Log.d("TAG", "func====, errCode = " + authFunc);
            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(authFunc);
                }
            });
            return ;
        }
        // Cleared so that onResp's fallback branch will also post the code for this request.
        authPending = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // String concatenation makes the state app_wechat1.
        req.state = "app_wechat"+ 1;

        // The auth result comes back through onResp's COMMAND_SENDAUTH branch.
        AppActivity.api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // Requests from WeChat are accepted and ignored; only responses are acted on.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    private static String shareScene = "";
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("TAG", "onPayFinish, errCode = " + baseResp.errCode);
        Log.d("TAG", "onPayFinish, getType = " + baseResp.getType());
        // Login result: JavaScript gets the authorization code on ERR_OK, or "-1" otherwise, and
        // the activity closes afterward in both cases.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Log.d("TAG", "onPayFinish, errCode = " + baseResp.errCode);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                Log.d("TAG", "code, errCode = " + authResp.code);
                authFunc = "wechatRecvAuth_cb(\"" + escapeJs(authResp.code) + "\")";
                // Also broadcasts the raw code, as extra code on action com.callback.wx, limited
                // to this app's package by setPackage.
                sendBroadcast(new Intent("com.callback.wx").setPackage(getPackageName()).putExtra("code", authResp.code));
                Log.d("TAG", "func====, errCode = " + authFunc);
                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(authFunc);
                    }
                });
            } else {
                authFunc = "wechatRecvAuth_cb(\"" + "-1" + "\")";
                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(authFunc);
                    }
                });
            }
            finish();
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Payment results are only logged, and the activity is not finished in this branch.
            System.out.println("  这里是  微信购买回调");
        }else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share result: only errCode 0 reaches JavaScript, as shareSuccessCb(); every other
            // code is only logged.
            switch (baseResp.errCode)
            {
                case -6:
                    Log.d("cocos2dx", "微信不支持的分享类型回调");
                    break;
                case -5:
                    Log.d("cocos2dx", "分享授权失败回调");
                    break;
                case -4:
                    Log.d("cocos2dx", "分享分享成功回调");
                    break;
                case -3:
                    Log.d("cocos2dx", "分享发送失败回调");
                    break;
                case -2:
                    Log.d("cocos2dx", "分享用户点击取消并返回回调");
                    break;
                case -1:
                    Log.d("cocos2dx", "分享普通错误类型回调");
                    break;
                case 0://分享成功回调
                    Log.d("cocos2dx", "分享成功回调");
                    AppActivity.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("shareSuccessCb()");
                        }
                    });

                    break;
            }

            authPending = false;
            finish();
        }else {
            Log.e("W==onResp===","您=======onResp===========");
            // Fallback for any other response type. On ERR_OK with authPending false, it reads the
            // response as a SendAuth.Resp and posts its code the same way the auth branch does;
            // the activity closes in every case.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Log.e("WechatError====","您==================");
                if (!authPending) {
                    Log.e("WechatError====","您===============1===");
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.e("WechatError====",code);

                    authFunc = "wechatRecvAuth_cb(\"" + escapeJs(code) + "\")";
                    AppActivity.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(authFunc);
                        }
                    });
                }
                authPending = false;
            }
            finish();
        }
    }

}
