package com.belvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belvenor.pay.Callback;
import com.belvenor.pay.H5Api;
import com.belvenor.server.ChannelServer;
import com.belvenor.wx.Config;
import com.billing.BillingManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.sdk.advchannelsdk.BillingClientManager2;
import com.sdk.advchannelsdk.OnPurchaseCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric tests of the Google Play channel against a local ChannelServer. BillingClient.sell
 * decides which SKUs a purchase flow completes and signs them with sign(). sell(null) makes every
 * purchase end unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayChannelTest {
    private ChannelServer server;
    private Application app;
    private Activity activity;
    private KeyPair keys;

    /** What a pay flow reported: "paid", "cancel", "code N"; or states and results of a Callback. */
    static class Events implements OnPurchaseCallBack, Callback {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void onPaySuccess() { list.add("paid"); }
        public void onUserCancel() { list.add("cancel"); }
        public void responseCode(int code) { list.add("code " + code); }
        /**
         * State 0 is recorded as "order" without its message, so assertions do not depend on that
         * text.
         */
        public void getResylt(int state, String msg) { list.add(state + " " + (state == 0 ? "order" : msg)); }
        public void getResult(String json) { list.add("result " + json); }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl() carries it into the channel.
        server = ChannelServer.start(0);
        app = RuntimeEnvironment.getApplication();
        BaseChannel.init(app, server.baseUrl(), "10001", "1", "googleplay", "sudoku");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep generation quick. This pair signs every purchase the billing flow
        // returns.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // Each test starts with nothing on sale, so a test that buys must call sell itself.
        BillingClient.sell(null);
        // payAfterLogin expects this price, 600, as the amount in the adjust broadcast.
        server.prices.put("gold", 600);
    }

    @After
    public void tearDown() {
        // Paired with BaseChannel.init in setUp, so the next test's init starts from a fresh
        // registration.
        BaseChannel.appUnListener(app);
        server.stop();
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64-encoded, is the form verifyPurchase accepts.
     * Failures become AssertionError so this can be used as a method reference with no checked
     * exception.
     */
    private String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The Base64 X.509 encoding of the public key, as passed to InitProduceList and
     * verifyPurchase.
     */
    private static String publicKey(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }

    /**
     * Polls for up to 10 s, idling the main looper each pass so posted callbacks run, then fails
     * with "timed out". A condition that already holds returns at once without idling.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Joins every captured message for the tag, one per line, so tests can look for substrings.
     * ShadowLog.clear() empties it.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Arguments alternate key and value. Keys must be Strings, an odd count throws, and a repeated
     * key keeps its last value.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * queryPurchases may give null, which counts here as owning nothing.
     */
    private static List<Purchase> owned() {
        List<Purchase> list = BillingClientManager2.queryPurchases(BillingClient.SkuType.INAPP);
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Creates a server order for "gold" and returns the answered JSON, which holds orderNo.
     */
    private String placeOrder() throws InterruptedException {
        return Answer.call(a -> H5Api.unAgent(activity, "{\"goodsTag\":\"gold\"}", a));
    }

    private static String purchaseJson(String sku, String token, int state) throws Exception {
        return new JSONObject().put("productId", sku).put("purchaseToken", token).put("purchaseState", state).toString();
    }

    @Test
    public void googleLogin() throws Exception {
        Answer login = new Answer();
        GooglePlayChannel.onThridLogin(activity, map("type", "googleplay"), login);
        // Sign-in must start for REQUESTCODE and carry the server client id as idTokenClientId.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlayChannel.REQUESTCODE, screen.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        assertEquals(activity.getString(com.sdk.advchannelsdk.R.string.server_client_id), screen.intent.getStringExtra("idTokenClientId"));
        // These extras become the account: key "googleplay:" + id, with nickname and avatar.
        GooglePlayChannel.onActivityResult(activity, GooglePlayChannel.REQUESTCODE, Activity.RESULT_OK, new Intent()
                .putExtra("id", "1077").putExtra("displayName", "Ann").putExtra("photoUrl", "https://photo.example/ann.png"));
        String openid = new JSONObject(login.ok()).getString("openid");
        assertEquals(11, Config.type_login);
        ChannelServer.Account account = server.accounts.get(openid);
        assertEquals("googleplay:1077", account.key);
        assertEquals("Ann", account.nickname);
        assertEquals("https://photo.example/ann.png", account.avatarUrl);

        Answer none = new Answer();
        GooglePlayChannel.onThridLogin(activity, map("type", "googleplay"), none);
        // A cancelled sign-in answers code -1 with the status code in the message.
        GooglePlayChannel.onActivityResult(activity, GooglePlayChannel.REQUESTCODE, Activity.RESULT_CANCELED, null);
        assertEquals(-1, none.await().code);
        assertEquals("GoogleSignInResult:failed code= 12501", none.msg);

        Answer direct = new Answer();
        // With an openid the login completes directly. The next line drops the screen left by the
        // cancelled login above, so the null check proves this one started none.
        GooglePlayChannel.onThridLogin(activity, map("type", "googleplay", "openid", "1077"), direct);
        assertEquals(openid, new JSONObject(direct.ok()).getString("openid"));
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void payAfterLogin() throws Exception {
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        String order = placeOrder();
        String orderNo = new JSONObject(order).getString("orderNo");
        Events events = new Events();
        GooglePlayChannel.onPurchaseCallBack = events;
        // Only "gold" is sold. The order JSON says which SKU to buy.
        BillingClient.sell(this::sign, "gold");
        GooglePlayChannel.payAfterLogin(activity, order);
        until(() -> !events.list.isEmpty());
        assertEquals("[paid]", events.list.toString());
        assertEquals("gold", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
        assertEquals("paid", server.orders.get(orderNo).get("status").getAsString());
        // The last broadcast carries orderNo and the 600 price set in setUp.
        Intent adjust = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.wszw.adjust.event", adjust.getAction());
        assertEquals(orderNo, adjust.getStringExtra("orderNo"));
        assertEquals(600, adjust.getIntExtra("amount", 0));
        // Consumed only after the server accepted the report.
        assertTrue(owned().isEmpty());

        // the same order again: the server refuses the second report, so the purchase is kept, not consumed
        GooglePlayChannel.payAfterLogin(activity, order);
        until(() -> owned().size() == 1);
        // Leaves time for any late consume, so the count below shows the purchase really was kept.
        Thread.sleep(300);
        until(() -> true);
        assertEquals(1, owned().size());
        // A new order for the SKU still owned is refused by billing with ITEM_ALREADY_OWNED.
        GooglePlayChannel.payAfterLogin(activity, placeOrder());
        until(() -> events.list.size() == 2);
        assertEquals("code " + BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, events.list.get(1));

        BillingClient.sell(null);
        GooglePlayChannel.payAfterLogin(activity, placeOrder());
        until(() -> events.list.size() == 3);
        assertEquals("cancel", events.list.get(2));
    }

    @Test
    public void payThroughTheChannel() throws Exception {
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        HashMap<String, Object> params = map("goodsTag", "gold", "goodsName", "gold", "tradeNo", "t1", "clientType", "APP", "type", "googleplay");
        BillingClient.sell(this::sign, "gold");
        Events paid = new Events();
        BaseChannel.pay(activity, params, paid);
        // pay reports twice: state 0 for the created order, then the result JSON with code 0.
        until(() -> paid.list.size() == 2);
        assertEquals("0 order", paid.list.get(0));
        JSONObject result = new JSONObject(paid.list.get(1).substring("result ".length()));
        assertEquals(0, result.getInt("code"));
        assertEquals("paid", server.orders.get(result.getString("orderNo")).get("status").getAsString());

        BillingClient.sell(null);
        Events unpaid = new Events();
        BaseChannel.pay(activity, params, unpaid);
        until(() -> unpaid.list.size() == 2);
        // With nothing on sale the second event is state 1 and its message.
        assertEquals("[0 order, 1 支付取消]", unpaid.list.toString());
    }

    @Test
    public void buyAProduct() throws Exception {
        String key = publicKey(keys);
        BillingClient.sell(this::sign, "gem");
        // Purchases are checked against this key. Success logs "Buy.<sku>.0." and then the
        // consume.
        GooglePlayChannel.InitProduceList(activity, "gem", key);
        until(() -> logs(GooglePlayChannel.TAG).contains("onConsumeFinished (purchases)=>Purchase"));
        assertTrue(logs(GooglePlayChannel.TAG).contains("Buy.gem.0."));

        // signed with another key: not passed on, not consumed
        ShadowLog.clear();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // This gem stays owned, and the onResume below consumes it.
        GooglePlayChannel.InitProduceList(activity, "gem", publicKey(generator.generateKeyPair()));
        until(() -> logs("BillingManager").contains("signature not valid"));
        assertFalse(logs(GooglePlayChannel.TAG).contains("Buy.gem"));

        // unpaid ends in onFailedHandle; onResume then consumes the gem still owned
        GooglePlayChannel.InitProduceList(activity, "star", key);
        until(() -> logs(GooglePlayChannel.TAG).contains("onFailedHandle code = Buy.-1.1.0"));
        assertFalse(logs(GooglePlayChannel.TAG).contains("onConsumeFinished"));
        GooglePlayChannel.onResume(activity);
        until(() -> logs(GooglePlayChannel.TAG).contains("onConsumeFinished (purchases)=>Purchase"));
        ShadowLog.clear();
        GooglePlayChannel.onDestroy(activity);
        assertTrue(logs("BillingManager").contains("Destroying the manager."));
    }

    @Test
    public void billingPayBuysSkuOne() throws Exception {
        // BillingPay.init takes no SKU and buys "1", so that is what is sold.
        BillingClient.sell(this::sign, "1");
        BillingPay.init(activity);
        until(() -> logs(BillingPay.TAG).contains("PurchaseToken->"));
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
    }

    @Test
    public void billingClientManager2Calls() throws Exception {
        // Clearing the static client makes every call below behave as before init and throw
        // IllegalArgumentException.
        java.lang.reflect.Field client = BillingClientManager2.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(null, null);
        // An empty signature is enough here: this purchase only reaches calls that throw.
        Purchase any = new Purchase(purchaseJson("gem", "t0", Purchase.PurchaseState.PURCHASED), "");
        assertThrows(IllegalArgumentException.class, () -> BillingClientManager2.queryPurchases(BillingClient.SkuType.INAPP));
        assertThrows(IllegalArgumentException.class, () -> BillingClientManager2.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, null));
        assertThrows(IllegalArgumentException.class, () -> BillingClientManager2.isFeatureSupported("subscriptions"));
        assertThrows(IllegalArgumentException.class, () -> BillingClientManager2.acknowledgePurchase(any, null));
        assertThrows(IllegalArgumentException.class, () -> BillingClientManager2.consumeAsync(any, null));

        // bought for an order the server does not know: reported, refused, so kept unacknowledged
        Order unknown = new Gson().fromJson("{\"orderNo\":\"none\",\"google_tag\":\"gem\"}", Order.class);
        BillingClient.sell(this::sign, "gem");
        BillingClientManager2.init(activity, Collections.singletonList("gem"), unknown, new Events());
        until(() -> owned().size() == 1);
        Purchase gem = owned().get(0);
        // The server refused the report, so acknowledgement never happened.
        assertFalse(gem.isAcknowledged());
        // The billing client used here supports subscriptions but not priceChangeConfirmation.
        assertTrue(BillingClientManager2.isFeatureSupported("subscriptions"));
        assertFalse(BillingClientManager2.isFeatureSupported("priceChangeConfirmation"));
        List<String> history = new ArrayList<>();
        BillingClientManager2.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (r, records) -> history.add(records.get(0).getSku()));
        until(() -> history.size() == 1);
        assertEquals("gem", history.get(0));

        Events handled = new Events();
        // Called directly, with no server report in between, it acknowledges and reports paid.
        BillingClientManager2.handlePurchase(gem, handled);
        until(() -> handled.list.size() == 1);
        assertEquals("paid", handled.list.get(0));
        Purchase acknowledged = owned().get(0);
        assertTrue(acknowledged.isAcknowledged());

        // consumed and acknowledged only when PURCHASED and not yet acknowledged
        List<String> calls = new ArrayList<>();
        // Same token as the owned gem, but PENDING.
        Purchase pending = new Purchase(purchaseJson("gem", gem.getPurchaseToken(), Purchase.PurchaseState.PENDING), "");
        BillingClientManager2.consumeAsync(acknowledged, (r, t) -> calls.add("consume"));
        BillingClientManager2.consumeAsync(pending, (r, t) -> calls.add("consume"));
        BillingClientManager2.acknowledgePurchase(acknowledged, r -> calls.add("acknowledge"));
        BillingClientManager2.handlePurchase(acknowledged, handled);
        until(() -> true);
        // None of the callbacks ran, no new event arrived, and the gem is still owned.
        assertTrue(calls.isEmpty());
        assertEquals(1, handled.list.size());
        assertEquals(1, owned().size());
    }

    @Test
    public void purchaseSignatureCheck() throws Exception {
        String json = purchaseJson("gem", "t1", Purchase.PurchaseState.PURCHASED);
        String key = publicKey(keys);
        // Valid only with the same key, the unchanged data and the matching signature. An empty
        // key or a malformed signature gives false instead of throwing.
        assertTrue(BillingManager.verifyPurchase(key, json, sign(json)));
        assertFalse(BillingManager.verifyPurchase(key, json.replace("gem", "gold"), sign(json)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        assertFalse(BillingManager.verifyPurchase(publicKey(generator.generateKeyPair()), json, sign(json)));
        assertFalse(BillingManager.verifyPurchase("", json, sign(json)));
        assertFalse(BillingManager.verifyPurchase(key, json, "not a signature"));
    }

    @Test
    public void serverChecksThePurchaseAgainstTheOrder() throws Exception {
        Answer.call(a -> BaseChannel.loginByUnName(new HashMap<>(), a));
        String orderNo = new JSONObject(placeOrder()).getString("orderNo");
        // Expected codes in order: wrong SKU 2003, pending 2003, token unlike the JSON's 2003, a
        // match 0, the same report again 2002, the same token on another order 2004, an unknown
        // order 2001.
        int[] codes = {
                report(orderNo, "t1", purchaseJson("gem", "t1", Purchase.PurchaseState.PURCHASED)),
                report(orderNo, "t1", purchaseJson("gold", "t1", Purchase.PurchaseState.PENDING)),
                report(orderNo, "t2", purchaseJson("gold", "t1", Purchase.PurchaseState.PURCHASED)),
                report(orderNo, "t1", purchaseJson("gold", "t1", Purchase.PurchaseState.PURCHASED)),
                report(orderNo, "t1", purchaseJson("gold", "t1", Purchase.PurchaseState.PURCHASED)),
                report(new JSONObject(placeOrder()).getString("orderNo"), "t1", purchaseJson("gold", "t1", Purchase.PurchaseState.PURCHASED)),
                report("SO-none", "t3", purchaseJson("gold", "t3", Purchase.PurchaseState.PURCHASED))};
        assertEquals("[2003, 2003, 2003, 0, 2002, 2004, 2001]", java.util.Arrays.toString(codes));
        // Once another user is logged in, the first order is unknown to them: 2001.
        Answer.call(a -> BaseChannel.loginbythirdpart(map("type", "googleplay", "openid", "other"), a));
        assertEquals(2001, report(orderNo, "t1", purchaseJson("gold", "t1", Purchase.PurchaseState.PURCHASED)));
    }

    /**
     * Gives 0 when the Answer got a result, otherwise its code. The JSON is signed with the test
     * key.
     */
    private int report(String orderNo, String token, String json) throws InterruptedException {
        Answer a = new Answer();
        BaseChannel.googlepay(map("orderNo", orderNo, "purchasetoken", token, "originaljson", json, "signature", sign(json)), a);
        a.await();
        return a.result != null ? 0 : a.code;
    }
}
