package com.telnodex.zyadaggregate.zyagtencent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodex.zyadaggregate.*;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs the aggregator's platform adapters against local hosts and asserts on the game scripts, log
 * lines and delegate calls they produce.
 */
@RunWith(RobolectricTestRunner.class)
public class ZYAGTencentTest {
    // plays the config, IP lookup and error report hosts
    private final MockWebServer hosts = new MockWebServer();
    /**
     * Log and error lines go into one list, and a copy-on-write list lets messages be added while
     * a test reads it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private Cocos2dxActivity game;

    @Before
    public void setUp() throws Exception {
        // Every request gets an empty 200 answer, whatever its path.
        hosts.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse();
            }
        });
        hosts.start();
        // Plain HTTP requests are routed through the local server, so no request leaves the
        // machine.
        System.setProperty("http.proxyHost", hosts.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(hosts.getPort()));
        // Clearing the singleton makes every test build a fresh aggregator from its own config.
        Field f = ZYAdAggregate.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        ZYAdAggregate.setLogger(new ZYAGLogger() {
            @Override public void log(String m) { log.add(m); }
            @Override public void error(String m) { log.add(m); }
        });
        // Cleared so lastScript and the script assertions see only what this test produced.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        hosts.shutdown();
    }

    /**
     * Platform 9 takes its own appId and every other platform shares one. zoneId may be empty,
     * which makes that platform fail to load.
     */
    private static String p(int id, String zoneId, int priority, int percentage) {
        return String.format("{\"platformId\":%d,\"appId\":\"%s\",\"zoneId\":\"%s\",\"priority\":%d,\"percentage\":%d}",
                id, id == 9 ? "5100001" : "1110000001", zoneId, priority, percentage);
    }

    /**
     * The type is appended to "ZYAGAdZoneType", so callers pass "Video" or "Splash".
     */
    private static String zone(String name, String type, String... platforms) {
        return "{\"zoneName\":\"" + name + "\",\"zoneType\":\"ZYAGAdZoneType" + type + "\",\"platforms\":[" + String.join(",", platforms) + "]}";
    }

    // the game starts the aggregator over a config an earlier refresh saved
    private void start(String... zones) throws Exception {
        ZYAGUtils.setZyKey("brinetro-sudoku-zykey");
        String json = "{\"configVersion\":3,\"zones\":[" + String.join(",", zones) + "]}";
        // The file carries the app version in its name and holds the encrypted JSON, because init
        // reads it as an already saved config.
        Files.write(Paths.get(game.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/ZYAGConfig_" + ZYAGUtils.getVersion(game) + ".dat"),
                ZYAGSecurity.encryptData(json.getBytes("utf-8")));
        ZYAGInitializer.init(game);
        // Runs the tasks init posted at the current time without moving the clock.
        idle(0);
    }

    // runs the main looper's tasks in time order for ms
    private static void idle(long ms) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // Advances to each queued task in turn, so a task that posts the next one, such as a
        // countdown tick, runs at its own time. A next time of 0 means the queue is empty.
        for (long next; (next = l.getNextScheduledTaskTime().toMillis()) != 0 && next <= end; ) {
            // A task may already be due, so the step is never negative.
            l.idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
        }
        // Moves the clock the rest of the way to end even when no task is left.
        l.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /**
     * Throws if the game has received no script yet.
     */
    private static String lastScript() {
        return Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1);
    }

    private static void networkOff(Activity a) {
        // With no active network the ad loads fail, which drives the no-ad paths.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // an adapter of the zone's first platform whose delegate records the names of its calls
    private ZYAGAdPlatformAdapter recorded(String zoneName, List<String> calls) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        // The adapter is built straight from the first platform config, so the zone's percentage
        // choice plays no part.
        ZYAGAdPlatformAdapter adapter = zone.createAdapter(zone.zoneConfig.platformConfigs.get(0));
        // Every delegate call, whatever its arguments, only appends its method name.
        adapter.setDelegate((IZYAGAdPlatformAdapterDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IZYAGAdPlatformAdapterDelegate.class}, (o, m, args) -> calls.add(m.getName())));
        return adapter;
    }

    private ZYAGAdZoneSplash splash(Activity a, View seat, int seconds) {
        ZYAGAdZoneSplash zone = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("开屏");
        zone.setContainerActivity(a);
        zone.setNextActivityClass(Cocos2dxActivity.class);
        zone.loadAd();
        zone.setADConfigure(seat, seconds);
        return zone;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so call this once per activity. It is
     * only read once the activity is finishing.
     */
    private static boolean nextOpened(Activity a) {
        return a.isFinishing() && Cocos2dxActivity.class.getName().equals(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardVideoWatchedCompletesAndClosedEarlySkips() throws Exception {
        start(zone("视频", "Video", p(10, "7010000000000001", 1, 100)));
        assertTrue(ZYAGInitializer.isVideoAvalible("视频"));
        ZYAGInitializer.showVideo("视频");
        // 15 s is long enough for the video to play to its end, and 1 is the watched result.
        idle(15000);
        assertEquals("AbvideoFinish(1)", lastScript());

        assertTrue(ZYAGInitializer.isVideoAvalible("视频"));
        ZYAGInitializer.showVideo("视频");
        idle(5000);
        // Closing the dialog after 5 s ends the video early, and 2 is the skipped result.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        assertEquals("AbvideoFinish(2)", lastScript());

        // one adapter loaded again after a watched video: closing the next one early is a skip
        List<String> calls = new CopyOnWriteArrayList<>();
        ZYAGAdPlatformAdapter video = recorded("视频", calls);
        // Round 0 is watched for 15 s. Round 1 is dismissed after 5 s, below.
        for (int i = 0; i < 2; i++) {
            video.loadAd();
            idle(0);
            video.showAd();
            idle(i == 0 ? 15000 : 5000);
        }
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        assertEquals("[onReceiveAd, onComplete, onReceiveAd, onSkipped]", calls.toString());
    }

    @Test
    public void shownOrExpiredRewardVideoIsDisplayErrorNotShown() throws Exception {
        start(zone("视频", "Video", p(10, "7010000000000001", 1, 100)));
        List<String> calls = new CopyOnWriteArrayList<>();
        // The second wait is 30 × 60 × 1000 − 900 = 1,799,100 ms.
        for (long wait : new long[]{0, 30 * 60 * 1000 - 900}) {
            ZYAGAdPlatformAdapter video = recorded("视频", calls);
            video.loadAd();
            idle(wait);
            video.showAd();
            if (wait == 0) video.showAd();
        }
        // The one onComplete comes from the first adapter's video ending during the long wait.
        // Both second showAd calls, the repeat and the late one, report onDisplayError.
        assertEquals("[onReceiveAd, onDisplayError, onReceiveAd, onComplete, onDisplayError]", calls.toString());
        // Only the first showAd ever opens a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashShowsInGdtLayoutTicksThenOpensNextActivity() throws Exception {
        start(zone("开屏", "Splash", p(10, "7010000000000003", 1, 100)));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        splash(a, null, 5);
        idle(0);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.splash_container)).getChildCount());
        // The holder is hidden once the ad has filled the container.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.splash_holder).getVisibility());
        TextView skip = a.findViewById(R.id.skip_view);
        assertEquals("点击跳过 5", skip.getText().toString());
        // After 2 s of a 5 s countdown the label reads 3. The next activity opens at 5 s.
        idle(2000);
        assertEquals("点击跳过 3", skip.getText().toString());
        assertFalse(a.isFinishing());
        idle(3000);
        assertTrue(nextOpened(a));
    }

    @Test
    public void noSplashAdWaitsMinimumSplashTimeThenOpensNextActivity() throws Exception {
        start(zone("开屏", "Splash", p(10, "7010000000000003", 1, 100)));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        networkOff(a);
        splash(a, null, 5);
        // Without an ad the splash still holds for a minimum time, somewhere between 2000 and 3100
        // ms.
        idle(2000);
        assertFalse(a.isFinishing());
        idle(1100);
        assertTrue(nextOpened(a));
        assertTrue(log.toString(), log.toString().contains("10-开屏：广告错误 LoadSplashADFail, eCode=3001"));
    }

    @Test
    public void nativeExpressSplashCountsDownInPortraitAndIsSkippedInLandscape() throws Exception {
        start(zone("开屏", "Splash", p(15, "7010000000000004", 1, 100)));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        splash(a, null, 6);
        idle(0);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.splash_container)).getChildCount());
        // This platform labels its countdown "6s跳过" and closes at 6 s, not 5.
        assertEquals("6s跳过", ((TextView) a.findViewById(R.id.countdown_view)).getText().toString());
        idle(5000);
        assertFalse(a.isFinishing());
        idle(1000);
        assertTrue(nextOpened(a));

        // The qualifier stays set for the rest of this test, so every activity built after this
        // line is landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        View seat = new View(b);
        splash(b, seat, 6);
        idle(0);
        // In landscape the logo is removed and the caller's seat view goes into custom_seat_view.
        assertNull(b.findViewById(R.id.logo));
        assertSame(b.findViewById(R.id.custom_seat_view), seat.getParent());
        assertEquals(1, ((ViewGroup) b.findViewById(R.id.splash_container)).getChildCount());
        // Clicking the countdown skips at once, without any idle.
        b.findViewById(R.id.countdown_view).performClick();
        assertTrue(nextOpened(b));

        // paused once, then resumed twice: one completion
        List<String> calls = new CopyOnWriteArrayList<>();
        ZYAGAdPlatformSplashAdapter ad = (ZYAGAdPlatformSplashAdapter) recorded("开屏", calls);
        ad.setADConfigure(null, 6);
        ad.loadAd();
        idle(0);
        // A pause followed by two resumes must report onComplete only once.
        ad.onPause();
        ad.onResume();
        ad.onResume();
        assertEquals("[onReceiveAd, onComplete]", calls.toString());
    }

    @Test
    public void nativeExpressSplashWithoutAdOrRenderFailureEndsAtOnce() throws Exception {
        start(zone("开屏", "Splash", p(15, "7010000000000004", 1, 100)));
        Activity noAd = Robolectric.buildActivity(Activity.class).setup().get();
        networkOff(noAd);
        splash(noAd, null, 6);
        idle(0);
        assertTrue(nextOpened(noAd));

        // Only created, never started or resumed, so the ad cannot be shown, and the splash must
        // still hand over at once.
        Activity hidden = Robolectric.buildActivity(Activity.class).create().get();
        splash(hidden, null, 6);
        idle(0);
        assertTrue(nextOpened(hidden));
    }

    @Test
    public void zoneChoosesPlatformByPercentageAndFallsBackOnFailure() throws Exception {
        // 视频 and 横屏视频 test the percentage choice. 甲 and 乙 give the 100% platform an empty zoneId,
        // so the load must fall back to the priority-2 platform.
        start(zone("视频", "Video", p(9, "951000011", 1, 0), p(10, "7010000000000001", 2, 100)),
                zone("横屏视频", "Video", p(9, "951000012", 1, 100), p(10, "7010000000000002", 2, 0)),
                zone("甲", "Video", p(10, "", 1, 100), p(9, "951000013", 2, 0)),
                zone("乙", "Video", p(9, "", 1, 100), p(10, "7010000000000005", 2, 0)));
        // Gives all four zones time to finish their loads and fallbacks.
        idle(1000);
        for (String received : new String[]{"10-视频", "9-横屏视频", "9-甲", "10-乙"}) {
            assertTrue(log.toString(), log.contains(received + "：广告获取成功"));
        }
        // The empty-id error is logged for the failed platform before the fallback succeeds.
        assertTrue(log.contains("10-甲：广告错误 平台id为空"));
        assertTrue(log.contains("9-乙：广告错误 平台id为空"));
        // A 0% platform is never picked, even when it has priority 1.
        assertFalse(log.toString(), log.contains("9-视频：广告获取成功") || log.contains("10-横屏视频：广告获取成功"));
    }
}
