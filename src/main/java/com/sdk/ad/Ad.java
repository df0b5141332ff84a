/*
 * Plays a rewarded video through ZYAGInitializer and reports the outcome through the Handler given
 * to setHandler. init stores the activity whose requested orientation picks the zone name; playAd
 * checks availability, swaps ZYAdAggregate's delegate for a one-shot listener, shows the video,
 * and restores the saved delegate when a video result arrives. Without init the default zone is
 * used; without setHandler results are only logged.
 */
package com.sdk.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;

import com.telnodex.zyadaggregate.IZYAdAggregateDelegate;
import com.telnodex.zyadaggregate.ZYAGAdPlatformConfig;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

// 渠道的广告模块，BaseChannel通过反射调用：经ZYAGInitializer播放激励视频，
// 结果告诉handler：what == 1 看完，what == 0 关闭或没有视频
public class Ad {
    private static final String TAG = "Ad";
    public static final int WATCHED = 1;
    public static final int NOT_WATCHED = 0;

    private static Activity mActivity;
    private static Handler mHandler;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    private static String zoneName() {
        // Only SCREEN_ORIENTATION_SENSOR_LANDSCAPE selects the landscape zone; plain landscape,
        // portrait or a missing activity all use the default zone.
        return mActivity != null && mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ? "横屏视频" : "视频";
    }

    public static boolean isPlay() {
        // Checks the same zone that playAd would use.
        return ZYAGInitializer.isVideoAvalible(zoneName());
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    public static void playAd() {
        String zone = zoneName();
        if (!ZYAGInitializer.isVideoAvalible(zone)) {
            // No video in the zone: the handler hears NOT_WATCHED at once and the delegate is left
            // untouched.
            tell(NOT_WATCHED);
            return;
        }
        // 这次视频的结果由渠道听取，之后交还原来的delegate
        final IZYAdAggregateDelegate game = ZYAdAggregate.instance().delegate;
        // Events not overridden here fall to the methods this subclass inherits from
        // ZYAGInitializer.
        ZYAdAggregate.instance().delegate = new ZYAGInitializer() {
            @Override
            public void onAdComplete(ZYAGAdPlatformConfig config) {
                finish(config, WATCHED);
            }

            @Override
            public void onAdSkipped(ZYAGAdPlatformConfig config) {
                finish(config, NOT_WATCHED);
            }

            @Override
            public void onAdDisplayError(ZYAGAdPlatformConfig config) {
                finish(config, NOT_WATCHED);
            }

            private void finish(ZYAGAdPlatformConfig config, int what) {
                // Events from other zone types, or with no config, are ignored and keep the swap
                // in place, so a banner event meanwhile does not end the video.
                if (config == null || config.zoneType != ZYAdAggregate.ZoneType.Video) {
                    return;
                }
                // The delegate is restored before telling, so code run by the handler already sees
                // the saved delegate back.
                ZYAdAggregate.instance().delegate = game;
                tell(what);
            }
        };
        // Shows the same zone whose availability was checked above.
        ZYAGInitializer.showVideo(zone);
    }

    private static void tell(int what) {
        Log.i(TAG, "playAd result " + what);
        // Without a handler the result is only logged.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
}
