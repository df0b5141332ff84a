package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.AdTestHost.ZY_KEY;
import static com.telnodex.zyadaggregate.AdTestHost.await;
import static com.telnodex.zyadaggregate.AdTestHost.config;
import static com.telnodex.zyadaggregate.AdTestHost.platform;
import static com.telnodex.zyadaggregate.AdTestHost.zone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telnodex.zyadaggregate.ZYAdAggregate.ZoneType;
import com.telnodex.zyadaggregate.zyagtoutiao.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ZYAdAggregateTest {
    private AdTestHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This registers the platforms without init; tests that need a config call start with the
        // key again.
        start(null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Each call resets the singleton, acting as a fresh app start that reads stored config; init
     * runs only when a key is given.
     */
    private ZYAdAggregate start(String zyKey) throws Exception {
        AdTestHost.resetAggregate();
        ZYAdAggregate ag = ZYAdAggregate.instance();
        ag.delegate = host;
        ag.registerPlatform(ZYAGAdPlatformTouTiao.instance(), activity);
        ag.registerPlatform(ZYAGAdPlatformNativeTouTiao.instance(), activity);
        if (zyKey != null) ag.init(activity, zyKey);
        return ag;
    }

    private ZYAGAdZone zoneWith(String name, String json) throws Exception {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(name);
        zone.zoneConfig = new ZYAGAdZoneConfig();
        zone.zoneConfig.decode(new JSONObject(json));
        zone.setContainerActivity(activity);
        return zone;
    }

    @Test
    public void startLoadsSavedConfigElseShippedDefaultAndNoneForWrongKey() throws Exception {
        assertNull(start("wrong key").getGlobalConfig());

        ZYAdAggregate ag = start(ZY_KEY);
        assertEquals(1, ag.getGlobalConfig().configVersion);
        assertTrue(ag.getAdZoneByName("视频") instanceof ZYAGAdZoneVideo);
        assertTrue(ag.getAdZoneByName("横屏视频") instanceof ZYAGAdZoneVideo);
        assertTrue(ag.getAdZoneByName("插屏") instanceof ZYAGAdZoneInterstitial);
        assertTrue(ag.getAdZoneByName("横幅") instanceof ZYAGAdZoneBanner);
        assertTrue(ag.getAdZoneByName("开屏") instanceof ZYAGAdZoneSplash);
        assertTrue(ag.getAdZoneByName("原生") instanceof ZYAGAdZoneNative);

        // a newer remote config is saved and is what the next start loads
        host.serveConfig(config(5, 0, zone("新视频", "Video", platform(9, "7001", 1, 100))));
        ag.refreshRemoteConfig(new ZoneType[]{ZoneType.Video});
        await(() -> host.events.contains("refreshOk"));
        // The fresh instance loads the saved version 5, not the shipped version 1.
        assertEquals(5, start(ZY_KEY).getGlobalConfig().configVersion);
        assertTrue(ZYAdAggregate.instance().getAdZoneByName("新视频") instanceof ZYAGAdZoneVideo);
    }

    @Test
    public void remoteConfigQueryAndOlderVersionOnlyUpdatesSwitches() throws Exception {
        ZYAdAggregate ag = start(ZY_KEY);
        // With the same version as the local config, zones are not replaced, but useUmeng and
        // domainUrl still take the remote values.
        host.serveConfig(config(1, 2, zone("别的", "Video", platform(9, "7001", 1, 100))).replace("stats.example", "other.example"));
        ag.refreshRemoteConfig(new ZoneType[]{ZoneType.Banner, ZoneType.Video});
        await(() -> host.events.contains("refreshOk"));

        String query = host.requests.get(host.requests.size() - 1);
        // The full URL shows because the proxied request line carries the absolute URI.
        assertTrue(query, query.startsWith("http://config.example/ZYConvergeServer/app/v1/gp/GetPolymerizationInfo?z=" + ZY_KEY + "&s="));
        for (String part : new String[]{"&l=", "&d=3&p=5&si=1.0&v=1&dm=", "&cv=1.7.0"}) assertTrue(query, query.contains(part));

        ZYAGGlobalConfig config = ag.getGlobalConfig();
        assertEquals(1, config.configVersion);
        assertEquals(2, config.useUmeng);
        assertEquals("http://other.example/", config.domainUrl);
        assertTrue(config.zoneConfigs.containsKey("视频"));
        assertFalse(config.zoneConfigs.containsKey("别的"));
    }

    @Test
    public void badRemoteAnswersKeepLocalConfigAndTellWhy() throws Exception {
        // Without init there is no device symbol, so failure is reported synchronously with no
        // request.
        start(null).refreshRemoteConfig(new ZoneType[]{ZoneType.Video}); // before init: no device symbol
        assertEquals("[refreshFailed:device symbol is null]", host.events.toString());

        ZYAdAggregate ag = start(ZY_KEY);
        // Cases: a plain unsealed body, a sealed non-JSON body, a sealed nonzero code, and a
        // dropped connection. Each fails with the reason at the same index, and version 1 stays.
        MockResponse[] answers = {
                new MockResponse().setBody("{\"code\":0}"),
                null, null,
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
        String[] payloads = {null, "not json", "{\"code\":3,\"message\":\"denied\"}", null};
        String[] reasons = {"response error : 请检查ZYKey是否正确以及所需必要权限", "response error : ",
                "response error : denied", "response error : "};
        for (int i = 0; i < answers.length; i++) {
            if (payloads[i] != null) host.serveConfig(payloads[i]); else host.configResponse = answers[i];
            // Each attempt must go out at once, not wait on the previous one's hold.
            AdTestHost.resetLastRefresh();
            host.events.clear();
            ag.refreshRemoteConfig(new ZoneType[]{ZoneType.Video});
            await(() -> !host.events.isEmpty());
            assertTrue(host.events.toString(), host.events.get(0).startsWith("refreshFailed:" + reasons[i]));
            assertEquals(1, ag.getGlobalConfig().configVersion);
        }

        // two calls within a second: the second waits and a third is folded into it
        AdTestHost.resetLastRefresh();
        long asked = host.count("GetPolymerizationInfo");
        // Three calls in a row: the first goes now, the second after 1 s, and the third is merged
        // into the second.
        for (int i = 0; i < 3; i++) ag.refreshRemoteConfig(new ZoneType[]{ZoneType.Video});
        await(() -> host.count("GetPolymerizationInfo") == asked + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> host.count("GetPolymerizationInfo") == asked + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Real time lets any stray request on OkHttp threads arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(asked + 2, host.count("GetPolymerizationInfo"));
    }

    @Test
    public void adaptersPerZoneTypeAndLoadFailures() throws Exception {
        ZYAdAggregate ag = start(ZY_KEY);
        // Rows are platforms 9 and 14 and columns follow ZoneType ordinal; null means that
        // platform has no adapter for the type.
        Class[][] expected = {
                {ZYAGTouTiaoBannerAdapter.class, ZYAGTouTiaoVideoInterstitialAdapter.class, ZYAGTouTiaoVideoAdapter.class,
                        ZYAGTouTiaoSplashAdapter.class, ZYAGTouTiaoNativeAdapter.class},
                {ZYAGTouTiaoBannerAdapter.class, null, null, ZYAGTouTiaoNativeSplashAdapter.class, null}};
        int[] ids = {9, 14};
        for (int p = 0; p < 2; p++) {
            for (ZoneType type : ZoneType.values()) {
                ZYAGAdPlatformConfig c = new ZYAGAdPlatformConfig();
                c.platformId = ids[p];
                c.zoneType = type;
                ZYAGAdPlatformAdapter adapter = ag.createPlatformAdapter(c);
                assertEquals(expected[p][type.ordinal()], adapter == null ? null : adapter.getClass());
                if (adapter != null) assertSame(c, adapter.getConfig());
            }
        }

        zoneWith("视频", zone("视频", "Video", platform(77, "7001", 1, 100))).loadAd();
        // An unregistered platform id is reported as null-null.
        await(() -> host.count("null-null：广告错误 聚合未识别此平台配置") == 1);

        // An empty zone id fails at once, before any request event.
        zoneWith("插屏", zone("插屏", "Interstitial", platform(9, "", 1, 100))).loadAd();
        assertTrue(host.events.contains("fail AdZoneIdEmpty:插屏"));
        await(() -> host.count("ei=9-插屏：广告错误 平台id为空") == 1);

        // a platform whose adapter never answers: the zone's timer gives up
        ag.registerPlatform(new SilentPlatform(), activity);
        ZYAGAdZone zone = zoneWith("原生", zone("原生", "Native", platform(99, "7002", 1, 100)));
        zone.timeout = 1;
        zone.loadAd();
        assertTrue(host.events.contains("request:原生"));
        await(() -> host.events.contains("fail TimeOut:原生"));
        await(() -> host.count("99-原生：广告错误 聚合计时器超时") == 1);
    }

    @Test
    public void platformChoiceByPercentageThenPriority() throws Exception {
        ZYAGAdZoneVideo zone = new ZYAGAdZoneVideo();
        zone.zoneConfig = new ZYAGAdZoneConfig();
        zone.zoneConfig.decode(new JSONObject(zone("v", "Video", platform(9, "a", 3, 0), platform(14, "b", 2, 100),
                platform(9, "c", 1, 100).replace("}", ",\"enable\":false}"), platform(9, "d", 4, 0))));
        zone.buildPrioritizedPlatformConfigs();
        // Percentage 0 is never picked and disabled entries are skipped, leaving only b.
        for (int i = 0; i < 50; i++) assertEquals("b", zone.nextPlatformByPercent().zoneId);
        ArrayList<String> order = new ArrayList<>();
        for (ZYAGAdPlatformConfig c : zone._platformConfigsSortByPreority) order.add(c.zoneId);
        // Sorted by ascending priority with the disabled c dropped: 2, 3, 4.
        assertEquals(Arrays.asList("b", "a", "d"), order);
        assertEquals("b", zone.nextPlatformByPriority().zoneId);
    }

    @Test
    public void encryptionRoundTripNeedsTheSameZyKey() {
        byte[] data = "{\"配置\":1}".getBytes();
        ZYAGUtils.setZyKey(ZY_KEY);
        byte[] sealed = ZYAGSecurity.encryptData(data);
        // The sealed bytes after the first 12 are not the plaintext.
        assertFalse(Arrays.equals(data, Arrays.copyOfRange(sealed, 12, 12 + data.length)));
        assertArrayEquals(data, ZYAGSecurity.decryptData(sealed));
        ZYAGUtils.setZyKey("another key");
        assertNull(ZYAGSecurity.decryptData(sealed));
        // Data never sealed also decrypts to null.
        assertNull(ZYAGSecurity.decryptData(data));
    }

    @Test
    public void analyticsSentOnlyWhenUseUmengIs2Or3() throws Exception {
        ZYAdAggregate ag = start(ZY_KEY);
        // At useUmeng 1 the load sends no statistics, so the first one counted comes from the show
        // at 2.
        ag.getGlobalConfig().useUmeng = 1;
        ZYAGAdZone zone = zoneWith("视频", zone("视频", "Video", platform(9, "7001", 1, 100)));
        zone.loadAd();
        await(zone::isAdAvailable);

        ag.getGlobalConfig().useUmeng = 2;
        zone.showAd();
        await(() -> host.count("collectStatisticsInfo") == 1);
        String sent = host.requests.stream().filter(r -> r.contains("collectStatisticsInfo")).findFirst().get();
        assertTrue(sent, sent.startsWith("http://stats.example/ZYConvergeServer/app/v1/gs/collectStatisticsInfo?zn=" + ZY_KEY + "&ud="));
        assertTrue(sent, sent.contains("&dv=3&pt=3&pf=9&st=3&si=1.0&pd=41"));
        Field f = ZYAdAggregate.class.getDeclaredField("_client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(ag);
        // The connection returns to the pool only once the response body is closed.
        await(() -> client.connectionPool().idleConnectionCount() == 1); // the answer is closed, its connection free again

        ag.getGlobalConfig().useUmeng = 3;
        zoneWith("插屏", zone("插屏", "Interstitial", platform(9, "", 1, 100))).loadAd();
        // useUmeng 3 also reports, here the failed load.
        await(() -> host.count("&pt=2&pf=9&st=2&") == 1);
    }

    @Test
    public void bannerWithoutLayoutParamsShowsItsAd() throws Exception {
        start(ZY_KEY);
        ZYAGAdZone banner = zoneWith("横幅", zone("横幅", "Banner", platform(9, "7003", 1, 100)));
        banner.showAd();
        // The adapter is set asynchronously.
        await(() -> banner._currentPlatformAdapter != null);
        assertNotNull(((ZYAGAdPlatformBannerAdapter) banner._currentPlatformAdapter).bannerView.getParent());
    }

    @Test
    public void ipLookupCityDecidesIncludeProvince() throws Exception {
        host.city = "上海市";
        start(ZY_KEY);
        // Shanghai counts without any list, Hangzhou only after setIncludeProvince names it. The
        // sleep gives the lookup answer time to be applied before the false check.
        await(() -> ZYAdAggregate.instance().isIncludeProvince());

        host.city = "杭州市";
        start(null).setIncludeProvince("杭州市,苏州市");
        ZYAdAggregate.instance().init(activity, ZY_KEY);
        await(() -> ZYAdAggregate.instance().isIncludeProvince());

        long asked = host.count("ipJson.jsp");
        start(ZY_KEY);
        await(() -> host.count("ipJson.jsp") == asked + 1);
        Thread.sleep(300);
        assertFalse(ZYAdAggregate.instance().isIncludeProvince());
    }

    public static class SilentPlatform extends ZYAGAdPlatform {
        @Override public int typeId() { return 99; }
        @Override public String typeEnumName() { return "Silent"; }
        @Override public String analyticsName() { return "Silent"; }
        @Override public String sdkVersion() { return "0"; }
        @Override public ArrayList<Class> getAdapterClasses() { return new ArrayList<>(Arrays.asList(SilentAdapter.class)); }
    }

    public static class SilentAdapter extends ZYAGAdPlatformNativeAdapter {
        /**
         * loadAd never calls the delegate, so only the zone's timer ends the request.
         */
        @Override public void loadAd() { }
        @Override public void unload() { }
    }
}
