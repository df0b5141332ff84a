package com.telnodex.zyadaggregate;

import android.os.Handler;

// 视频广告位：加载一条备用，按需展示，展示完成或跳过后加载下一条
public class ZYAGAdZoneVideo extends ZYAGAdZone {

	/**
	 * At most one request is in flight and at most one ad is held in reserve. A second call while
	 * either exists does nothing.
	 */
	@Override
	protected void loadAd(ZYAGAdPlatformConfig platformConfig) {
		if (platformConfig == null)
			return;

		// 正在请求或已有备用广告
		if (_requestingAdapter != null || _nextPlatformAdapter != null)
			return;

		// The platform is taken off the priority list before the request, so a later retry by
		// priority does not pick it again from this list.
		_platformConfigsSortByPreority.remove(platformConfig);

		startTimeoutTimer();

		if (ZYAdAggregate.instance().delegate != null)
			ZYAdAggregate.instance().delegate.onAdRequest(platformConfig);

		_requestingAdapter = createAdapter(platformConfig);
		if (_requestingAdapter == null) {
			onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
			return;
		}

		_requestingAdapter.loadAd();
	}

	@Override
	public boolean isAdAvailable() {
		return _nextPlatformAdapter != null && _nextPlatformAdapter.isAdAvailable();
	}

	@Override
	public void showAd() {
		if (!isAdAvailable())
			return;

		// The ad moves from reserve to current before it is shown. Its completion callbacks then
		// match _currentPlatformAdapter, and the now-empty reserve lets loadNext request a
		// replacement.
		_currentPlatformAdapter = _nextPlatformAdapter;
		_nextPlatformAdapter = null;

		onDisplay(_currentPlatformAdapter);
		_currentPlatformAdapter.showAd();
	}

	@Override
	public void onReceiveAd(ZYAGAdPlatformAdapter platformAdapter) {
		// Callbacks from an adapter that is no longer the one requesting are ignored.
		if (platformAdapter != _requestingAdapter)
			return;

		stopTimeoutTimer();

		// The reserve is filled and the request slot cleared before super runs, so isAdAvailable
		// already holds during super's work.
		_nextPlatformAdapter = platformAdapter;
		_requestingAdapter = null;

		super.onReceiveAd(platformAdapter);
	}

	@Override
	public void onComplete(ZYAGAdPlatformAdapter platformAdapter) {
		// Only the ad being shown may end its display and trigger the next load.
		if (platformAdapter != _currentPlatformAdapter)
			return;

		super.onComplete(platformAdapter);
		loadNext();
	}

	@Override
	public void onSkipped(ZYAGAdPlatformAdapter platformAdapter) {
		if (platformAdapter != _currentPlatformAdapter)
			return;

		super.onSkipped(platformAdapter);
		loadNext();
	}

	@Override
	public void onDisplayError(ZYAGAdPlatformAdapter platformAdapter) {
		if (platformAdapter != _currentPlatformAdapter)
			return;

		super.onDisplayError(platformAdapter);
		loadNext();
	}

	/**
	 * Only the current request's failure counts. Its adapter is unloaded, and the next platform is
	 * tried 100 ms later on the looper of the calling thread.
	 */
	@Override
	public void onFailToReceiveAd(ZYAGAdPlatformAdapter platformAdapter, ZYAdAggregate.ErrorType errorType, String message) {
		if (platformAdapter != _requestingAdapter)
			return;

		stopTimeoutTimer();
		super.onFailToReceiveAd(platformAdapter, errorType, message);

		if (_requestingAdapter != null) {
			_requestingAdapter.unload();
			_requestingAdapter = null;
		}

		// 按优先级尝试下一个平台
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAdAgainByPriority();
			}
		}, 100);
	}

	// 释放已展示的广告，加载下一条
	private void loadNext() {
		// Unloads the ad that was shown, then asks for the next one through loadAd.
		if (_currentPlatformAdapter != null)
			_currentPlatformAdapter.unload();
		_currentPlatformAdapter = null;

		loadAd();
	}
}
