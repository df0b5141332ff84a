package com.belvenor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bilibili.socialize.share.download.IImageDownloader;
import com.telnodex.zyadaggregate.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches a share image over the network into the share cache for BiliShare. */
public class ShareFrescoImageDownloader implements IImageDownloader {
    private static final String TAG = "ShareImageDownloader";
    private static OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * One client is created lazily and shared by every downloader. The lock stops concurrent first
     * calls from each building one.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Reports onStart at once, on the caller's thread. It then downloads asynchronously and calls
     * exactly one of onSuccess or onFailed.
     */
    @Override
    public void download(Context context, final String imageUrl, String targetFileDirPath,
                         final OnImageDownloadListener listener) {
        listener.onStart();
        // The file is named through Md5Util.encode of the URL, not from the raw URL, so query
        // strings and slashes never reach the file name.
        final File target = new File(targetFileDirPath, Md5Util.encode(imageUrl));
        Request request;
        try {
            request = new Request.Builder().url(imageUrl).build();
        } catch (IllegalArgumentException e) {
            listener.onFailed(imageUrl);
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download failed: " + imageUrl, e);
                // OkHttp runs callbacks on its own threads, so the listener is always posted to
                // the main looper.
                main.post(() -> listener.onFailed(imageUrl));
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                // Closing the response here releases the connection on every path, including a
                // non-success status.
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) {
                        // The result of mkdirs is not checked. If the directory is still missing,
                        // FileOutputStream throws an IOException and the download counts as
                        // failed.
                        target.getParentFile().mkdirs();
                        try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        }
                        ok = true;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + imageUrl, e);
                }
                // A non-success status or a missing body leaves ok false and ends in onFailed,
                // just as an IOException does.
                final boolean success = ok;
                main.post(() -> {
                    if (success) {
                        listener.onSuccess(target.getAbsolutePath());
                    } else {
                        listener.onFailed(imageUrl);
                    }
                });
            }
        });
    }
}
