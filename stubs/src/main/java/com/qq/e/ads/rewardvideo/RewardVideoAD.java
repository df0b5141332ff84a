// Stand-in for the Tencent GDT ad SDK's reward video: loads with an expiry time, plays in a plain full-screen dialog.
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    static final long VIDEO_MILLIS = 15000;
    static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long expireTimestamp;
    private boolean shown;

    /**
     * volumeOn is ignored here; the GDT SDK uses it to start the video with sound on or muted.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        final AdError error = GDTADManager.getInstance().checkRequest(context, posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /** elapsedRealtime() after which the loaded ad may no longer be shown. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    /** Plays the video; the viewer may close it early (dismiss the dialog), else it is rewarded and closes at the end. */
    public void showAD() {
        shown = true;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView video = new TextView(context);
        video.setGravity(Gravity.CENTER);
        video.setText("广点通激励视频 " + posId);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick();
            }
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacksAndMessages(null);
                listener.onADClose();
            }
        });
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        // Rewards after the fixed VIDEO_MILLIS of 15 s; in the GDT SDK the length of the real
        // video decides.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", UUID.nameUUIDFromBytes((posId + expireTimestamp).getBytes()).toString());
                listener.onReward(reward);
                listener.onVideoComplete();
                dialog.dismiss();
            }
        }, VIDEO_MILLIS);
    }
}
