package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.belvenor.sdk.Channel;
import com.belvenor.server.ChannelServer;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.wx.Config;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.WXKeys;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.telnodex.zyadaggregate.ZYAGUtils;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import org.brinetro.sudoku.qqapi.QQEntryActivity;
import org.brinetro.sudoku.wxapi.WXEntryActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Each job of the game from the start: AppActivity launched with the channel server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ChannelServer server;
    private MockWebServer otherHosts;
    private AppActivity activity;
    @Rule
    public TestName job = new TestName();

    @Before
    public void start() throws Exception {
        // the ad config, statistics, error report and IP lookup hosts: a local server that knows nothing
        otherHosts = new MockWebServer();
        // The ad config, statistics, error report and IP lookup hosts answer 404 to everything, so
        // those features take their failure paths.
        otherHosts.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        otherHosts.start();
        // Plain HTTP requests are sent through the local server.
        System.setProperty("http.proxyHost", otherHosts.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(otherHosts.getPort()));
        server = ChannelServer.start(0);
        // Cleared so the activity's startup builds a fresh aggregator.
        Field aggregate = ZYAdAggregate.class.getDeclaredField("_instance");
        aggregate.setAccessible(true);
        aggregate.set(null, null);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // The saved session must be committed before the activity is built, because startup reads
        // it into Config.
        RuntimeEnvironment.getApplication().getSharedPreferences("wx", Context.MODE_PRIVATE).edit()
                .putString("WL_OPENID", "saved-openid").putString("WL_TOKEN", "saved-token")
                .putInt("WL_PARAM_LOGIN_TYPE", 3).commit();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        RetrofitClient.baseUrl = server.baseUrl();
    }

    @After
    public void stop() throws Exception {
        // Printed so a failing test shows every script the game got.
        System.out.println(job.getMethodName() + ", the game received: " + Cocos2dxJavascriptJavaBridge.scripts);
        server.stop();
        // the proxy stays set: requests still in flight end on the closed port, not an outside host
        otherHosts.shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of real time. Each turn advances the main looper 200 ms and sleeps
        // 5 ms so background requests can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
        }
        // Fails the test if the condition never held within the 10 s.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitScript(String script) throws InterruptedException {
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.contains(script));
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String login(String type, String id) throws InterruptedException {
        String[] answer = new String[1];
        HashMap<String, Object> form = new HashMap<>();
        form.put("type", type);
        form.put("openid", id);
        Channel.onThridLogin(activity, form, new Result(answer));
        waitFor(() -> answer[0] != null);
        // Returns the openid the channel stored, not the id passed in.
        return Config.WL_OPENID;
    }

    /** Holds what a channel call answered: the data, or "fail:code". */
    private static class Result implements ChannelCallback {
        final String[] out;

        Result(String[] out) {
            this.out = out;
        }

        @Override
        public void sucess(String result) {
            out[0] = result;
        }

        @Override
        public void fail(int code, String msg) {
            // The result reads "fail:<code>:<msg>".
            out[0] = "fail:" + code + ":" + msg;
        }
    }

    @Test
    public void startJoinsChannelAdsAndSavedSession() throws Exception {
        assertSame(activity, AppActivity.instance);
        assertSame(activity, SDKWrapper.getInstance().getContext());
        // These values come from the preferences written in start.
        assertEquals("saved-openid", Config.WL_OPENID);
        assertEquals("saved-token", Config.WL_TOKEN);
        assertEquals(3, Config.type_login);
        assertEquals("10001", Config.appid);
        assertEquals("googleplay", Config.fromChannel);
        assertEquals("sudoku", Config.sourceChannel);
        assertEquals("brinetro-sudoku-zykey", ZYAGUtils.getZyKey());
        assertSame(activity, ZYAdAggregate.instance().getAdZoneByName("视频").getContainerActivity());
        // the channel's ad module, reached by reflection, sees the aggregator's video once loaded
        waitFor(() -> Channel.isPlay(activity));
    }

    @Test
    public void weChatInitLoginAnswerPayAndShare() throws Exception {
        // An empty app id gives -1, a valid id without WeChat installed gives 0, and after
        // installApp it gives 1.
        assertEquals(-1, WXEntryActivity.initWeixin(""));
        assertEquals(0, WXEntryActivity.initWeixin("wx0001"));
        WXEntryActivity.loginWeixin();
        awaitScript("wechatRecvAuth_cb(\"-1\")");

        installApp(WXKeys.WECHAT_PACKAGE);
        assertEquals(1, WXEntryActivity.initWeixin("wx0001"));
        Channel.initWechatID(activity.getApplication(), "wx0001");
        String[] channelLogin = new String[1];
        Channel.OpenWx(activity, new Result(channelLogin));
        // Cleared so the next started activity is the auth request from loginWeixin, not something
        // queued by OpenWx.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        WXEntryActivity.loginWeixin();
        Intent auth = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // The quote checks that the code reaches the game escaped inside the script string.
        resp.code = "c\"0de";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).create();
        awaitScript("wechatRecvAuth_cb(\"c\\\"0de\")");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The result broadcast is limited to this app's package.
        assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());
        waitFor(() -> channelLogin[0] != null);
        assertTrue(channelLogin[0], channelLogin[0].contains("微信用户c\\\"0de"));
        // A WeChat login sets login type 2. Facebook sets 12, below.
        assertEquals(2, Config.type_login);

        WXEntryActivity.WeiXinbuyItem("prepay1", "wx0001", "nonce", "1700000000", "SIGN");
        // The pay request is posted to the main looper, so it is run before reading the started
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, pay.getIntExtra(WXKeys.COMMAND_TYPE, 0));

        Intent shared = new Intent().putExtra(WXKeys.COMMAND_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(WXKeys.ERR_CODE, 0);
        Robolectric.buildActivity(WXEntryActivity.class, shared).create();
        awaitScript("shareSuccessCb()");
    }

    @Test
    public void qqLoginUserInfoAndShare() throws Exception {
        assertEquals(-1, QQEntryActivity.initQQSDK(""));
        assertEquals(1, QQEntryActivity.initQQSDK("1101"));
        WXEntryActivity.loginQQ();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.ACTION_LOGIN, login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("openid", "QQ01")
                .putExtra("access_token", "at").putExtra("expires_in", "7776000")
                .putExtra("nickname", "Q\"q").putExtra("figureurl_qq_2", "http://q.example/1.png"));
        // The quote in the nickname is escaped, and the slashes in the picture URL come through as
        // \/.
        awaitScript("QQlogin(\"QQ01\",\"Q\\\"q\",\"http:\\/\\/q.example\\/1.png\")");

        QQEntryActivity.onQQShareText("数独", "一起玩", "http://s.example/");
        Intent text = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("数独", text.getStringExtra("title"));
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        QQEntryActivity.onQQShareImage("/sdcard/shot.png");
        Intent image = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("/sdcard/shot.png", image.getStringExtra("imageLocalUrl"));
        // A cancel shows the failure toast, like any result other than OK with ret 0.
        shadowOf(activity).receiveResult(image, Activity.RESULT_CANCELED, null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAndFacebookLoginFromTheGame() throws Exception {
        WXEntryActivity.weiLeGoogleLogin("");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g1")
                .putExtra("displayName", "Ann \"A\"").putExtra("photoUrl", "http://g.example/a.png"));
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.size() == 1);
        // Here the quote is escaped but the URL slashes are not, unlike the QQ script.
        assertEquals("GooglePlayLogin(\"" + Config.WL_OPENID + "\",\"Ann \\\"A\\\"\",\"http://g.example/a.png\")",
                Cocos2dxJavascriptJavaBridge.scripts.get(0));

        WXEntryActivity.weiLeGoogleLogin("");
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result without an id makes the game get the error script.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        awaitScript("GooglePlayLoginerror()");

        WXEntryActivity.weiLeFackBookLogin("fb1");
        // The Facebook id reaches the game prefixed with "facebook_".
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.toString().contains("FaceBookLogin_weile(\"" + Config.WL_OPENID + "\",\"facebook_fb1\""));
        assertEquals(12, Config.type_login);
    }

    @Test
    public void googlePlayPayFromTheGame() throws Exception {
        login("googleplay", "g1");
        server.prices.put("gem1", 600);
        WXEntryActivity.weiLeGooglePay("gem1", "T1", "100");
        awaitScript("goolge_pay_sucess_pre_save(\"T1\",\"gem1\",\"100\")");
        waitFor(() -> server.orders.size() == 1);
        // The sleep and the 5 s idle give a late success the chance to arrive, so its absence
        // means it never will.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(Cocos2dxJavascriptJavaBridge.scripts.toString().contains("goolge_pay_sucess("));

        // Only once a sale is set up does the same kind of pay reach the success script.
        BillingClient.sell(json -> "any-signature", "gem1");
        WXEntryActivity.weiLeGooglePay("gem1", "T2", "200");
        awaitScript("goolge_pay_sucess(\"T2\",\"gem1\",\"200\")");

        WXEntryActivity.buyItem("gem2");
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && "gem2".equals(next.getStringExtra("sku"));
        });
        // Counted first, so the wait below needs at least one new line from checkPay.
        int queries = ShadowLog.getLogsForTag("GooglePlayChannel").size();
        WXEntryActivity.checkPay();
        waitFor(() -> ShadowLog.getLogsForTag("GooglePlayChannel").size() > queries);
        BillingClient.sell(null);
    }

    private ViewGroup bannerParent() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Found by class name, and the first match is used.
            if (content.getChildAt(i).getClass().getSimpleName().equals("ParentView")) {
                return (ViewGroup) content.getChildAt(i);
            }
        }
        throw new AssertionError("no banner zone in the activity");
    }

    @Test
    public void adsFromTheGame() throws Exception {
        waitFor(() -> WXEntryActivity.abIsLoad() == 1);
        // The first call uses the portrait zone's loaded video.
        WXEntryActivity.showAppReward();
        // the portrait zone was used: no video there until the next one loads
        assertFalse(ZYAdAggregate.instance().getAdZoneByName("视频").isAdAvailable());
        WXEntryActivity.showAppReward();
        // With no video ready, the second call answers 6 at once, before the first video's result
        // arrives.
        assertEquals("[AbvideoFinish(6)]", Cocos2dxJavascriptJavaBridge.scripts.toString());
        awaitScript("AbvideoFinish(1)");

        WXEntryActivity.setOrientation("H");
        waitFor(() -> WXEntryActivity.abIsLoad() == 1 && ZYAGInitializer.isVideoAvalible("横屏视频"));
        WXEntryActivity.showAppReward();
        // The landscape zone was used while the portrait zone reloaded.
        assertFalse(ZYAGInitializer.isVideoAvalible("横屏视频"));
        assertTrue(ZYAGInitializer.isVideoAvalible("视频"));
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.size() == 3);
        // Index 2, because scripts 0 and 1 are the two portrait results.
        assertEquals("AbvideoFinish(1)", Cocos2dxJavascriptJavaBridge.scripts.get(2));

        waitFor(() -> ZYAGInitializer.isInterstitialAvalible("插屏"));
        WXEntryActivity.showInitializer();
        awaitScript("InitializerIsShow(1)");
        WXEntryActivity.showInitializer();
        // The second show finds no interstitial ready and reports 0.
        awaitScript("InitializerIsShow(0)");

        WXEntryActivity.showAppBanner();
        waitFor(() -> bannerParent().getVisibility() == View.VISIBLE && bannerParent().getChildCount() > 0);
        WXEntryActivity.HideAppBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bannerParent().getVisibility() != View.VISIBLE);

        // the channel's ad: played through com.sdk.ad.Ad, its outcome reported to the server, not to the game
        login("googleplay", "g2");
        WXEntryActivity.setOrientation("V");
        waitFor(() -> Channel.isPlay(activity));
        int heard = Cocos2dxJavascriptJavaBridge.scripts.size();
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("forcetype", "ad");
        ad.put("func", "reward");
        String[] reported = new String[1];
        Channel.getdata(activity, ad, new Result(reported));
        waitFor(() -> reported[0] != null);
        List<JsonObject> reports = server.recorded("/channelapi/v1/share/report");
        assertEquals("ok", reports.get(reports.size() - 1).get("result").getAsString());
        assertEquals("reward", reports.get(reports.size() - 1).get("func").getAsString());
        // The channel ad's outcome goes only to the server, so the game's script count is
        // unchanged.
        assertEquals(heard, Cocos2dxJavascriptJavaBridge.scripts.size());
    }

    @Test
    public void deviceHelpers() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", WXEntryActivity.getAndroidId());
        WXEntryActivity.VIBRATE();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A short vibration is a 50 ms pattern and a long one is 100 ms.
        assertArrayEquals(new long[]{0, 50}, shadowOf(vibrator).getPattern());
        WXEntryActivity.LongVIBRATE();
        assertArrayEquals(new long[]{0, 100}, shadowOf(vibrator).getPattern());
        assertEquals(android.os.Build.MODEL, WXEntryActivity.getPhoneType());
        assertEquals("en", WXEntryActivity.getLanguage());
        WXEntryActivity.setOrientation("V");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        WXEntryActivity.setOrientation("H");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        WXEntryActivity.JavaCopy("room 42");
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        QQEntryActivity.copyToClipboard("room 43");
        assertEquals("room 43", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getExternalCacheDir().getPath(), QQEntryActivity.getDiskCachePath());

        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        byte[] png = WXEntryActivity.bmpToByteArray(bitmap, true);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(3, decoded.getWidth());
        // Passing true recycles the source bitmap after encoding.
        assertTrue(bitmap.isRecycled());

        WXEntryActivity.initPermission();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> asked = new ArrayList<>();
        for (String p : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
            asked.add(p);
        }
        assertTrue(asked.toString(), asked.contains("android.permission.READ_PHONE_STATE"));

        HashMap<String, Object> params = new HashMap<>();
        params.put("level", "7");
        WXEntryActivity.StaticFaceBookEvent(activity.getApplication(), "level_up", params);
        WXEntryActivity.AppFly("first_open");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.contains("org.brinetro.sudoku event level_up level=7"));
        // An event with no parameters still ends with a space after its name.
        assertTrue(events.toString(), events.contains("org.brinetro.sudoku event first_open "));
    }
}
