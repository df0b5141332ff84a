/*
 * Loads and shows a Tencent reward video and tells the delegate whether the user earned the
 * reward. loadAd clears the flags and starts a new load; onADLoad marks the ad as ready and
 * reports receipt. showAd plays the ad only if it is loaded, not yet shown and not about to
 * expire, otherwise it reports a display error. onReward marks the reward, and onADClose then
 * reports completion or a skip.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.Map;

public class ZYAGTencentVideoAdapter extends ZYAGAdPlatformVideoAdapter implements RewardVideoADListener {
    private static final String TAG = "ZYAGTencentVideoAdapter";
    /**
     * Set by onReward and read by onADClose to choose between completion and skip.
     */
    private boolean adReward = false;
    private RewardVideoAD rewardVideoAD;
    /**
     * Set by onADLoad, cleared by loadAd, and returned by isAdAvailable.
     */
    private boolean adLoaded;

    @Override
    public void loadAd() {
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ZYAGAdPlatformTencent.instance().initSdk(getContainerActivity().getApplication(), getConfig().appId);

        // Both flags are reset before each load so state from an earlier ad does not carry over.
        adLoaded = false;
        adReward = false;
        rewardVideoAD = new RewardVideoAD(getContainerActivity(), getConfig().zoneId, this, false);
        rewardVideoAD.loadAD();
    }

    @Override
    public void showAd() {
        // If no ad has loaded, showAd returns without telling the delegate anything.
        if (adLoaded && rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) {
                long delta = 1000;//给广告过期时间留出buffer，以防进入广告后广告已过期
                long videoCurrentTimeMillis = SystemClock.elapsedRealtime();
                // Keeps a 1000 ms margin before expiry, measured on the elapsedRealtime clock:
                // with an expiry of 50000 the ad is shown only while now is below 49000.
                if (videoCurrentTimeMillis < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    getDelegate().onDisplayError(this);
                }
            } else {
                // An ad that has already been shown cannot be played again, so a display error is
                // reported.
                getDelegate().onDisplayError(this);
            }
        }
    }

    @Override
    public boolean isAdAvailable() {
        return adLoaded;
    }

    @Override
    public void unload() {
        if (rewardVideoAD != null) {
            // Only the ad object is dropped; adLoaded keeps its value, but showAd then does
            // nothing because rewardVideoAD is null.
            rewardVideoAD = null;
        }
    }

    @Override
    public void onADLoad() {

        adLoaded = true;
        getDelegate().onReceiveAd(this);
    }

    @Override
    public void onVideoCached() {
        Log.i(TAG, "onVideoCached");

    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        adReward = true;
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick");
        getDelegate().onClicked(this);
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        // Closing without a reward callback counts as a skip.
        if (adReward) {
            getDelegate().onComplete(this);
        } else {
            getDelegate().onSkipped(this);
        }
    }

    @Override
    public void onError(AdError adError) {
        // The error message and the error code are joined with no separator.
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, adError.getErrorMsg() + adError.getErrorCode());
    }
}
