/*
 * Shows one splash ad over the container activity, then starts _nextActivityClass and finishes the
 * container. loadAd creates and loads a single adapter; onReceiveAd makes it current and displays
 * it at once, onComplete unloads it and moves on, and onFailToReceiveAd moves on straight away.
 * onPause and onResume share _canJump so a completion arriving while paused is deferred until the
 * activity resumes. setNextActivityClass has to be called before either callback fires, since both
 * launch that class.
 */
package com.telnodex.zyadaggregate;

import android.content.Intent;
import android.view.View;

public class ZYAGAdZoneSplash extends ZYAGAdZone {
	/**
	 * False from onPause until the next onResume or the first deferred onComplete.
	 */
	private boolean _canJump = true;
	private Class _nextActivityClass;

	/**
	 * No visibility or network check here; only a request already in flight blocks a new one.
	 */
	@Override
	protected void loadAd(ZYAGAdPlatformConfig platformConfig) {
		if (_requestingAdapter != null)
			return;

		_platformConfigsSortByPreority.remove(platformConfig);

		// set timer for timeout
		startTimeoutTimer();

		// notify delegate
		if (ZYAdAggregate.instance().delegate != null)
			ZYAdAggregate.instance().delegate.onAdRequest(platformConfig);

		// create adapter
		_requestingAdapter = createAdapter(platformConfig);
		if (_requestingAdapter == null) {
			// platform not supported
			onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
			return;
		}

		// load ad
		_requestingAdapter.loadAd();
	}

	public void setADConfigure(View customADView, int adShowTime) {
		if (_requestingAdapter != null) {
			// Show time is raised to at least 5: 3 becomes 5, 8 stays 8. It reaches the adapter
			// only while a request is in flight.
			if (5 >= adShowTime)
				((ZYAGAdPlatformSplashAdapter)_requestingAdapter).setADConfigure(customADView, 5);
			else
				((ZYAGAdPlatformSplashAdapter)_requestingAdapter).setADConfigure(customADView, adShowTime);
		}
	}


	/**
	 * Empty: the ad is displayed from onReceiveAd instead.
	 */
	@Override
	public void showAd() {
		
	}
	
	@Override
	public boolean isAdAvailable() {
		return false;
	}

	@Override
	public void onReceiveAd(ZYAGAdPlatformAdapter platformAdapter) {
		// ignore old request
		if (platformAdapter != _requestingAdapter)
			return;
		
		stopTimeoutTimer();
		
		// waiting for next
		_requestingAdapter = null;

		// super
		super.onReceiveAd(platformAdapter);

		// set current
		_currentPlatformAdapter = platformAdapter;

		// notify display
		onDisplay(_currentPlatformAdapter);
	}

	@Override
	public void onComplete(ZYAGAdPlatformAdapter platformAdapter) {
		// onResume passes _currentPlatformAdapter, which is null before an ad arrives and after
		// completion.
		if (platformAdapter == null)
			return;

		// ignore fake complete
		if (platformAdapter != _currentPlatformAdapter)
			return;

		// paused in between: skip this jump once
		if (!_canJump) {
			_canJump = true;
			return;
		}
		
		super.onComplete(platformAdapter);
		
		// unload after complete
		if (_currentPlatformAdapter != null)
			_currentPlatformAdapter.unload();
		_currentPlatformAdapter = null;
		
		// start next activity
		Intent intent = new Intent();
		intent.setClass(getContainerActivity(), _nextActivityClass);
		getContainerActivity().startActivity(intent);
		getContainerActivity().finish();
	}


	@Override
	public void onFailToReceiveAd(ZYAGAdPlatformAdapter platformAdapter, ZYAdAggregate.ErrorType errorType, String message) {
		if (platformAdapter != _requestingAdapter)
			return;

		super.onFailToReceiveAd(platformAdapter, errorType, message);
		
		stopTimeoutTimer();

		// release the failed adapter
		if (_requestingAdapter != null) {
			_requestingAdapter.unload();
			_requestingAdapter = null;
		}
		
		// start next direct
		Intent intent = new Intent();
		intent.setClass(getContainerActivity(), _nextActivityClass);
		getContainerActivity().startActivity(intent);
		getContainerActivity().finish();
	}

	@Override
	public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig platformConfig) {
		return super.createAdapter(platformConfig);
	}

	public void onPause() {
		_canJump = false;
		
		if (_currentPlatformAdapter != null)
			((ZYAGAdPlatformSplashAdapter)_currentPlatformAdapter).onPause();
	}
	
	/**
	 * Trace: onPause sets _canJump false; if onComplete arrives meanwhile it resets the flag to
	 * true and returns, so this call sees true and repeats onComplete to jump. With no completion
	 * in between, this call sees false, skips, and re-arms the flag.
	 */
	public void onResume() {
		if (_canJump)
			onComplete(_currentPlatformAdapter);
		
		_canJump = true;
		if (_currentPlatformAdapter != null)
			((ZYAGAdPlatformSplashAdapter)_currentPlatformAdapter).onResume();
	}
	
	
	public void setNextActivityClass(Class nextActivityClass) {
		_nextActivityClass = nextActivityClass;
	}
	
	public Class getNextActivityClass() {
		return _nextActivityClass;
	}
}
