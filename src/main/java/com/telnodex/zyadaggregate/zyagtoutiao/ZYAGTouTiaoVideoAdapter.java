/*
 * Loads and shows a rewarded video. loadAd checks the config, initializes the SDK, picks vertical
 * or horizontal from the activity orientation, and requests an ad with this adapter as the
 * listener. onRewardVideoAdLoad stores the ad, resets the reward flag and attaches an interaction
 * listener. onRewardVerify records whether a reward was granted, and onAdClose reports onComplete
 * if it was, onSkipped otherwise. showAd plays the stored ad once and drops it, so isAdAvailable
 * is false until the next load.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTouTiaoVideoAdapter extends ZYAGAdPlatformVideoAdapter implements TTAdNative.RewardVideoAdListener {
    private String TAG = "TouTiaoVideo";
	
	/**
	 * Holds the loaded ad until showAd or unload; whether it is set is what isAdAvailable reports.
	 */
	private TTRewardVideoAd mttRewardVideoAd;
	
	@Override
	public void onError(int code, String message) {
	    Log.i(TAG, "onError: " + message);
		getDelegate().onFailToReceiveAd(ZYAGTouTiaoVideoAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, "load error : " + code + ", " + message);
	}

	@Override
	public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
		Log.i(TAG, "rewardVideoAd loaded");
		getDelegate().onReceiveAd(ZYAGTouTiaoVideoAdapter.this);
		mttRewardVideoAd = ad;
		// Reset on each load so that a reward from an earlier ad cannot mark this one complete.
		isrewardVerify = false;
		mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
			@Override
			public void onAdShow() {
			}

			@Override
			public void onAdVideoBarClick() {
			    Log.i(TAG, "rewardVideoAd bar click");
			    getDelegate().onClicked(ZYAGTouTiaoVideoAdapter.this);
			}

			@Override
			public void onAdClose() {
			    Log.i(TAG, "rewardVideoAd close");
			    // The close decides the outcome: onComplete only if onRewardVerify reported true
			    // before closing, onSkipped otherwise.
			    if(isrewardVerify){
			        getDelegate().onComplete(ZYAGTouTiaoVideoAdapter.this);
                }else{
			        getDelegate().onSkipped(ZYAGTouTiaoVideoAdapter.this);
                }
			}

			@Override
			public void onVideoComplete() {
			    Log.i(TAG, "rewardVideoAd complete");
			}

			@Override
			public void onVideoError() {
			    Log.i(TAG, "rewardVideoAd error");
			}

			@Override
			public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
				// The latest verify result wins; a later false overwrites an earlier true.
				isrewardVerify = rewardVerify;
			}

			@Override
			public void onSkippedVideo() {
			}
		});
	}

	private boolean isrewardVerify = false;

	@Override
	public void onRewardVideoCached() {
		Log.i(TAG, "rewardVideoAd video cache");
	}
	
	@Override
	public boolean isAdAvailable() {
		return mttRewardVideoAd != null;
	}

	@Override
	public void showAd() {
		if (mttRewardVideoAd != null) {
			mttRewardVideoAd.showRewardVideoAd(getContainerActivity());
			
			// The reference is dropped right after showing, so each loaded ad is shown at most
			// once and a new loadAd is needed.
			mttRewardVideoAd = null;
		}
	}

	@Override
	public void unload() {
		if (mttRewardVideoAd != null) {
			mttRewardVideoAd = null;
		}
	}

	@Override
	public void loadAd() {
		if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		//初始化SDK
		ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), this.getConfig().appId);

		//创建TTAdNative对象
		TTAdNative mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity().getApplicationContext());

		//创建广告请求参数AdSlot
		int orientation = getContainerActivity().getResources().getConfiguration().orientation;
		// Every orientation other than portrait, including an undefined one, maps to HORIZONTAL;
		// the initial VERTICAL is always overwritten.
		int direction = TTAdConstant.VERTICAL;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			direction = TTAdConstant.VERTICAL;
		}else{
			direction = TTAdConstant.HORIZONTAL;
		}
		// The request asks for a fixed reward of 3 named 金币 with an empty user id, and the same
		// 1080x1920 image size as the splash.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(this.getConfig().zoneId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("金币") //奖励的名称
				.setRewardAmount(3)   //奖励的数量
				.setUserID("")//用户id
				.setMediaExtra("media_extra") //附加参数
				.setOrientation(direction) //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
				.build();
		//请求广告
		mTTAdNative.loadRewardVideoAd(adSlot, ZYAGTouTiaoVideoAdapter.this);
	}
}
