/*
 * Shows the SDK's own splash ad inside a container laid over the current activity content. loadAd
 * checks the config, adds the activity_splash_wm layout found by resource name, initializes the
 * SDK, arms a 2000 ms timeout and requests a 1080x1920 splash with the same timeout passed to the
 * SDK. The adapter itself serves as load listener, interaction listener and handler. Each SDK load
 * outcome sets mHasLoaded and clears the timer; skip, time-over, SDK timeout or resuming after a
 * pause report onComplete.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTouTiaoSplashAdapter extends ZYAGAdPlatformSplashAdapter implements TTAdNative.SplashAdListener, WeakHandler.IHandler, TTSplashAd.AdInteractionListener {
	private static final String TAG = "ZYAG_WMSplash";
	/**
	 * 广告加载超时时间（毫秒）
	 */
	private static final int AD_TIME_OUT = 2000;
	private static final int MSG_GO_MAIN = 1;
	/**
	 * Looked up by id after the overlay is added; it is null until loadAd passes validation, which
	 * is why unload checks it.
	 */
	private FrameLayout mSplashContainer;
	private boolean mHasLoaded;
	private final WeakHandler mHandler = new WeakHandler(this);
	private TTAdNative mTTAdNative;

	@Override
	public boolean isAdAvailable() {
		return false;
	}

	@Override
	public void showAd() {
		
	}

	@Override
	public void unload() {
		if (mSplashContainer != null)
			mSplashContainer.removeAllViews();
	}

	@Override
	public void loadAd() {
		if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		final ViewGroup.LayoutParams pams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The layout and the container id are resolved by name at runtime with getIdentifier, so
		// they have to exist in the host app's resources under those names; addContentView adds
		// over the current content instead of replacing it.
		View view = LayoutInflater.from(getContainerActivity()).inflate(getContainerActivity().getResources().getIdentifier("activity_splash_wm", "layout", getContainerActivity().getPackageName()), null);
		getContainerActivity().addContentView(view, pams);

		mSplashContainer = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_container_wm", "id", getContainerActivity().getPackageName()));
		ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), this.getConfig().appId);
		mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity());
		// This 2000 ms deadline runs alongside the SDK's own timeout argument; each SDK callback
		// removes the message, so only the first of them ends the splash.
		mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);



		loadSplashAd();

	}
	
	private void loadSplashAd() {
		AdSlot adSlot = new AdSlot.Builder().setCodeId(this.getConfig().zoneId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
		mTTAdNative.loadSplashAd(adSlot, this, AD_TIME_OUT);
	}
	
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what){
			case MSG_GO_MAIN:
				if (!mHasLoaded) {
					getDelegate().onComplete(ZYAGTouTiaoSplashAdapter.this);
				}
				break;
		}
		
	}

	@Override
	public void onError(int code, String message) {
		// Each SDK outcome sets mHasLoaded and removes the timeout, so handleMsg cannot report a
		// second result.
		mHasLoaded = true;
		mHandler.removeCallbacksAndMessages(null);
		getDelegate().onFailToReceiveAd(ZYAGTouTiaoSplashAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, message);
	}

	@Override
	public void onTimeout() {
		mHasLoaded = true;
		mHandler.removeCallbacksAndMessages(null);
		// An SDK-side timeout is treated as a normal end of the splash, not as a failure.
		getDelegate().onComplete(ZYAGTouTiaoSplashAdapter.this);
	}

	@Override
	public void onSplashAdLoad(TTSplashAd ad) {
		mHasLoaded = true;
		mHandler.removeCallbacksAndMessages(null);
		if (ad == null) {
			return;
		}
		//获取SplashView
		View view = ad.getSplashView();
		// The container is cleared before adding, so it holds exactly one splash view.
		mSplashContainer.removeAllViews();
		//把SplashView添加到容器中
		mSplashContainer.addView(view);

		//设置SplashView的交互监听器
		ad.setSplashInteractionListener(this);

		// The delegate hears onReceiveAd only after the view is in place and the interaction
		// listener is attached.
		getDelegate().onReceiveAd(ZYAGTouTiaoSplashAdapter.this);
	}

	@Override
	public void onResume() {
		// Returning after any pause ends the splash; the flag is then cleared so later resumes do
		// nothing.
		if(_paused){
			getDelegate().onComplete(this);
		}
		_paused = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		_paused = true;
	}

	private boolean _paused = false;

	@Override
	public void onAdClicked(View view, int type) {
		Log.d(TAG, "onAdClicked");
		getDelegate().onClicked(this);
	}

	@Override
	public void onAdShow(View view, int type) {
		Log.d(TAG, "onAdShow");
	}

	@Override
	public void onAdSkip() {
		Log.d(TAG, "onAdSkip");
		// Both a skip and the end of the display time finish the splash through onComplete.
		getDelegate().onComplete(ZYAGTouTiaoSplashAdapter.this);
	}

	@Override
	public void onAdTimeOver() {
		Log.d(TAG, "onAdTimeOver");
		getDelegate().onComplete(ZYAGTouTiaoSplashAdapter.this);
	}
}
