/*
 * Shows a Tencent native express ad as a full-screen splash inside the host activity, with a
 * countdown skip button on top. loadAd checks the config, starts the SDK and asks for one ad sized
 * to the display. The SDK then calls onADLoaded, which inflates a landscape or portrait layout,
 * makes it the activity's content, starts the countdown and only then renders the ad.
 * setADConfigure must run before onADLoaded for its custom view and show time to take effect.
 * Completion goes to the delegate when the countdown ends, the skip button is tapped, rendering
 * fails, or the activity resumes after a pause.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtoutiao.CountdownView;
import com.telnodex.zyadaggregate.zyagtoutiao.ScaleLayout;

import java.util.List;

public class ZYAGTencentNativeExpressSplashAdapter extends ZYAGAdPlatformSplashAdapter implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD nativeExpressAD;
    private View customADView;
    /**
     * Passed to the countdown as its maximum time; stays 0 unless setADConfigure supplies a value.
     */
    private int adShowTime;
    /**
     * Root of the inflated splash layout; null until onADLoaded runs, and read later by the
     * countdown listener, unload and onRenderFail.
     */
    private View view;
    private NativeExpressADView nativeExpressADView;
    /**
     * Set by onPause and read by onResume to tell a return from the background apart from the
     * first resume.
     */
    private boolean _paused = false;

    @Override
    public void loadAd() {

        // Missing or empty app id or zone id is reported as AdZoneIdEmpty, and the method returns
        // before the SDK is started.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ZYAGAdPlatformTencent.instance().initSdk(getContainerActivity().getApplication(), getConfig().appId);

        // 获取屏幕宽高
        Display display = ((WindowManager) getContainerActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width and height of the default display in pixels, so the requested ad covers the whole
        // screen.
        int width = display.getWidth();
        int height = display.getHeight();

        nativeExpressAD = new NativeExpressAD(getContainerActivity(), new ADSize(width, height), getConfig().zoneId, this);
        // Asks for exactly one ad; the result comes back through the listener methods of this
        // adapter.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void showAd() {

    }

    @Override
    public void unload() {
        // view is only set once an ad has loaded, so calling unload earlier does nothing.
        if (view != null) {
            ((CountdownView) view.findViewById(R.id.countdown_view)).timeEnd();
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.e("开屏", "广点通广告加载成功");
        // The delegate hears of the ad before the list is checked, so an empty list still counts
        // as received but nothing is shown.
        getDelegate().onReceiveAd(this);
        if (list == null || list.size() < 1) {
            return;
        }
        // Only the first view is used, matching the single ad requested in loadAd.
        nativeExpressADView = list.get(0);

        //获取屏幕方向
        Configuration conf = getContainerActivity().getResources().getConfiguration();
        int orientation = conf.orientation;

        //横屏
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            view = LayoutInflater.from(getContainerActivity()).inflate(R.layout.activity_splash_gdt_hor, null);
            if (customADView != null) {
                LinearLayout customSeatView = view.findViewById(R.id.custom_seat_view);
                customSeatView.removeView(view.findViewById(R.id.logo));
                customSeatView.addView(customADView);
            }
            ScaleLayout scaleLayout = view.findViewById(R.id.splash_container);
            scaleLayout.addView(nativeExpressADView);
        }
        //竖屏
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            view = LayoutInflater.from(getContainerActivity()).inflate(R.layout.activity_splash_gdt, null);
            LinearLayout splashContainer = view.findViewById(R.id.splash_container);
            splashContainer.addView(nativeExpressADView);
        }

        // Replaces the activity's whole content with the splash layout.
        getContainerActivity().setContentView(view);
        final CountdownView countdownView = view.findViewById(R.id.countdown_view);
        // The countdown runs for adShowTime; when it ends, the splash is hidden and completion is
        // reported.
        countdownView.setMaxTime(adShowTime).setConcatStr("s跳过").setBgStyle(CountdownView.BgStyle.FILL).setBgColor(Color.BLACK).setBgCorner(40)
                .setEndListener(new CountdownView.CountdownEndListener() {
                    @Override
                    public void countdownEnd() {
                        view.setVisibility(View.GONE);
                        getDelegate().onComplete(ZYAGTencentNativeExpressSplashAdapter.this);
                    }
                }).timeStart();
        // Tapping the countdown stops it first, then hides the button and reports completion.
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownView.timeEnd();
                v.setVisibility(View.GONE);
                getDelegate().onComplete(ZYAGTencentNativeExpressSplashAdapter.this);
            }
        });
        // Rendering starts after the countdown is already running; the outcome arrives in
        // onRenderSuccess or onRenderFail.
        nativeExpressADView.render();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        ((CountdownView) view.findViewById(R.id.countdown_view)).timeEnd();
        // A render failure is reported as completion, not as a load failure, so the host moves on
        // past the splash.
        getDelegate().onComplete(this);
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        getDelegate().onClicked(this);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Any no-ad result from the SDK is reported as PlatformAdFailed; the SDK's error detail is
        // not passed on.
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed);
    }

    @Override
    public void onPause() {
        super.onPause();
        _paused = true;
    }

    @Override
    public void onResume() {
        // Coming back after onPause ends the splash by reporting completion.
        if (_paused)
            getDelegate().onComplete(this);
        _paused = false;
        super.onResume();
    }

    @Override
    public void setADConfigure(View customADView, int adShowTime) {

        Log.e("广点通开屏", "广告位View来了");
        // Stored for onADLoaded, which reads both when it builds the layout and the countdown.
        this.customADView = customADView;
        this.adShowTime = adShowTime;
    }
}
