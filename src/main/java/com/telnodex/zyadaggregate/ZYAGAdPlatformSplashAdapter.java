/*
 * Base class for splash adapters, with empty configuration and resume/pause hooks for subclasses.
 */
package com.telnodex.zyadaggregate;

import android.view.View;

public abstract class ZYAGAdPlatformSplashAdapter extends ZYAGAdPlatformAdapter {

    public void setADConfigure(View customADView, int adShowTime) {

    }
    public void onResume() {

    }

    public void onPause() {

    }
}
