package com.belvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.belvenor.server.ChannelServer;
import com.belvenor.wx.Config;
import com.telnodex.zyadaggregate.Md5Util;
import com.tencent.mm.opensdk.modelbase.WXKeys;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseChannelAccountTest {
    private ChannelServer server;
    private Application app;

    /**
     * Static state such as Config and BaseChannel.api survives between tests in one JVM. It is
     * reset before each fresh init.
     */
    @Before
    public void setUp() {
        server = ChannelServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Config.WX_APPID = "";
        BaseChannel.api = null;
        BaseChannel.init(app, server.baseUrl(), "10001", "1", "googleplay", "sudoku");
    }

    @After
    public void tearDown() {
        // Listeners are unregistered before the server stops, so nothing calls a dead server after
        // the test.
        BaseChannel.appUnListener(app);
        server.stop();
    }

    /**
     * Takes keys and values in turn. Keys must be Strings, and an odd number of arguments throws.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Register needs the captcha that sendCaptcha made the server store for this phone, so the two
     * steps must run in that order.
     */
    private Answer registerAndLogin(String phone, String password) throws Exception {
        Answer.call(a -> BaseChannel.sendCaptcha(map("phone", phone), a));
        Answer.call(a -> BaseChannel.register(map("username", phone, "phone", phone, "password", password,
                "captcha", server.captchas.get(phone)), a));
        Answer login = new Answer();
        BaseChannel.loginByName(map("username", phone, "password", password), login);
        login.ok();
        return login;
    }

    @Test
    public void initRestoresTheSavedLoginAndLogoutEndsIt() throws Exception {
        // Login state is kept in the "wx" preferences file. Init must run again after the writes,
        // since setUp's init ran before them.
        SharedPreferences sp = app.getSharedPreferences("wx", Context.MODE_PRIVATE);
        sp.edit().putString("WL_OPENID", "o1").putString("WL_TOKEN", "t1").putInt("WL_PARAM_LOGIN_TYPE", 3)
                .putString("WL_PARAM_LOGIN_INFO", "{\"openid\":\"o1\"}").commit();
        BaseChannel.init(app, server.baseUrl(), "10001", "1", "googleplay", "sudoku");
        assertEquals("o1", Config.WL_OPENID);
        assertEquals("t1", Config.WL_TOKEN);
        assertEquals(3, Config.type_login);
        assertEquals("{\"openid\":\"o1\"}", Config.login_info);
        assertEquals("1", Config.channelid);

        // Logout clears the saved login, so the next init restores an empty openid and type 0.
        // Calls that need a login are then refused.
        BaseChannel.logout();
        BaseChannel.init(app, server.baseUrl(), "10001", "1", "googleplay", "sudoku");
        assertEquals("", Config.WL_OPENID);
        assertEquals(0, Config.type_login);
        Answer report = new Answer();
        BaseChannel.activereport(report);
        assertEquals("请重新登录", report.await().msg);
    }

    @Test
    public void accountByName() throws Exception {
        Answer login = registerAndLogin("13800000001", "secret");
        JSONObject info = new JSONObject(login.result);
        assertEquals(Config.WL_OPENID, info.getString("openid"));
        assertEquals(info.getString("token"), app.getSharedPreferences("wx", Context.MODE_PRIVATE).getString("WL_TOKEN", ""));
        assertEquals(1, Config.type_login);
        assertEquals(login.result, Config.login_info);
        // The server holds the password as the uppercased Md5Util.encode of the plain one.
        assertEquals(Md5Util.encode("secret").toUpperCase(), server.accounts.get(Config.WL_OPENID).password);

        Answer wrong = new Answer();
        BaseChannel.loginByName(map("username", "13800000001", "password", "nope"), wrong);
        // The server answers 1005 for a wrong password and 1004 for an unknown user.
        assertEquals(1005, wrong.await().code);
        assertEquals("密码错误", wrong.msg);
        Answer unknown = new Answer();
        BaseChannel.loginByName(map("username", "nobody", "password", "x"), unknown);
        assertEquals(1004, unknown.await().code);
        Answer noParams = new Answer();
        // Null params are refused with "参数有误" before any request.
        BaseChannel.sendCaptcha(null, noParams);
        assertEquals("参数有误", noParams.await().msg);
    }

    @Test
    public void guestLoginKeepsTheAccountOfTheDevice() throws Exception {
        Answer first = new Answer();
        // A guest login on the same device keeps its openid and account but gets a new token.
        BaseChannel.loginByUnName(new HashMap<>(), first);
        String openid = new JSONObject(first.ok()).getString("openid");
        String token = Config.WL_TOKEN;
        Answer again = new Answer();
        BaseChannel.loginByUnName(new HashMap<>(), again);
        assertEquals(openid, new JSONObject(again.ok()).getString("openid"));
        assertNotEquals(token, Config.WL_TOKEN);
        assertEquals(3, Config.type_login);
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void accountManagementIsSignedAndChecked() throws Exception {
        registerAndLogin("13800000002", "old");
        // changepwd checks the old password. resetpwd instead checks the captcha last sent to the
        // phone.
        Answer badOld = new Answer();
        BaseChannel.changepwd(map("oldPassword", "wrong", "newPassword", "new"), badOld);
        assertEquals("原密码错误", badOld.await().msg);
        Answer.call(a -> BaseChannel.changepwd(map("oldPassword", "old", "newPassword", "new"), a));

        Answer.call(a -> BaseChannel.sendCaptcha(map("phone", "13800000002"), a));
        Answer badCaptcha = new Answer();
        BaseChannel.resetpwd(map("phone", "13800000002", "captcha", "x", "password", "p3"), badCaptcha);
        assertEquals("验证码错误", badCaptcha.await().msg);
        Answer.call(a -> BaseChannel.resetpwd(map("phone", "13800000002", "captcha",
                server.captchas.get("13800000002"), "password", "p3"), a));
        // The reset password must now work for a login by name.
        Answer.call(a -> BaseChannel.loginByName(map("username", "13800000002", "password", "p3"), a));

        Answer.call(a -> BaseChannel.sendCaptcha(map("phone", "13900000000"), a));
        Answer bind = new Answer();
        // The captcha for the new number comes from the sendCaptcha call just above.
        BaseChannel.bindphone(map("phone", "13900000000", "captcha", server.captchas.get("13900000000")), bind);
        assertEquals("13900000000", new JSONObject(bind.ok()).getString("phone"));

        Answer cert = new Answer();
        // The server answers adult 1 for this identity, and getAAS then reports the account as
        // certified.
        BaseChannel.certification(map("realname", "张三", "idcard", "110101199001011234"), cert);
        assertEquals(1, new JSONObject(cert.ok()).getInt("adult"));
        Answer aas = new Answer();
        BaseChannel.getAAS(new HashMap<>(), aas);
        assertEquals(1, new JSONObject(aas.ok()).getInt("certified"));

        // a token that is not the session's: the server refuses the signature
        Config.WL_TOKEN = "forged";
        Answer forged = new Answer();
        BaseChannel.getAAS(new HashMap<>(), forged);
        assertEquals("签名错误", forged.await().msg);
    }

    @Test
    public void guestActivatesANamedAccount() throws Exception {
        // Activating a guest names the same account, so the count stays 1. Clearing WL_OPENID
        // makes the next login start without the guest session.
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        Answer active = new Answer();
        BaseChannel.guessactive(map("username", "player1", "password", "pw"), active);
        active.ok();
        Config.WL_OPENID = "";
        Answer.call(a -> BaseChannel.loginByName(map("username", "player1", "password", "pw"), a));
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void wechatLoginByBroadcast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // OpenWx checks WeChat in order: installed, then configured (WX_APPID was emptied in
        // setUp), then it starts the auth request.
        BaseChannel.OpenWx(activity, new Answer());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXKeys.WECHAT_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(wechat);
        BaseChannel.OpenWx(activity, new Answer());
        assertEquals("请先初始化微信配置", ShadowToast.getTextOfLatestToast());

        BaseChannel.initWechatID(app, "wx0001");
        Answer login = new Answer();
        BaseChannel.OpenWx(activity, login);
        // The auth request goes to the WeChat package with scope snsapi_userinfo and the app id
        // set by initWechatID.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(WXKeys.WECHAT_PACKAGE, auth.getPackage());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("wx0001", auth.getStringExtra(WXKeys.APP_ID));
        // each call replaced the receiver of the one before: one code, one login
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.callback.wx")).size());

        // The broadcast's code completes the login. The server builds the nickname from that code,
        // and the login type becomes 2.
        app.sendBroadcast(new Intent("com.callback.wx").putExtra("code", "c0de"));
        JSONObject info = new JSONObject(login.ok());
        assertEquals("微信用户c0de", info.getString("nickname"));
        assertEquals(2, Config.type_login);
        assertEquals(info.getString("openid"), Config.WL_OPENID);
    }

    @Test
    public void thirdPartyLoginTypes() throws Exception {
        // Each type maps to the login type at the same index. For example, "vivo" maps to 4,
        // "line" to 13 and "steam" to 0.
        String[] types = {"vivo", "ysdk", "oppo", "mi", "huawei", "360", "baidu", "googleplay", "facebook", "line", "steam"};
        int[] expected = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0};
        for (int i = 0; i < types.length; i++) {
            // Resetting to -1 proves each call set the type itself, both in Config and in the
            // saved preferences.
            Config.type_login = -1;
            Answer a = new Answer();
            BaseChannel.loginbythirdpart(map("type", types[i], "openid", "id-" + types[i]), a);
            String openid = new JSONObject(a.ok()).getString("openid");
            assertEquals(openid, Config.WL_OPENID);
            assertEquals(types[i], expected[i], Config.type_login);
            assertEquals(expected[i], app.getSharedPreferences("wx", Context.MODE_PRIVATE).getInt("WL_PARAM_LOGIN_TYPE", -1));
        }
        // The types after "360" leave Config.thirdid as that call set it.
        assertEquals("id-360", Config.thirdid);

        String session = Config.WL_OPENID;
        JSONObject ext = new JSONObject().put("displayName", "Ann");
        Answer filtered = new Answer();
        // With fbfilter 1 the session is not replaced, and the nickname comes from ext's
        // displayName. ext is filled in place with device info and the source channel.
        BaseChannel.loginbythirdpart(map("type", "facebook", "openid", "fb-2", "ext", ext, "fbfilter", 1), filtered);
        assertEquals("Ann", new JSONObject(filtered.ok()).getString("nickname"));
        assertEquals(session, Config.WL_OPENID);
        assertTrue(ext.has("deviceName"));
        assertEquals("sudoku", ext.getString("sourceChannel"));
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        // The login sends its own activereport, so the explicit call makes two.
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        Answer.call(BaseChannel::activereport);
        // the login's own activereport and this one
        assertEquals(2, server.recorded("/channelapi/v1/user/activereport").size());

        // Starting an activity sends a third report asynchronously, so the test polls for up to 5
        // s.
        Robolectric.buildActivity(Activity.class).setup();
        long end = System.currentTimeMillis() + 5000;
        while (server.recorded("/channelapi/v1/user/activereport").size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(3, server.recorded("/channelapi/v1/user/activereport").size());

        Answer.call(a -> BaseChannel.spider(map("event", "level1"), a));
        // The spider event carries the openid of the current session.
        JSONObject spider = new JSONObject(server.recorded("/channelapi/v1/log/spider").get(0).toString());
        assertEquals("level1", spider.getString("event"));
        assertEquals(Config.WL_OPENID, spider.getString("openid"));

        Answer check = new Answer();
        // check answers with the fromChannel given to init.
        BaseChannel.check(new HashMap<>(), check);
        assertEquals("googleplay", new JSONObject(check.ok()).getString("fromChannel"));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // buryinPoint posts to share/getdata with the given point.
        Answer.call(a -> BaseChannel.buryinPoint(activity, map("point", "start"), a));
        assertEquals("start", server.recorded("/channelapi/v1/share/getdata").get(0).get("point").getAsString());
        Answer report = new Answer();
        BaseChannel.report(map("func", "f1", "result", "ok"), report);
        assertEquals(1, new JSONObject(report.ok()).getInt("count"));
    }

    @Test
    public void transportErrorAnswersMinusOne() throws Exception {
        // With the server gone, the transport error reaches the caller as code -1.
        server.stop();
        Answer a = new Answer();
        BaseChannel.loginByUnName(new HashMap<>(), a);
        assertEquals(-1, a.await().code);
    }
}
