package com.belvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.belvenor.server.ChannelServer;
import com.belvenor.wx.Config;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.WXKeys;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BaseChannelShareTest {
    private ChannelServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as a guest. The share config's url holds a {domain}
        // placeholder.
        server = ChannelServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Config.WX_APPID = "";
        BaseChannel.init(app, server.baseUrl(), "10001", "1", "googleplay", "sudoku");
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.share.addProperty("domain", "http://share.example");
        server.share.addProperty("url", "{domain}/s/1");
    }

    @After
    public void tearDown() {
        BaseChannel.appUnListener(app);
        server.stop();
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * A package with WeChat's name is enough to pass the installed-WeChat check.
     */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXKeys.WECHAT_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /**
     * Started intents are popped in the order they were started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void getdataSharesThroughTheSystemWithDomainAndImgpath() throws Exception {
        // With is_system_share 1 the share goes to the system chooser, not WeChat. imgpath becomes
        // the image, and the text ends with the resolved url.
        server.share.addProperty("is_system_share", 1);
        server.share.addProperty("wxid", "wx0002");
        Answer shared = new Answer();
        BaseChannel.getdata(activity, map("imgpath", "/data/local/shot.png"), shared);
        JSONObject share = new JSONObject(shared.ok());
        assertEquals("http://share.example/s/1", share.getString("url"));
        assertEquals("/data/local/shot.png", share.getString("image"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/s/1"));
    }

    @Test
    public void getdataSharesToWechatByMethodAndReportsOrAnswers() throws Exception {
        installWechat();
        server.share.addProperty("wxid", "wx0002");
        // method 1 sends to WeChat scene 1. needreport 1 reports the result to share/report, and
        // the caller gets the report's answer.
        server.share.addProperty("method", 1);
        server.share.addProperty("material", "text");
        server.share.addProperty("needreport", 1);
        Answer reported = new Answer();
        BaseChannel.getdata(activity, map("func", "invite"), reported);
        assertEquals(1, new JSONObject(reported.ok()).getInt("count"));
        JsonObject report = server.recorded("/channelapi/v1/share/report").get(0);
        assertEquals("ok", report.get("result").getAsString());
        assertEquals("invite", report.get("func").getAsString());
        Intent toWechat = nextStarted();
        assertEquals(WXKeys.WECHAT_PACKAGE, toWechat.getPackage());
        assertEquals("wx0002", toWechat.getStringExtra(WXKeys.APP_ID));
        assertEquals(1, toWechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("text", toWechat.getStringExtra("_wxobject_kind"));

        // WeChat gone: the share fails; without needreport the caller hears it
        shadowOf(app.getPackageManager()).removePackage(WXKeys.WECHAT_PACKAGE);
        // With needreport 0 and WeChat removed, the caller gets code 202 and a JSON msg of type
        // "share".
        server.share.addProperty("method", 2);
        server.share.addProperty("needreport", 0);
        Answer failed = new Answer();
        BaseChannel.getdata(activity, new HashMap<>(), failed);
        assertEquals(202, failed.await().code);
        assertEquals("share", new JSONObject(failed.msg).getString("type"));
    }

    @Test
    public void withDataShareFetchesTheNetworkImageForTheScene() throws Exception {
        installWechat();
        server.share.addProperty("wxid", "wx0002");
        // The image server returns 4 bytes. The share must download them into the file it hands to
        // WeChat.
        MockWebServer images = new MockWebServer();
        images.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3, 4})));
        images.start();
        try {
            Answer shared = new Answer();
            BaseChannel.getWithDataShare(activity, map("scene", "1", "material", "image",
                    "image", images.url("/pic.png").toString()), shared);
            assertEquals("image", new JSONObject(shared.ok()).getString("material"));
            Intent toWechat = nextStarted();
            assertEquals(1, toWechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            File picture = new File(toWechat.getStringExtra("_wxobject_image_path"));
            assertEquals(4, Files.readAllBytes(picture.toPath()).length);
            assertEquals("/pic.png", images.takeRequest().getPath());
        } finally {
            images.shutdown();
        }
    }

    @Test
    public void shareMaterials() throws Exception {
        installWechat();
        BaseChannel.initWechatID(app, "wx0003");
        // Each material maps to a WeChat object kind. a2m and card both become mini programs that
        // use gh_id as the user name.
        String[][] cases = {{"url", "webpage"}, {"image", "image"}, {"a2m", "miniprogram"},
                {"text", "text"}, {"card", "miniprogram"}};
        for (String[] c : cases) {
            // The image path does not exist, and the image share is still expected to succeed.
            String json = "{\"material\":\"" + c[0] + "\",\"title\":\"T\",\"content\":\"C\",\"url\":\"http://u\","
                    + "\"image\":\"/no/such.png\",\"gh_id\":\"gh_1\"}";
            Answer shared = new Answer();
            BaseChannel.share(activity, json, "0", shared);
            shared.ok();
            Intent toWechat = nextStarted();
            assertEquals(c[0], c[1], toWechat.getStringExtra("_wxobject_kind"));
            assertEquals(0, toWechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(c[0].equals("a2m") || c[0].equals("card") ? "gh_1" : null,
                    toWechat.getStringExtra("_wxminiprogram_username"));
        }
        // both friend and moments
        BaseChannel.share(activity, "{\"material\":\"text\",\"title\":\"T\"}", "2", new Answer());
        // Scene "2" sends two requests, one to scene 0 and one to scene 1, in either order. A sum
        // of 1 and a difference of 1 allow only that pair.
        int first = nextStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
        int second = nextStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
        assertEquals(1, first + second);
        assertEquals(1, Math.abs(first - second));
    }

    @Test
    public void systemShareAndShareData() throws Exception {
        File picture = File.createTempFile("shot", ".png");
        BaseChannel.getSystemShare(activity, map("title", "T", "content", "C", "url", "http://u",
                "image", picture.getAbsolutePath()), new Answer());
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Answer data = new Answer();
        BaseChannel.getdataShare(activity, map("func", "f2"), data);
        JSONObject share = new JSONObject(data.ok());
        // getdataShare returns the config as the server sent it, plus the func passed in.
        assertEquals("{domain}/s/1", share.getString("url"));
        assertEquals("f2", share.getString("func"));
        assertEquals("googleplay", server.recorded("/channelapi/v1/share/getdata").get(0).get("fromChannel").getAsString());
    }

    @Test
    public void mobileInfoTakesTheUniversalLinkFromClipboardThenStore() throws Exception {
        // Device model and two IMEIs, readable once READ_PHONE_STATE is granted.
        ShadowBuild.setModel("Sudoku Phone");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setImei(0, "860000000000001");
        shadowOf(tm).setImei(1, "860000000000002");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // This clipboard text is taken as the universal link, URL-encoded, and the clipboard is
        // then emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "type=invite&uid=7"));
        // The stored "uriqurety" is used only when the clipboard gives nothing, and it is removed
        // once read.
        app.getSharedPreferences("wx", Context.MODE_PRIVATE).edit().putString("uriqurety", "type=stored").commit();

        JSONObject info = BaseChannel.getMobileInfo("sudoku");
        assertEquals("Sudoku Phone", info.getString("deviceName"));
        assertEquals("860000000000001", info.getString("imei1"));
        assertEquals("860000000000002", info.getString("imei2"));
        assertEquals("sudoku", info.getString("sourceChannel"));
        assertEquals(URLEncoder.encode("type=invite&uid=7"), info.getString("universal"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        info = BaseChannel.getMobileInfo("sudoku");
        assertEquals(URLEncoder.encode("type=stored"), info.getString("universal"));
        assertFalse(app.getSharedPreferences("wx", Context.MODE_PRIVATE).contains("uriqurety"));

        // Plain text like "hello" is not taken, and the clipboard keeps it.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "hello"));
        assertFalse(BaseChannel.getMobileInfo("sudoku").has("universal"));
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("org.brinetro.sudoku", BaseChannel.getPackageHelper(activity).getString("packageName"));
    }

    @Test
    public void payPlacesTheOrderWithTheServer() throws Exception {
        // The amount comes from the server's price for the tag, here 600. The client sends no
        // amount.
        server.prices.put("coins_100", 600);
        Answer placed = new Answer();
        BaseChannel.pay(activity, map("goodsTag", "coins_100", "goodsName", "coins_100", "tradeNo", "T1",
                "clientType", "APP", "type", "googleplay"), placed);
        Order order = new Gson().fromJson(placed.ok(), Order.class);
        assertEquals("coins_100", order.getGoogle_tag());
        assertEquals(600, order.getAmount());
        assertEquals("unpaid", server.orders.get(order.getOrderNo()).get("status").getAsString());
        assertEquals("T1", server.orders.get(order.getOrderNo()).get("tradeNo").getAsString());

        // After logout, pay is refused before any order is placed, so the count stays 1.
        BaseChannel.logout();
        Answer refused = new Answer();
        BaseChannel.pay(activity, map("goodsTag", "coins_100"), refused);
        assertEquals("请重新登录", refused.await().msg);
        assertEquals(1, server.orders.size());
    }
}
