/*
 * Sends JSON POST or query-string GET requests to the channel server over one shared OkHttpClient
 * and turns each answer into a ReqCallback call on the main thread. requestNet and requestNetGet
 * build the request and URL, send adds the signed headers when asked and enqueues the call, and
 * the OkHttp callback unpacks the envelope. post is the one place that reaches the caller, once
 * per request.
 */
package com.belvenor.pay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvenor.sdk.BaseChannel;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.wx.Config;
import com.telnodex.zyadaggregate.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Requests to the channel server: {"code":0,"msg":..,"data":..} answers; signed with the token when asked. */
public class Http {
    private static final String TAG = "Http";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Created on first use by client() and shared by all requests, so they share its connection
     * pool.
     */
    private static OkHttpClient client;

    /**
     * synchronized so two first callers cannot each build a client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static void requestNet(String path, String json, boolean needToken, ReqCallback callback) {
        Request.Builder builder = new Request.Builder()
                .post(RequestBody.create(json == null ? "" : json, JSON));
        send(builder, RetrofitClient.baseUrl + path, needToken, callback);
    }

    public static void requestNetGet(String path, String query, boolean needToken, ReqCallback callback) {
        String url = RetrofitClient.baseUrl + path;
        if (query != null && !query.isEmpty()) {
            // The joiner depends on path only: path a/b?x=1 with query y=2 gives baseUrl +
            // a/b?x=1&y=2, path a/b gives baseUrl + a/b?y=2; a null or empty query leaves the URL
            // unchanged.
            url += (path.contains("?") ? "&" : "?") + query;
        }
        send(new Request.Builder().get(), url, needToken, callback);
    }

    private static void send(Request.Builder builder, String url, boolean needToken, final ReqCallback callback) {
        try {
            // OkHttp throws IllegalArgumentException for a URL without an http or https scheme,
            // such as an empty baseUrl plus path; that becomes fail(-1, message) instead of a
            // crash.
            builder.url(url);
        } catch (IllegalArgumentException e) {
            post(callback, -1, e.getMessage(), null);
            return;
        }
        if (needToken) {
            // A fresh nonce and the time in whole seconds feed the sign; sign covers appid, nonce,
            // WL_OPENID, ts and WL_TOKEN in the positions SIGNFORMAT gives them, and every value
            // but the token is also sent as a header.
            String nonce = Long.toHexString(RANDOM.nextLong());
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = Md5Util.encode(String.format(BaseChannel.SIGNFORMAT,
                    Config.appid, nonce, Config.WL_OPENID, ts, Config.WL_TOKEN)).toUpperCase();
            builder.header("appid", Config.appid)
                    .header("openid", Config.WL_OPENID)
                    .header("nonce", nonce)
                    .header("ts", ts)
                    .header("sign", sign);
        }
        // enqueue runs the call on OkHttp's own threads, so both methods below run off the main
        // thread and hand over through post.
        client().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "request failed: " + call.request().url(), e);
                post(callback, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "";
                // The status is kept before the body is read so a non-JSON answer can report it.
                int status = response.code();
                // try-with-resources closes the response after reading, releasing the connection
                // even when string() fails.
                try (Response r = response) {
                    body = r.body() == null ? "" : r.body().string();
                } catch (IOException e) {
                    post(callback, -1, e.getMessage(), null);
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(body);
                    // A missing or non-numeric code counts as -1, so an answer without code goes
                    // to fail.
                    int code = answer.optInt("code", -1);
                    if (code == 0) {
                        Object data = answer.opt("data");
                        // A missing or JSON-null data becomes an empty string so the success path
                        // reaches sucess: {"code":0,"data":{"orderNo":"A1"}} gives sucess with the
                        // text {"orderNo":"A1"}, and {"code":0} gives sucess with "".
                        post(callback, 0, null, data == null || data == JSONObject.NULL ? "" : data.toString());
                    } else {
                        // optString gives an empty string when msg is absent.
                        post(callback, code, answer.optString("msg"), null);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, such as an HTML error page, ends here as
                    // fail(-1, "HTTP 502: ...") with its status and text.
                    post(callback, -1, "HTTP " + status + ": " + body, null);
                }
            }
        });
    }

    /**
     * data picks the branch: non-null means sucess, null means fail, which is why the success path
     * never passes null.
     */
    private static void post(final ReqCallback callback, final int code, final String msg, final String data) {
        // A Handler on the main Looper makes every ReqCallback method run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callback.sucess(data);
                } else {
                    callback.fail(code, msg);
                }
            }
        });
    }
}
