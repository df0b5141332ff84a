package com.telnodex.zyadaggregate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

// Plays the config, IP lookup, error report and statistics hosts on a MockWebServer set as the HTTP proxy;
// records the aggregator delegate's calls.
class AdTestHost implements IZYAdAggregateDelegate {
    /**
     * Only this key yields a config at start; any other key leaves getGlobalConfig() null, as the
     * aggregate test shows.
     */
    static final String ZY_KEY = "brinetro-sudoku-zykey";

    final MockWebServer server = new MockWebServer();
    // "path body" of each request, URL-decoded
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * It is volatile because dispatch runs on MockWebServer threads while tests replace the field
     * from the test thread.
     */
    volatile MockResponse configResponse = new MockResponse();
    volatile String city = "北京市";

    AdTestHost() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Through the proxy the request target is the absolute URL, so path holds scheme
                // and host too. Decoding keeps Chinese zone names readable in assertions.
                String path = URLDecoder.decode(r.getRequestLine().split(" ")[1], StandardCharsets.UTF_8);
                requests.add(path + " " + URLDecoder.decode(r.getBody().readUtf8(), StandardCharsets.UTF_8));
                // The match is by substring, checked in this order. Any other host gets a plain
                // code 0 answer.
                if (path.contains("GetPolymerizationInfo")) return configResponse;
                if (path.contains("ipJson.jsp")) return new MockResponse().setBody("{\"city\":\"" + city + "\"}");
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
        // The JVM proxy properties route plain http requests to this server, so the config, lookup
        // and stats hosts are never resolved.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    // the proxy stays set: requests still in flight from timers end on the closed port, not an outside host
    void close() throws IOException {
        server.shutdown();
    }

    static void resetAggregate() throws Exception {
        Field f = ZYAdAggregate.class.getDeclaredField("_instance");
        f.setAccessible(true);
        // Clearing the singleton makes the next instance() build a fresh aggregate, independent of
        // earlier tests.
        f.set(null, null);
        resetLastRefresh();
    }

    static void resetLastRefresh() throws Exception {
        Field f = ZYAdAggregate.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // Zeroing this lets the next refreshRemoteConfig go out at once instead of waiting out the
        // one-second hold.
        f.set(null, 0L);
    }

    void serveConfig(String json) {
        // The key must be set before encrypting: data sealed under another key decrypts to null.
        ZYAGUtils.setZyKey(ZY_KEY);
        configResponse = new MockResponse().setBody(new Buffer().write(
                ZYAGSecurity.encryptData(json.getBytes(StandardCharsets.UTF_8))));
    }

    static String config(int version, int useUmeng, String... zones) {
        return "{\"code\":0,\"configVersion\":" + version + ",\"useUmeng\":" + useUmeng
                + ",\"domainUrl\":\"http://stats.example/\",\"zones\":[" + String.join(",", zones) + "]}";
    }

    static String zone(String name, String type, String... platforms) {
        return "{\"zoneName\":\"" + name + "\",\"zoneType\":\"ZYAGAdZoneType" + type + "\",\"platforms\":["
                + String.join(",", platforms) + "]}";
    }

    static String platform(int id, String zoneId, int priority, int percentage) {
        return "{\"platformId\":" + id + ",\"appId\":\"5100001\",\"zoneId\":\"" + zoneId + "\",\"priority\":"
                + priority + ",\"percentage\":" + percentage + ",\"zonePosId\":" + (priority + 40) + "}";
    }

    long count(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    // idles the main looper until the condition holds (OkHttp and timer answers arrive on other threads first)
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5 s of wall time. The main looper is paused, so posted work runs only on
        // idle().
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }

    // an adapter delegate that records the names of its calls in events
    IZYAGAdPlatformAdapterDelegate adapterRecorder() {
        return (IZYAGAdPlatformAdapterDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IZYAGAdPlatformAdapterDelegate.class}, (o, m, args) -> events.add(m.getName()));
    }

    private void add(String event, ZYAGAdPlatformConfig c) {
        events.add(event + ":" + c.zoneName);
    }

    @Override public void onRefreshRemoteConfigSucccess() { events.add("refreshOk"); }
    @Override public void onRefreshRemoteConfigFailed(String message) { events.add("refreshFailed:" + message); }
    @Override public void onAdRequest(ZYAGAdPlatformConfig c) { add("request", c); }
    @Override public void onAdReceived(ZYAGAdPlatformConfig c) { add("received", c); }
    @Override public void onFailToReceiveAd(ZYAGAdPlatformConfig c, ZYAdAggregate.ErrorType t) { add("fail " + t, c); }
    @Override public void onAdDisplay(ZYAGAdPlatformConfig c) { add("display", c); }
    @Override public void onAdDisplayError(ZYAGAdPlatformConfig c) { add("displayError", c); }
    @Override public void onAdClick(ZYAGAdPlatformConfig c) { add("click", c); }
    @Override public void onAdComplete(ZYAGAdPlatformConfig c) { add("complete", c); }
    @Override public void onAdSkipped(ZYAGAdPlatformConfig c) { add("skipped", c); }
}
