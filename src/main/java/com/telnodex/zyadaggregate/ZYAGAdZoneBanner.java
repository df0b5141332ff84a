/*
 * Shows banner ads from a priority list of platforms inside a full-size overlay layout added to
 * the container activity, replacing one banner view with the next. A request goes loadAd → adapter
 * → onReceiveAd or onFailToReceiveAd; a received adapter waits in _nextPlatformAdapter until the
 * displayed one reports onComplete, then tranformAdapter swaps the views, unloads the old adapter
 * and starts the next request. _requestingAdapter, _nextPlatformAdapter and
 * _currentPlatformAdapter hold the three stages of that pipeline, and callbacks from an adapter
 * not in the matching slot are ignored. setContainerActivity has to run before loadAd or
 * tranformAdapter, which use the overlay without a null check.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ZYAGAdZoneBanner extends ZYAGAdZone {
	// 父view
	private FrameLayout _bannerParentLayout;
	// bannerview的layoutParams
	private FrameLayout.LayoutParams _bannerViewLayoutParams;
	// 正在Manual等待刷新
	private boolean _waitingManualRefresh;
	// 正在等待接收
	private boolean _waitingReceive;
	// scale of banner view
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	// 是否自动刷新
	private boolean _autoRefresh = true;

	/**
	 * Overlay that ties the refresh cycle to window visibility: the current banner's completion
	 * timer runs only while both the window and this layout are visible, and regaining visibility
	 * with no banner and nothing in flight starts a new load.
	 */
	class ParentView extends FrameLayout {
		public ParentView(Context context) {
			super(context);
		}

		@Override
		protected void onWindowVisibilityChanged(int visibility) {
			super.onWindowVisibilityChanged(visibility);
			if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
				if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView != null)
					((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).resumeCompleteTimer();
				else {
					if (_nextPlatformAdapter == null && _requestingAdapter == null)
						loadAd();
				}
			}
			else {
				if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView != null)
					((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).pauseCompleteTimer();
			}
		}
	}

	/**
	 * 设置bannerlayout
	 * 
	 * @param bannerViewLayoutParams
	 *            view 的layoutParams
	 */
	public void setBannerViewLayoutParams(FrameLayout.LayoutParams bannerViewLayoutParams) {
		_bannerViewLayoutParams = bannerViewLayoutParams;
	}

	/**
	 * 返回当前bannerviewlayout
	 * 
	 * @return 当前banner 的 view 布局参数
	 */
	public FrameLayout.LayoutParams getBannerViewLayoutParams() {
		return _bannerViewLayoutParams;
	}

	/**
	 * 设置Container
	 * 
	 * @param activity
	 *            activity
	 */
	@Override
	public void setContainerActivity(Activity activity) {
		super.setContainerActivity(activity);

		// Created only once, so a later call with another activity keeps the overlay in the first
		// activity.
		if (_bannerParentLayout == null) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			_bannerParentLayout = new ParentView(activity);
			// Starts invisible, so loadAd returns early until showAd makes it visible.
			_bannerParentLayout.setVisibility(View.INVISIBLE);

			activity.addContentView(_bannerParentLayout, param);
		}
	}

	/**
	 * Each gate below returns without changing state: hidden overlay, null config, no network, or
	 * a request already in flight. The config is removed from the priority list only after those
	 * gates, so a skipped config stays available for a later attempt.
	 */
	@Override
	protected void loadAd(ZYAGAdPlatformConfig platformConfig) {
		// 当前管理器是隐藏的，不用刷新 manager is hidden, cancel refreshing
		if (_bannerParentLayout.getVisibility() != View.VISIBLE) {
			return;
		}

		if (platformConfig == null) {
			return;
		}

		// 网络不可达
		boolean reachable = networkReachable();
		if (!reachable) {
			return;
		}

		// 如果当前已经有平台正在请求
		if (_requestingAdapter != null) {
			return;
		}
		_platformConfigsSortByPreority.remove(platformConfig);

		// 如果当前有广告正在展示且当前尝试拉取的广告平台与正在展示的相同，且非停止刷新平台，即不需要请求下一条广告
		// (that platform already runs its own auto refresh cycle)
		if (_currentPlatformAdapter == null || platformConfig.platformId != _currentPlatformAdapter.getConfig().platformId
				|| ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).autoRefreshStoppable()) {
			// The timeout cuts off a platform that never calls back; onReceiveAd and
			// onFailToReceiveAd stop it.
			startTimeoutTimer();

			// 激活回调
			if (ZYAdAggregate.instance().delegate != null)
				ZYAdAggregate.instance().delegate.onAdRequest(platformConfig);

			// 创建该广告的adapter
			_requestingAdapter = createAdapter(platformConfig);

			// 平台错误，不支持
			if (_requestingAdapter == null) {
				onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
				return;
			}
			_requestingAdapter.loadAd();
		} else
			_nextPlatformAdapter = _currentPlatformAdapter;
	}

	/**
	 * 显示该管理器对应的广告
	 */
	@Override
	public void showAd() {
		// Returns if already visible, so repeated calls don't start extra loads.
		if (_bannerParentLayout == null || _bannerParentLayout.getVisibility() == View.VISIBLE)
			return;
		_bannerParentLayout.setVisibility(View.VISIBLE);

		if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView != null)
			((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).resumeCompleteTimer();

		// 如果当前没有在请求，则重新开始加载广告的过程 restart
		if (_requestingAdapter == null && _nextPlatformAdapter == null)
			loadAd();
	}

	/**
	 * 隐藏该平台对应的广告
	 */
	public void hideAd() {
		// Pausing the completion timer keeps a hidden banner from counting down its display time.
		if (_bannerParentLayout == null || _bannerParentLayout.getVisibility() == View.INVISIBLE)
			return;
		_bannerParentLayout.setVisibility(View.INVISIBLE);

		if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView != null)
			((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).pauseCompleteTimer();
	}
	
	public void setBannerScaleX(float scale) {
		scaleX = scale;
	}
	
	public void setBannerScaleY(float scale) {
		scaleY = scale;
	}

	/**
	 * 释放所有资源
	 */
	@Override
	public void unload() {
		// 既然是banner,那无论如何都现将view删除
		// 避免以后创建重复adapter,但是当前管理器中有并显示的问题
		if (_currentPlatformAdapter != null) {
			// The view is removed from whatever parent holds it, not only the overlay, before the
			// base unload releases adapters.
			View deletingView = ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView;
			if (deletingView != null && deletingView.getParent() != null && deletingView.getParent() instanceof ViewGroup)
				((ViewGroup)deletingView.getParent()).removeView(deletingView);
		}
		super.unload();
	}

	/*
	 * 直接变换配置，不删除之前的配置，替换ｖｉｅｗ, duty for updating views and releasing
	 * unnecessary platform adapter
	 */
	private void tranformAdapter() {

		// A null next means nothing is ready to show. When next equals current (same platform that
		// refreshes on its own), the view stays in place and only onDisplay, the state reset and
		// the next load run.
		if (_nextPlatformAdapter == null)
			return;
		// we get an ad in time
		onDisplay(_nextPlatformAdapter);

		// update new view to container and release old ad
		if (_nextPlatformAdapter != _currentPlatformAdapter) {
			// release old view
			if (_currentPlatformAdapter != null) {
				_bannerParentLayout.removeView(((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView);

			}

			// Scale factors are applied only together with the stored layout params; without them
			// the view is added with FrameLayout defaults and no scale.
			if (_bannerViewLayoutParams != null) {
				((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).bannerView.setScaleX(scaleX);
				((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).bannerView.setScaleY(scaleY);
				_bannerParentLayout.addView(((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).bannerView, _bannerViewLayoutParams);
			} else
				_bannerParentLayout.addView(((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).bannerView);

			// Only platforms whose refresh can be stopped run the completion timer that drives
			// onComplete; if the overlay is hidden the timer is paused at once and later resumed
			// by showAd or the window-visibility callback.
			if (((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).autoRefreshStoppable()) {
				((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).startCompleteTimer();
				
				if (_bannerParentLayout.getVisibility() != View.VISIBLE)
					((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).pauseCompleteTimer();
			}

			// release older ad
			if (_currentPlatformAdapter != null)
				_currentPlatformAdapter.unload();
		}

		// reset state
		_currentPlatformAdapter = _nextPlatformAdapter;
		// Clearing next before loadAd lets the following request fill that slot again.
		_nextPlatformAdapter = null;

		// 重新开始加载广告的过程 restart
		loadAd();
	}

	/*
	 * 某个adapter的广告展示完毕
	 */
	@Override
	public void onComplete(ZYAGAdPlatformAdapter platformAdapter) {
		// Completions from adapters other than the displayed one are stale and ignored.
		if (platformAdapter != _currentPlatformAdapter)
			return;

		super.onComplete(platformAdapter);

		// 如果存在广告，则刷新加载
		if (_nextPlatformAdapter != null) {
			// With auto refresh off the ready ad is held until manualRefresh; with no ad ready
			// yet, onReceiveAd does the swap when it arrives.
			if (_autoRefresh)
				tranformAdapter();
			else
				_waitingManualRefresh = true;
		}
		else
			_waitingReceive = true;
	}

	/*
	 * 拉取某个平台的广告失败
	 */
	@Override
	public void onFailToReceiveAd(ZYAGAdPlatformAdapter platformAdapter, ZYAdAggregate.ErrorType errorType, String message) {
		// A null platformAdapter passes this check only while no request is in flight, as after
		// createAdapter returned null.
		if (platformAdapter != _requestingAdapter)
			return;

		// 停止计时器
		stopTimeoutTimer();
		super.onFailToReceiveAd(platformAdapter, errorType, message);

		// 删除请求中的平台adapter
		if (_requestingAdapter != null) {
			_requestingAdapter.unload();
			_requestingAdapter = null;
		}

		// 那就再尝试重新加载，某次成功则加载新的，把之前旧view释放
		final Handler handler = new Handler();
		// The retry is posted 100 ms later on this thread's Looper rather than run inline, so this
		// failure callback finishes before the next request starts.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadAdAgainByPriority();
			}
		}, 100);
	}

	/*
	 * 平台广告adapter成功拉取到广告
	 */
	@Override
	public void onReceiveAd(ZYAGAdPlatformAdapter platformAdapter) {
		if (platformAdapter != _requestingAdapter)
			return;

		stopTimeoutTimer();
		
		// The request slot is cleared so loadAd can start another request, while the ad waits in
		// next until a swap.
		_nextPlatformAdapter = platformAdapter;
		_requestingAdapter = null; // 不需要新建了，释放

		super.onReceiveAd(platformAdapter);

		// 当前无广告显示，则直接显示
		if (_currentPlatformAdapter == null)
			tranformAdapter();
		// 当前有广告显示，但是正在等待重新拉取，直接刷新
		else if (_waitingReceive) {
			_waitingReceive = false;

			if (_autoRefresh)
				tranformAdapter();
			else
				_waitingManualRefresh = true;
		}
	}

	/*
	 * 创建某个平台的广告adapter
	 */
	@Override
	public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig platformConfig) {
		ZYAGAdPlatformAdapter adapter = super.createAdapter(platformConfig);

		// A null adapter passes the cast unchanged; any non-banner adapter from the base factory
		// throws ClassCastException here.
		return (ZYAGAdPlatformBannerAdapter)adapter;
	}

	@Override
	public boolean isAdAvailable() {
		return false;
	}

	/**
	 * 设置是否自动刷新广告 If set false, it will pause refreshing for auto-refresh-stoppable
	 * platform only. Set true to enable refreshing after pausing. Set true will
	 * invoke manualRefresh(), be sure.
	 * 
	 * @param autoRefresh
	 *            是否自动刷新
	 * @return void
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		// manualRefresh runs before the flag changes because it returns early when _autoRefresh is
		// true; switching false to true thus shows a held ad immediately.
		if (!_autoRefresh && autoRefresh)
			manualRefresh();

		_autoRefresh = autoRefresh;
	}

	/**
	 * 返回是否正在自动刷新广告
	 * 
	 * @return 是否自动刷新
	 */
	public boolean getAutoRefresh() {
		return _autoRefresh;
	}

	/**
	 * 手动进行广告刷新,对于不可暂停自动刷新的平台广告，此函数无效
	 */
	public void manualRefresh() {
		if (_autoRefresh)
			return;

		// Acts only on an ad held back by onComplete or onReceiveAd while auto refresh was off.
		if (_waitingManualRefresh && _nextPlatformAdapter != null) {
			_waitingManualRefresh = false;
			tranformAdapter();
		}
	}
}
