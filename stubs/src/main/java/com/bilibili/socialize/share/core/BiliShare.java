// Stand-in for BiliShare: hands WeChat shares to the WeChat SDK and other shares to Android's share Intent.
package com.bilibili.socialize.share.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamMinProgramImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamText;
import com.bilibili.socialize.share.download.IImageDownloader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class BiliShare {
    private static final String TAG = "BiliShare";
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILED = 202;
    private static BiliShare global;
    private BiliShareConfiguration configuration;

    public static synchronized BiliShare global() {
        if (global == null) {
            global = new BiliShare();
        }
        return global;
    }

    public void config(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public void share(final Activity activity, final SocializeMedia type, final BaseShareParam param,
                      final SocializeListeners.ShareListenerAdapter listener) {
        listener.onStart(type);
        if (param == null) {
            listener.onComplete(type, CODE_FAILED, new IllegalArgumentException("nothing to share"));
            return;
        }
        final ShareImage image = param.image();
        IImageDownloader downloader = configuration == null ? null : configuration.imageDownloader;
        if (image != null && image.isNetImage() && downloader != null) {
            downloader.download(activity, image.getNetImageUrl(), configuration.imageCacheDir().getAbsolutePath(),
                    new IImageDownloader.OnImageDownloadListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            image.setLocalFile(new File(filePath));
                            dispatch(activity, type, param, listener);
                        }

                        @Override
                        public void onFailed(String url) {
                            listener.onComplete(type, CODE_FAILED, new Exception("image download failed: " + url));
                        }
                    });
        } else {
            dispatch(activity, type, param, listener);
        }
    }

    private void dispatch(Activity activity, SocializeMedia type, BaseShareParam param,
                          SocializeListeners.ShareListenerAdapter listener) {
        try {
            if (type == SocializeMedia.GENERIC) {
                shareBySystem(activity, param);
                listener.onComplete(type, CODE_SUCCESS, null);
                return;
            }
            if (type == null) {
                listener.onComplete(null, CODE_FAILED, new IllegalArgumentException("no share media"));
                return;
            }
            String appId = configuration == null ? null : configuration.weixinAppId;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
            boolean sent = api.registerApp(appId);
            if (type == SocializeMedia.WEIXIN || type == SocializeMedia.WEIXIN_WEIXIN_MONMENT) {
                sent = sent && api.sendReq(new WxShareReq(param, 0));
            }
            if (type == SocializeMedia.WEIXIN_MONMENT || type == SocializeMedia.WEIXIN_WEIXIN_MONMENT) {
                sent = sent && api.sendReq(new WxShareReq(param, 1));
            }
            if (sent) {
                listener.onComplete(type, CODE_SUCCESS, null);
            } else {
                listener.onComplete(type, CODE_FAILED, new Exception("WeChat share not sent"));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "share failed", e);
            listener.onComplete(type, CODE_FAILED, e);
        }
    }

    private static void shareBySystem(Activity activity, BaseShareParam param) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, param.getTitle());
        StringBuilder text = new StringBuilder();
        if (param.getContent() != null) {
            text.append(param.getContent());
        }
        if (param.getTargetUrl() != null && !param.getTargetUrl().isEmpty()) {
            text.append(text.length() > 0 ? " " : "").append(param.getTargetUrl());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        ShareImage image = param.image();
        if (image != null && image.getLocalFile() != null && image.getLocalFile().exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.getLocalFile()));
        } else {
            send.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(send, param.getTitle()));
    }

    /** The message request handed to WeChat: scene 0 = friend, 1 = moments. */
    static final class WxShareReq extends BaseReq {
        private final BaseShareParam param;
        private final int scene;

        WxShareReq(BaseShareParam param, int scene) {
            this.param = param;
            this.scene = scene;
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            String kind = param instanceof ShareParamText ? "text"
                    : param instanceof ShareParamImage ? "image"
                    : param instanceof ShareParamMinProgramImage ? "miniprogram" : "webpage";
            bundle.putString("_wxobject_kind", kind);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_title", param.getTitle());
            bundle.putString("_wxobject_description", param.getContent());
            bundle.putString("_wxobject_url", param.getTargetUrl());
            if (param instanceof ShareParamMinProgramImage) {
                bundle.putString("_wxminiprogram_username", ((ShareParamMinProgramImage) param).getUserName());
            }
            ShareImage image = param.image();
            if (image != null && image.getLocalFile() != null) {
                bundle.putString("_wxobject_image_path", image.getLocalFile().getAbsolutePath());
            }
        }
    }
}
