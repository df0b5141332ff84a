// Stand-in for the TouTiao/Pangle SDK's express ad: a plain view with the slot's code id and a close button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

class ExpressAd implements TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final int index;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FilterWord> filterWords = Arrays.asList(
            new FilterWord("1", "不感兴趣"), new FilterWord("2", "看过了"), new FilterWord("3", "内容质量差"));

    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialogAbstract dislikeDialog;
    private FrameLayout view;
    private boolean destroyed;

    ExpressAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
    }

    @Override
    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (slot.expressWidth < 0 || slot.expressHeight < 0) {
                    listener.onRenderFail(null, "invalid express size", 107);
                    return;
                }
                view = buildView();
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    private FrameLayout buildView() {
        final FrameLayout layout = new FrameLayout(context);
        TextView content = new TextView(context);
        content.setText("广告 " + slot.codeId + " #" + index);
        layout.addView(content);
        TextView close = new TextView(context);
        close.setText("×");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDislike();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(layout, getInteractionType());
                }
            }
        });
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdShow(layout, getInteractionType());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return layout;
    }

    private void showDislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislikeCallback == null || dislikeActivity == null) {
            return;
        }
        final String[] names = new String[filterWords.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = filterWords.get(i).getName();
        }
        dislikeCallback.onShow();
        new AlertDialog.Builder(dislikeActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dislikeCallback.onSelected(which, names[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dislikeCallback.onCancel();
                    }
                })
                .show();
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    @Override
    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(filterWords);
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public String toString() {
        return "ExpressAd{" + slot.codeId + " #" + index + "}";
    }
}
