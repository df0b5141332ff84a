/*
 * Base for native adapters whose rendered view is placed over the container Activity when shown.
 */
package com.telnodex.zyadaggregate;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// 原生适配器：nativeView 由子类在渲染成功后给出，展示时放在容器Activity底部
public abstract class ZYAGAdPlatformNativeAdapter extends ZYAGAdPlatformAdapter {
    public View nativeView;

    @Override
    public void showAd() {
        if (!isAdAvailable()) {
            return;
        }
        // Adds the view over the container Activity's content at the bottom centre, sized to its
        // content; the Activity must be set first.
        getContainerActivity().addContentView(nativeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public boolean isAdAvailable() {
        // The view must also be unattached, so after showAd this reads false until
        // removeNativeView detaches it, which keeps the same view from being added twice.
        return nativeView != null && nativeView.getParent() == null;
    }

    // 从界面移除
    protected void removeNativeView() {
        if (nativeView != null && nativeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
        }
    }
}
