// Stand-in for BiliShare: its configuration (WeChat app id, image downloader).
package com.bilibili.socialize.share.core;

import android.content.Context;

import com.bilibili.socialize.share.download.IImageDownloader;

import java.io.File;

public class BiliShareConfiguration {
    final Context context;
    final String weixinAppId;
    final IImageDownloader imageDownloader;

    private BiliShareConfiguration(Builder builder) {
        context = builder.context;
        weixinAppId = builder.weixinAppId;
        imageDownloader = builder.imageDownloader;
    }

    File imageCacheDir() {
        File dir = new File(context.getCacheDir(), "share_images");
        dir.mkdirs();
        return dir;
    }

    public static class Builder {
        private final Context context;
        private String weixinAppId;
        private IImageDownloader imageDownloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder weixin(String appId) {
            weixinAppId = appId;
            return this;
        }

        public Builder imageDownloader(IImageDownloader downloader) {
            imageDownloader = downloader;
            return this;
        }

        public BiliShareConfiguration build() {
            return new BiliShareConfiguration(this);
        }
    }
}
