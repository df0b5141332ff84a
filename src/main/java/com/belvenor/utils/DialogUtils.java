/*
 * Shows a titleless dialog built from a layout, full width at the given gravity and closed by an
 * outside tap, after letting the caller bind the inflated view.
 */
package com.belvenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogUtils {
    private static DialogUtils instance;

    /**
     * Lazily created single instance; it keeps no state between calls, so each dialog is
     * independent.
     */
    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutResId, Dialog dialog);
    }

    //弹窗: 布局放在gravity位置, 点击外部关闭
    public void templateTouch(Activity activity, int layoutResId, int gravity, ViewInterface viewInterface) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflating with a null parent drops the root's layout_ attributes; the size comes from
        // setLayout below instead.
        View view = LayoutInflater.from(activity).inflate(layoutResId, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // When getWindow returns null, gravity and width are skipped and the dialog keeps its
        // defaults.
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The caller binds views and can keep the dialog to dismiss it later, all before show; a
        // null viewInterface shows the bare layout.
        if (viewInterface != null) {
            viewInterface.getChildView(view, layoutResId, dialog);
        }
        dialog.show();
    }
}
