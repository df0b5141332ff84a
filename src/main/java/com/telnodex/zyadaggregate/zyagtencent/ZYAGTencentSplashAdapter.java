/*
 * Shows a Tencent SplashAD in a layout that loadAd makes the host activity's content, finding each
 * view by resource name at runtime. The SDK drives everything through the listener methods:
 * onADPresent reports receipt and hides the placeholder image, onADTick updates the skip text, and
 * onADDismissed reports completion. When no ad comes, the failure report is held back so the
 * splash stays up at least minSplashTimeWhenNoAD milliseconds from the fetch. The main-thread
 * handler posts that delayed report, and unload removes anything still pending.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtoutiao.CountdownView;

public class ZYAGTencentSplashAdapter extends ZYAGAdPlatformSplashAdapter implements SplashADListener {
    /**
     * Minimum time in milliseconds the splash stays up before a load failure is reported.
     */
    private int minSplashTimeWhenNoAD = 3000;
    /**
     * Format for the skip button text; %d is filled with the seconds left.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    private ViewGroup container;
    private CountdownView countdownView;
    private TextView skipView;
    private ImageView splashHolder;
    private SplashAD _splashAD;
    private Handler handler;
    /**
     * Time when the fetch began, used by onNoAD to work out how much of the minimum time has
     * passed.
     */
    private long fetchSplashADTime = 0;

    public ZYAGTencentSplashAdapter() {
        // Bound to the main looper, so the delayed failure report runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadAd() {

        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ZYAGAdPlatformTencent.instance().initSdk(getContainerActivity().getApplication(), getConfig().appId);

        // The layout and views are looked up by name in the host app's package rather than through
        // R constants.
        getContainerActivity().setContentView(getContainerActivity().getResources().getIdentifier("activity_splash_gdt", "layout", getContainerActivity().getPackageName()));
        container = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_container", "id", getContainerActivity().getPackageName()));
        countdownView = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("countdown_view", "id", getContainerActivity().getPackageName()));
        skipView = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("skip_view", "id", getContainerActivity().getPackageName()));
        splashHolder = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_holder", "id", getContainerActivity().getPackageName()));
        // The countdown view is hidden, since the SDK's own skip view is used in this adapter.
        countdownView.setVisibility(View.GONE);
        skipView.setVisibility(View.VISIBLE);
        // Recorded just before the fetch so onNoAD measures elapsed time from this point.
        fetchSplashADTime = System.currentTimeMillis();
        // skipView is handed to the SDK, which uses it as the skip button.
        _splashAD = new SplashAD(getContainerActivity(), skipView, getConfig().zoneId, this, 0);
        _splashAD.fetchAndShowIn(this.container);
    }

    @Override
    public void showAd() {

    }

    @Override
    public void unload() {
        // Removes a pending delayed failure report so it cannot reach the delegate after unload.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public void onADDismissed() {
        getDelegate().onComplete(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onNoAD(final AdError adError) {
        Log.i("ZYAG_GDTSplash", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        /** 如果加载广告失败
         * 则保证开屏至少停留 minSplashTimeWhenNoAD 毫秒后再回调失败
         */
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;
        // Example: failure after 1200 ms gives a 1800 ms delay; after 3500 ms the delay is 0, and
        // at exactly 3000 ms it is also 0.
        long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;
        handler.postDelayed(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                getDelegate().onFailToReceiveAd(ZYAGTencentSplashAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
            }
        }, shouldDelayMills);
    }

    @Override
    public void onADPresent() {
        getDelegate().onReceiveAd(this);
        Log.i("ZYAG_GDTSplash", "SplashADPresent");
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
    }

    @Override
    public void onADClicked() {
        Log.i("ZYAG_GDTSplash", "SplashADClicked");
        getDelegate().onClicked(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("ZYAG_GDTSplash", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds to the nearest second, so 2600 ms left shows 3 and 2400 ms shows 2.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        Log.i("ZYAG_GDTSplash", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {

    }
}
