/*
 * Connects the game to the ad aggregate. init registers the platform adapters, sets this class as
 * delegate, initializes the aggregate with the key from resources, hands zones the game Activity
 * and asks for fresh remote config. Static methods let the game check and show zones by name. The
 * delegate callbacks turn video and interstitial results into script calls run through the
 * Cocos2dx bridge. The game Activity kept in a static field is used both to start zones and to
 * choose the thread that scripts run on.
 */
package com.telnodex.zyadaggregate.thirdparty;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.telnodex.zyadaggregate.IZYAdAggregateDelegate;
import com.telnodex.zyadaggregate.ZYAGAdPlatformConfig;
import com.telnodex.zyadaggregate.ZYAGAdZone;
import com.telnodex.zyadaggregate.ZYAGAdZoneBanner;
import com.telnodex.zyadaggregate.ZYAGAdZoneConfig;
import com.telnodex.zyadaggregate.ZYAGGlobalConfig;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformNativeTencent;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformTencent;
import com.telnodex.zyadaggregate.zyagtoutiao.ZYAGAdPlatformNativeTouTiao;
import com.telnodex.zyadaggregate.zyagtoutiao.ZYAGAdPlatformTouTiao;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

// 程序接入聚合广告的入口；作为聚合的delegate把结果告诉游戏：
// AbvideoFinish(1) 视频看完，AbvideoFinish(2) 视频被跳过，AbvideoFinish(6) 没有视频；
// InitializerIsShow(1) 插屏已展示，InitializerIsShow(0) 没有插屏
public class ZYAGInitializer implements IZYAdAggregateDelegate {
    /**
     * Argument values placed into the AbvideoFinish and InitializerIsShow script calls.
     */
    public static final int VIDEO_WATCHED = 1;
    public static final int VIDEO_SKIPPED = 2;
    public static final int VIDEO_NONE = 6;
    public static final int INTERSTITIAL_NONE = 0;
    public static final int INTERSTITIAL_SHOWN = 1;

    /**
     * The single delegate instance handed to the aggregate; its callbacks use only static state.
     */
    private static final ZYAGInitializer _delegate = new ZYAGInitializer();
    /**
     * Set by init; until then startZones does nothing and sendToGame evaluates scripts on the
     * calling thread.
     */
    private static Activity _activity;

    // 注册的广告平台
    private static void registerPlatforms(Activity activity) {
        // Each adapter is registered with the game Activity before the aggregate is initialized.
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformTouTiao.instance(), activity);
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformNativeTouTiao.instance(), activity);
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformTencent.instance(), activity);
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformNativeTencent.instance(), activity);
    }

    // 在游戏Activity的onCreate中调用
    public static void init(Activity activity) {
        _activity = activity;
        // Looks up the string resource zy_key by name; the app must define it, because a missing
        // resource makes getString throw.
        String zyKey = activity.getString(activity.getResources().getIdentifier("zy_key", "string", activity.getPackageName()));

        registerPlatforms(activity);
        // Set before init and before the config refresh so that their callbacks reach this class.
        ZYAdAggregate.instance().delegate = _delegate;
        ZYAdAggregate.instance().init(activity, zyKey);
        // Starts zones from whatever global config the aggregate holds now; zones that arrive with
        // a later refresh are started by onRefreshRemoteConfigSucccess.
        startZones();
        // Requests remote config for every zone type.
        ZYAdAggregate.instance().refreshRemoteConfig(ZYAdAggregate.ZoneType.values());
    }

    // 给新出现的广告位Activity，并让视频、插屏、原生开始加载（横幅在显示时加载，开屏由开屏Activity加载）
    private static void startZones() {
        ZYAGGlobalConfig config = ZYAdAggregate.instance().getGlobalConfig();
        if (config == null || _activity == null) {
            return;
        }
        for (ZYAGAdZoneConfig zoneConfig : config.zoneConfigs.values()) {
            ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneConfig.zoneName);
            // Skips unknown zones, splash zones and zones that already hold an Activity; the
            // Activity check means repeated calls, such as after each config refresh, leave
            // started zones alone.
            if (zone == null || zone.getContainerActivity() != null || zoneConfig.zoneType == ZYAdAggregate.ZoneType.Splash) {
                continue;
            }
            // Layout params are set before the Activity so the banner is placed at the bottom
            // centre when it is later shown.
            if (zone instanceof ZYAGAdZoneBanner) {
                ((ZYAGAdZoneBanner) zone).setBannerViewLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            zone.setContainerActivity(_activity);
            if (!(zone instanceof ZYAGAdZoneBanner)) {
                zone.loadAd();
            }
        }
    }

    /**
     * Works for any zone type; an unknown zone name reads as unavailable.
     */
    public static boolean isVideoAvalible(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        return zone != null && zone.isAdAvailable();
    }

    public static void showVideo(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        if (zone != null && zone.isAdAvailable()) {
            zone.showAd();
        } else {
            // An unavailable or unknown zone answers the game at once with the no-video code 6.
            sendToGame(String.format("AbvideoFinish(%d)", VIDEO_NONE));
        }
    }

    public static boolean isInterstitialAvalible(String zoneName) {
        // Same check as for videos; each zone decides its own availability.
        return isVideoAvalible(zoneName);
    }

    public static void showInterstitial(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        if (zone != null && zone.isAdAvailable()) {
            zone.showAd();
        } else {
            // Reports 0 so the game learns that no interstitial was shown.
            sendToGame(String.format("InitializerIsShow(%d)", INTERSTITIAL_NONE));
        }
    }

    public static void showBanner(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        // Names of unknown zones or non-banner zones are ignored without any report.
        if (zone instanceof ZYAGAdZoneBanner) {
            zone.showAd();
        }
    }

    public static void hideBanner(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        if (zone instanceof ZYAGAdZoneBanner) {
            ((ZYAGAdZoneBanner) zone).hideAd();
        }
    }

    // 在游戏线程执行脚本
    private static void sendToGame(final String func) {
        // Cocos2dx activities run the script on their GL thread; any other case evaluates it
        // directly on the calling thread.
        if (_activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) _activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(func);
                }
            });
        } else {
            Cocos2dxJavascriptJavaBridge.evalString(func);
        }
    }

    private static boolean isVideo(ZYAGAdPlatformConfig config) {
        // Video results are sent only for configs whose zone is of type Video.
        return config != null && config.zoneType == ZYAdAggregate.ZoneType.Video;
    }

    @Override
    public void onRefreshRemoteConfigSucccess() {
        // Gives the Activity to zones that appeared in the new config and starts their loading.
        startZones();
    }

    /**
     * Refresh failures, requests, receipts, load failures and clicks are not passed to the game.
     */
    @Override
    public void onRefreshRemoteConfigFailed(String message) {
    }

    @Override
    public void onAdRequest(ZYAGAdPlatformConfig config) {
    }

    @Override
    public void onAdReceived(ZYAGAdPlatformConfig config) {
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformConfig config, ZYAdAggregate.ErrorType errorType) {
    }

    @Override
    public void onAdDisplay(ZYAGAdPlatformConfig config) {
        // Only interstitial displays are reported, with code 1; other zone types display without a
        // message to the game.
        if (config != null && config.zoneType == ZYAdAggregate.ZoneType.Interstitial) {
            sendToGame(String.format("InitializerIsShow(%d)", INTERSTITIAL_SHOWN));
        }
    }

    @Override
    public void onAdDisplayError(ZYAGAdPlatformConfig config) {
        // A video that fails to display ends the game's wait with code 6, the same code sent when
        // no video is available.
        if (isVideo(config)) {
            sendToGame(String.format("AbvideoFinish(%d)", VIDEO_NONE));
        }
    }

    @Override
    public void onAdClick(ZYAGAdPlatformConfig config) {
    }

    @Override
    public void onAdComplete(ZYAGAdPlatformConfig config) {
        // A finished video reports code 1.
        if (isVideo(config)) {
            sendToGame(String.format("AbvideoFinish(%d)", VIDEO_WATCHED));
        }
    }

    @Override
    public void onAdSkipped(ZYAGAdPlatformConfig config) {
        // A skipped video reports code 2.
        if (isVideo(config)) {
            sendToGame(String.format("AbvideoFinish(%d)", VIDEO_SKIPPED));
        }
    }
}
