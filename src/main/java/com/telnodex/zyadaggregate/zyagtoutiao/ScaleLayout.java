/*
 * Frame layout that shrinks oversized children after the normal layout pass.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

// 把放不下的子view等比缩小到本布局内并居中
public class ScaleLayout extends FrameLayout {

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs the normal layout first so each child's width and height are known before scaling.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = 1f;
            // Children with no size yet keep a scale of 1.
            if (child.getWidth() > 0 && child.getHeight() > 0) {
                // The scale is the smaller fit ratio capped at 1, so children are never enlarged:
                // a 600x100 child in a 300x200 layout gets min(1, 0.5, 2) = 0.5.
                scale = Math.min(1f, Math.min((float) width / child.getWidth(), (float) height / child.getHeight()));
            }
            // The pivot sits at the child's centre so it shrinks towards its own middle rather
            // than towards its top-left corner.
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
