// Stand-in for the Tencent GDT ad SDK's native express ad view (a plain view holding the ad's text).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, String posId, int index, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText("广点通原生广告 " + posId + " #" + (index + 1));
        addView(text, new LayoutParams(adSize.width, adSize.height));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    /** Renders once the view sits in a window; a view outside any window fails to render. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToWindow()) {
                    listener.onRenderFail(NativeExpressADView.this);
                    return;
                }
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }
}
