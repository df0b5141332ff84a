/*
 * Shows a splash screen built from a native express ad. loadAd checks the config, initializes the
 * SDK, arms a 2000 ms timeout message and then requests one express ad sized to 6/7 of the screen
 * width. When the ad arrives it gets interaction, dislike and, for download ads, download
 * listeners, and then it is rendered. A successful render lets initAdLayout inflate a layout
 * chosen by orientation, put the ad into it, replace the activity content and start a countdown.
 * The delegate gets onComplete when the countdown ends, the skip is tapped, rendering fails, the
 * timeout fires with no ad, or the activity resumes after a pause.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

public class ZYAGTouTiaoNativeSplashAdapter extends ZYAGAdPlatformSplashAdapter implements WeakHandler.IHandler {
	/**
	 * 广告加载超时时间（毫秒）
	 */
	private static final int AD_TIME_OUT = 2000;
	/**
	 * Message id that loadAd posts with a 2000 ms delay; handleMsg treats it as the load deadline.
	 */
	private static final int MSG_GO_MAIN = 1;
	
	/**
	 * Set only when a non-empty ad list arrives; the timeout handler checks it so that a late
	 * timer does not end a splash that already has an ad.
	 */
	private boolean mHasLoaded;
	/**
	 * Delivers the delayed timeout message back to handleMsg through the IHandler interface this
	 * class implements.
	 */
	private final WeakHandler mHandler = new WeakHandler(this);
	private long startTime = 0;
	
	private TTAdNative mTTAdNative;
	private TTNativeExpressAd mTTAd;
	/**
	 * Makes the downloading log print once per adapter instead of on every progress callback.
	 */
	private boolean mHasShowDownloadActive = false;
	/**
	 * Root of the inflated splash layout; it is set by initAdLayout and stays null until a render
	 * succeeds.
	 */
	private View view;
	/**
	 * Extra view from setADConfigure; in landscape it takes the logo's place inside
	 * custom_seat_view.
	 */
	private View customADView;

	@Override
	public boolean isAdAvailable() {
		return false;
	}

	@Override
	public void showAd() {
	}

	@Override
	public void unload() {
		// unload does nothing before a render succeeds because view is still null; the countdown
		// is ended before the root, cast to ViewGroup, drops its children.
		if(view != null){
			ViewGroup vg = (ViewGroup)view;
			((CountdownView)view.findViewById(R.id.countdown_view)).timeEnd();
			vg.removeAllViews();
		}
	}

	@Override
	public void loadAd() {
		android.util.Log.e("开屏", "加载自定义开屏");
		// A missing or empty appId or zoneId fails at once with AdZoneIdEmpty, before the SDK is
		// touched or the timer is armed, so no timeout follows.
		if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
			android.util.Log.e("开屏", "请求发生错误");
			this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}
		// The SDK is initialized first because createAdNative is called on the instance that get()
		// returns.
		ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), this.getConfig().appId);
		mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity());
		// The timer is armed before the request, so a slow or silent SDK still ends the splash
		// after 2000 ms through handleMsg.
		mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
		
		loadSplashAd();
	}
	
	private void loadSplashAd() {
		// The height is passed as 0, and the width is 6/7 of the screen width in dp; for example,
		// 360 dp gives 360 / 7 * 6 ≈ 308.57 dp.
		float expressHeight = 0;
		float expressWidth = UIUtils.getScreenWidthDp(getContainerActivity());
		android.util.Log.e("开屏广告位id" , this.getConfig().zoneId + "");
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(this.getConfig().zoneId) // 广告位id
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(expressWidth / 7 * 6, expressHeight)
				.build();
		//请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
		mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				android.util.Log.e("开屏", "错误原因：" + message);
				// Cancels the pending timeout so the delegate hears only this failure and not a
				// later onComplete as well.
				mHandler.removeCallbacksAndMessages(null);
				getDelegate().onFailToReceiveAd(ZYAGTouTiaoNativeSplashAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, message);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result returns without touching the timer, so the timeout still ends
				// the splash at 2000 ms.
				if (ads == null || ads.size() == 0) {
					return;
				}
				mHasLoaded = true;
				mHandler.removeCallbacksAndMessages(null);
				// onReceiveAd is reported before rendering; the ad becomes visible only once
				// onRenderSuccess builds the layout.
				getDelegate().onReceiveAd(ZYAGTouTiaoNativeSplashAdapter.this);
				mTTAd = ads.get(0);
				bindAdListener(mTTAd);
				android.util.Log.e("开屏", mTTAd.toString());
				// The render outcome arrives through the listener bound just above, so binding has
				// to come first.
				mTTAd.render();

			}
		});
	}
	
	private void bindAdListener(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				android.util.Log.e("开屏", "广告被点击");
				getDelegate().onClicked(ZYAGTouTiaoNativeSplashAdapter.this);
			}

			@Override
			public void onAdShow(View view, int type) {
				android.util.Log.e("开屏", "广告展示");
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				android.util.Log.e("开屏", "render fail:" + (System.currentTimeMillis() - startTime));
				android.util.Log.e("开屏", msg + " code:" + code);
				// A render failure ends the splash with onComplete rather than a load failure,
				// since onReceiveAd has already been sent.
				getDelegate().onComplete(ZYAGTouTiaoNativeSplashAdapter.this);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				android.util.Log.e("ExpressView","render suc:"+(System.currentTimeMillis() - startTime));
				android.util.Log.e("开屏", "渲染成功"+width +">>>"+height);
				// The rendered view passed in here is what initAdLayout places into the splash
				// container.
				initAdLayout(view);
			}
		});
		//dislike设置
		bindDislike(ad, false);
		// Only download-type ads get a download listener; other ads return after the dislike
		// setup.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
				android.util.Log.e("开屏", "点击开始下载");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
					android.util.Log.e("开屏", "下载中，点击暂停");
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				android.util.Log.e("开屏", "下载暂停，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				android.util.Log.e("开屏", "下载失败，点击重新下载");
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				android.util.Log.e("开屏", "安装完成，点击图片打开");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				android.util.Log.e("开屏", "点击安装");
			}
		});
	}
	
	// dislike监听设置
	private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
		// When true, a DislikeDialog is built from the ad's filter words and skipped if there are
		// none; the only caller passes false, which installs the SDK dislike callback with empty
		// handlers.
		if (customStyle) {
			//使用自定义样式
			List<FilterWord> words = ad.getDislikeInfo().getFilterWords();
			if (words == null || words.isEmpty()) {
				return;
			}
			final DislikeDialog dislikeDialog = new DislikeDialog(getContainerActivity(), words);
			dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
				@Override
				public void onItemClick(FilterWord filterWord) {
					//用户选择不喜欢原因后的回调
				}
			});
			ad.setDislikeDialog(dislikeDialog);
		} else {
			ad.setDislikeCallback(getContainerActivity(), new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onShow() {
				}

				@Override
				public void onSelected(int position, String value) {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onRefuse() {
				}
			});
		}
	}
	
	private void initAdLayout(View ad){
		// The layout is chosen by orientation; only the landscape layout can host customADView.
		int orientation = getContainerActivity().getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			view = LayoutInflater.from(getContainerActivity()).inflate(R.layout.activity_splash_wm_native_hor, null);
			if (customADView != null){
				LinearLayout customSeatView = view.findViewById(R.id.custom_seat_view);
				// The logo is removed so that the custom view takes its place in the seat row.
				customSeatView.removeView(view.findViewById(R.id.logo));
				customSeatView.addView(customADView);
			}

			ScaleLayout splashContainer = view.findViewById(R.id.splash_container);
			splashContainer.addView(ad);
		}
		// 竖屏
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			view = LayoutInflater.from(getContainerActivity()).inflate(R.layout.activity_splash_wm_native, null);
			LinearLayout splashContainer = view.findViewById(R.id.splash_container);
			splashContainer.addView(ad);
		}
		// Replaces the whole activity content with the splash layout instead of overlaying it.
		getContainerActivity().setContentView(view);
		//倒计时结束自动跳过
		final CountdownView countdownView = view.findViewById(R.id.countdown_view);
		// The countdown runs for adShowTime seconds, which stays 0 if setADConfigure was never
		// called; when it ends, the layout is hidden and completion is reported.
		countdownView.setMaxTime(adShowTime)
				.setConcatStr("s跳过")
				.setBgStyle(CountdownView.BgStyle.FILL)
				.setBgColor(Color.BLACK)
				.setBgCorner(40)
				.setEndListener(new CountdownView.CountdownEndListener() {
					@Override
					public void countdownEnd() {
						view.setVisibility(View.GONE);
						getDelegate().onComplete(ZYAGTouTiaoNativeSplashAdapter.this);
					}
				})
				.timeStart();

		//点击倒计时可提前关闭
		countdownView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				countdownView.timeEnd();
				v.setVisibility(View.GONE);
				getDelegate().onComplete(ZYAGTouTiaoNativeSplashAdapter.this);
			}
		});
	}

	/**
	 * 加载超时：广告未加载到则结束开屏
	 */
	@Override
	public void handleMsg(Message msg) {

		switch (msg.what){
			case MSG_GO_MAIN:
				// Only reports completion if no ad arrived; load errors remove this message first,
				// but an empty ad list leaves it pending, so this path closes the splash.
				if (!mHasLoaded) {
					getDelegate().onComplete(ZYAGTouTiaoNativeSplashAdapter.this);
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records that the activity left the foreground while the splash was active.
		_paused = true;
	}

	private boolean _paused = false;

	@Override
	public void onResume() {
		// Resuming after any pause ends the splash; the flag is cleared afterwards so a second
		// resume does not report again.
		if(_paused){
			getDelegate().onComplete(this);
		}
		_paused = false;
		super.onResume();
	}

	@Override
	public void setADConfigure(View customADView, int seconds) {
		android.util.Log.e("头条开屏","广告位View来了567");
		this.customADView = customADView;
		adShowTime = seconds;
	}

	private int adShowTime;

}
