package com.telnodex.zyadaggregate;

import android.view.View;

public abstract class ZYAGAdPlatformSplashAdapter extends ZYAGAdPlatformAdapter {

    public void setADConfigure(View mSkipView, int mSkipTimeLen) {

    }
    public void onResume() {

    }

    public void onPause() {

    }
}
