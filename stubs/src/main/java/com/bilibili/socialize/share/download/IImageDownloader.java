// Stand-in for BiliShare: the image downloader the app configures for share images on the network.
package com.bilibili.socialize.share.download;

import android.content.Context;

public interface IImageDownloader {
    void download(Context context, String imageUrl, String targetFileDirPath, OnImageDownloadListener listener);

    interface OnImageDownloadListener {
        void onStart();

        void onSuccess(String filePath);

        void onFailed(String url);
    }
}
