package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.AdTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;
import com.telnodex.zyadaggregate.zyagtoutiao.CountdownView;
import com.telnodex.zyadaggregate.zyagtoutiao.ScaleLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZYAGAdZonesTest {
    private AdTestHost host;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        AdTestHost.resetAggregate();
        // The bridge's script list is static and survives tests, and the tests assert its exact
        // size.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // The aggregate is reset first, so init builds its zones on a fresh instance.
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ZYAGInitializer.init(game);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView find(Activity activity, String prefix) {
        return find(activity.getWindow().getDecorView(), prefix);
    }

    private void awaitScript(String script) throws InterruptedException {
        await(() -> Cocos2dxJavascriptJavaBridge.scripts.contains(script));
    }

    @Test
    public void rewardedVideoThroughInitializerWatchedSkippedOrNone() throws Exception {
        await(() -> ZYAGInitializer.isVideoAvalible("视频") && ZYAGInitializer.isVideoAvalible("横屏视频"));

        ZYAGInitializer.showVideo("视频");
        assertFalse(ZYAGInitializer.isVideoAvalible("视频"));
        assertNotNull(find(game, "视频广告 951000011"));
        // Fifteen seconds of looper time plays the video to its end; a full play reports 1, a skip
        // 2, and an unknown zone 6.
        idleFor(15);
        awaitScript("AbvideoFinish(1)");
        assertNull(find(game, "视频广告"));

        await(() -> ZYAGInitializer.isVideoAvalible("视频"));
        ZYAGInitializer.showVideo("视频");
        find(game, "跳过").performClick();
        awaitScript("AbvideoFinish(2)");
        assertFalse(Cocos2dxJavascriptJavaBridge.scripts.contains("AbvideoFinish(6)"));

        assertFalse(ZYAGInitializer.isVideoAvalible("没有的视频"));
        ZYAGInitializer.showVideo("没有的视频");
        awaitScript("AbvideoFinish(6)");
        // Exactly one script per showVideo: a second callback for the skip or the missing zone
        // would raise the count.
        assertEquals(3, Cocos2dxJavascriptJavaBridge.scripts.size());

        // one adapter loaded again after a watched video: closing the next one early is a skip
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("视频");
        ZYAGAdPlatformAdapter video = zone.createAdapter(zone.zoneConfig.platformConfigs.get(0));
        video.setDelegate(host.adapterRecorder());
        // The same adapter is loaded twice. The first show runs its full 15 s and completes. The
        // second gets only 5 s before the skip, so a finished play must not carry over.
        for (int i = 0; i < 2; i++) {
            video.loadAd();
            // idleFor(0) runs the posted load answer before showAd.
            idleFor(0);
            video.showAd();
            idleFor(i == 0 ? 15 : 5);
        }
        find(game, "跳过").performClick();
        assertEquals("[onReceiveAd, onComplete, onReceiveAd, onSkipped]", host.events.toString());
    }

    @Test
    public void interstitialShownThenNextLoaded() throws Exception {
        await(() -> ZYAGInitializer.isInterstitialAvalible("插屏"));
        ZYAGInitializer.showInterstitial("插屏");
        awaitScript("InitializerIsShow(1)");
        assertFalse(ZYAGInitializer.isInterstitialAvalible("插屏"));
        find(game, "跳过").performClick();
        await(() -> ZYAGInitializer.isInterstitialAvalible("插屏"));

        ZYAGInitializer.showInterstitial("没有的插屏");
        awaitScript("InitializerIsShow(0)");
        assertEquals(2, Cocos2dxJavascriptJavaBridge.scripts.size());
    }

    @Test
    public void bannerFallsBackRefreshesPausesAndHoldsForManualRefresh() throws Exception {
        ZYAGAdZoneBanner banner = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName("横幅");
        // With an empty zone id, platform 9 fails and the zone falls back to platform 14, next by
        // priority.
        banner.zoneConfig.platformConfigs.get(0).zoneId = ""; // platform 9 fails, 14 is next by priority
        ZYAGInitializer.showBanner("横幅");
        idleFor(1);
        await(() -> find(game, "广告 951000015") != null);
        await(() -> host.count("9-横幅：广告错误 平台id为空") >= 1);
        TextView first = find(game, "广告 951000015");
        // Three levels up is the container whose visibility hideBanner toggles.
        View parent = (View) first.getParent().getParent().getParent();
        assertEquals(View.VISIBLE, parent.getVisibility());

        // One 30 s refresh period puts a new ad view in place and detaches the old one.
        idleFor(30);
        await(() -> find(game, "广告 951000015") != first);
        TextView second = find(game, "广告 951000015");
        assertNull(first.getParent().getParent());

        ZYAGInitializer.hideBanner("横幅");
        assertEquals(View.INVISIBLE, parent.getVisibility());
        // A window visibility round trip while hidden must not restart refreshing, so after 60 s
        // the same view stays.
        parent.dispatchWindowVisibilityChanged(View.GONE); // to the background and back while hidden
        parent.dispatchWindowVisibilityChanged(View.VISIBLE);
        idleFor(60);
        assertSame(second, find(game, "广告 951000015"));

        ZYAGInitializer.showBanner("横幅");
        // With auto refresh off, 30 s change nothing, and manualRefresh replaces the view without
        // idling.
        banner.setAutoRefresh(false);
        idleFor(30);
        assertSame(second, find(game, "广告 951000015"));
        banner.manualRefresh();
        assertNotSame(second, find(game, "广告 951000015"));
    }

    private Activity splash(String zoneJson, int seconds, View custom) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGAdZoneSplash zone = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("开屏");
        zone.zoneConfig = new ZYAGAdZoneConfig();
        zone.zoneConfig.decode(new org.json.JSONObject(zoneJson));
        zone.setContainerActivity(activity);
        zone.setNextActivityClass(Cocos2dxActivity.class);
        zone.loadAd();
        // Zero seconds leaves the platform 9 splash ending after 5 s: not at 4, but at 5.
        zone.setADConfigure(custom, seconds);
        // Runs the posted work so the ad views exist before lookups.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean openedNext(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A splash has ended only when the next activity was started and this one is finishing.
        return next != null && next.getComponent().getClassName().equals(Cocos2dxActivity.class.getName()) && activity.isFinishing();
    }

    @Test
    public void splashCountsDownOrIsSkippedOrFailsThenOpensNext() throws Exception {
        String zone = AdTestHost.zone("开屏", "Splash", AdTestHost.platform(9, "8001", 1, 100));
        Activity a = splash(zone, 0, null);
        assertNotNull(find(a, "开屏广告 8001"));
        idleFor(4);
        assertFalse(openedNext(a));
        idleFor(1);
        assertTrue(openedNext(a));

        a = splash(zone, 0, null);
        find(a, "跳过").performClick();
        assertTrue(openedNext(a));

        // An empty zone id fails the load, and the next activity opens without any waiting.
        a = splash(AdTestHost.zone("开屏", "Splash", AdTestHost.platform(9, "", 1, 100)), 0, null);
        assertTrue(openedNext(a));

        // paused while the ad ends: no jump then, one on resume
        a = splash(zone, 0, null);
        ZYAGAdZoneSplash splash = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("开屏");
        // The countdown ends while paused, but the jump is held until onResume.
        splash.onPause();
        idleFor(5);
        assertFalse(openedNext(a));
        splash.onResume();
        assertTrue(openedNext(a));
    }

    @Test
    public void nativeSplashPortraitAndLandscape() throws Exception {
        String zone = AdTestHost.zone("开屏", "Splash", AdTestHost.platform(14, "8002", 1, 100));
        Activity a = splash(zone, 6, null);
        // The label starts at the requested seconds and drops by one each second.
        CountdownView countdown = (CountdownView) find(a, "6s跳过");
        assertNotNull(find(a, "广告 8002"));
        idleFor(1);
        assertEquals("5s跳过", countdown.getText().toString());
        idleFor(4);
        assertFalse(openedNext(a));
        idleFor(1);
        assertTrue(openedNext(a));

        // In landscape the native ad sits in a ScaleLayout, and the custom view gets a seat of its
        // own.
        RuntimeEnvironment.setQualifiers("+land");
        View custom = new View(game);
        a = splash(zone, 3, custom);
        TextView ad = find(a, "广告 8002");
        assertTrue(ad.getParent().getParent() instanceof ScaleLayout);
        ViewGroup seat = (ViewGroup) custom.getParent();
        assertEquals(1, seat.getChildCount());
        // The label reads 5s here, not the 3 passed in.
        find(a, "5s跳过").performClick();
        assertTrue(openedNext(a));

        // no fill: the splash ends at once
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(openedNext(splash(zone, 6, null)));
    }

    @Test
    public void nativeZoneShowsAndLoadsNextAfterDislike() throws Exception {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("原生");
        await(zone::isAdAvailable);
        zone.showAd();
        TextView ad = find(game, "广告 951000018");
        assertNotNull(ad);
        assertFalse(zone.isAdAvailable());

        find(game, "×").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first dislike item removes the ad view and starts the next load.
        shadowOf(dialog).clickOnItem(0);
        assertNull(ad.getParent().getParent());
        await(zone::isAdAvailable);
    }
}
