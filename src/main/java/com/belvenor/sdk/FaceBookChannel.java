/*
 * Handles Facebook login and photo sharing through the Facebook SDK, using one static
 * CallbackManager that both flows register on and that onActivityResult feeds. Login either uses
 * an openid the caller supplied or logs out, registers a login callback and starts a
 * read-permission login. On success it fetches the profile with a Graph request, adds the picture
 * URL and hands the map to loginbythirdpart. Sharing first asks the base class for share data,
 * keeps the returned JSON in a static field, downloads its image on a worker thread and shows a
 * photo share dialog on the UI thread. The share callback later builds a report from that stored
 * JSON and sends it with result "ok" or "fail".
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.belvenor.entity.Share;
import com.belvenor.utils.ChannelCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookChannel extends BaseChannel {
    public static final String TAG = "FaceBookChannel";

    /**
     * Set by onThridLogin to the activity that started the most recent SDK login.
     */
    private static Activity mactivity = null;
    /**
     * Created by fb_init, or by getdata if still null. Login and share callbacks fire only when
     * the host forwards activity results through onActivityResult.
     */
    public static CallbackManager callbackManager;

    /**
     * Each call creates a fresh CallbackManager and registers a new login callback, so the
     * callback and map of the most recent login are the ones used. It must run before
     * logInWithReadPermissions so the login result has a receiver.
     */
    public static void fb_init(final ChannelCallback callback, final HashMap<String, Object> hashmap) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "登录成功");

                // These two reads do not affect the flow; requestFBInfo uses the SDK's current
                // access token instead.
                loginResult.getAccessToken().getApplicationId();
                loginResult.getAccessToken().getUserId();
                //获取用户信息
                requestFBInfo(callback, hashmap);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消");
                callback.fail(-1, "登录取消");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "登录错误");
                // An authorization error clears any leftover token so the next attempt starts
                // logged out, and it is reported with an empty message; other errors pass their
                // own message through.
                if (error instanceof FacebookAuthorizationException) {//FB errors about login should have been handled by the login callback.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    callback.fail(-1, "");
                } else {
                    callback.fail(-1, error.getMessage());
                }
            }
        });

    }

    /**
     * FB是否已经登录
     *
     * @return
     */
    public static boolean fbIsLogin() {
        // Login state is judged only by whether the SDK holds a current access token.
        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        } else {
            return false;
        }

    }

    public static void onThridLogin(Activity mactivity, HashMap<String, Object> hashmap, final ChannelCallback callback) {
        // A non-empty openid in the map skips the SDK login entirely and goes straight to
        // loginbythirdpart; a missing or empty openid starts a fresh login.
        if (hashmap.containsKey("openid") && ((String) hashmap.get("openid")).length() > 0) {
            hashmap.put("openid", hashmap.get("openid"));
            loginbythirdpart(hashmap, callback);

        } else {
            if (AccessToken.getCurrentAccessToken() != null) {
                // Logging out first makes the SDK show its login screen instead of reusing an
                // existing session.
                LoginManager.getInstance().logOut();
            }

            List<String> permissionNeeds = Arrays.asList("public_profile");
            FaceBookChannel.mactivity = mactivity;
            fb_init(callback, hashmap);
            LoginManager.getInstance().logInWithReadPermissions(mactivity, permissionNeeds);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing before the first login or share has created the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void requestFBInfo(final ChannelCallback callback, final HashMap<String, Object> hashmap) {//获取用户信息
        Bundle parameters = new Bundle();
        // Profile fields to request. The picture field comes back as a nested object, which is
        // replaced by a flat url below.
        parameters.putString(
                "fields",
                "id,name,email,age_range,first_name,last_name,link,gender,locale,picture,timezone,updated_time,verified");
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        if (object != null) {
                            try {
                                //object 要处理得到头像url
                                object.remove("picture");//移除object中的picture字段
                                try {
                                    JSONObject responseJson = new JSONObject(response.getRawResponse());
                                    JSONObject pictureJson = responseJson.optJSONObject("picture");
                                    JSONObject dataJson = pictureJson.optJSONObject("data");
                                    String url = dataJson.optString("url", "");
                                    object.put("url", url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The profile is stored under "ext" and the type is set to
                                // "facebook" before the same caller map goes to loginbythirdpart.
                                hashmap.put("ext", object);
                                hashmap.put("type", "facebook");

                                loginbythirdpart(hashmap, callback);
                            } catch (Exception ex) {
                                callback.fail(-1, ex.getMessage());
                            }
                        } else {
                            // A null profile means the Graph request failed, so the response's
                            // error text is reported instead.
                            callback.fail(-1, response.getError().toString());
                        }
                    }
                });
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Recreated for each share and registered on the shared callback manager.
     */
    public static ShareDialog _fbShareDialog;
    /**
     * Callback of the latest share request; doShare and the share result handler report through
     * it.
     */
    private static ChannelCallback channelCallback;
    /**
     * Share result handler. Success and cancel both parse sharejsonCall into a Share and send its
     * fields through BaseChannel.report, differing only in result "ok" or "fail". Errors go
     * straight to the caller as fail(-1, message).
     */
    public static FacebookCallback facebookCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.i("onSuccess", "result");
            //上报数据
            Gson gson = new Gson();
            Share share = gson.fromJson(sharejsonCall, Share.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("func", share.getFunc());
            hashMap.put("uuid", share.getUuid());
            hashMap.put("type", share.getType());
            hashMap.put("method", share.getMethod());
            hashMap.put("material", share.getMaterial());
            hashMap.put("materialid", share.getMaterialid());
            hashMap.put("transmitargs", share.getTransmitargs());
            hashMap.put("custom", (String) hashMap.get("custom"));
            hashMap.put("result", "ok");

            BaseChannel.report(hashMap, channelCallback);
        }

        @Override
        public void onCancel() {
            Log.i("onCancel", "");
            //上报数据
            Gson gson = new Gson();
            Share share = gson.fromJson(sharejsonCall, Share.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("func", share.getFunc());
            hashMap.put("uuid", share.getUuid());
            hashMap.put("type", share.getType());
            hashMap.put("method", share.getMethod());
            hashMap.put("material", share.getMaterial());
            hashMap.put("materialid", share.getMaterialid());
            hashMap.put("transmitargs", share.getTransmitargs());
            hashMap.put("custom", (String) hashMap.get("custom"));
            hashMap.put("result", "fail");

            BaseChannel.report(hashMap, channelCallback);
        }

        @Override
        public void onError(FacebookException error) {
            Log.i("onError", "");
            channelCallback.fail(-1, error.getMessage());
        }
    };

    /**
     * JSON from the last successful getdataShare call. It is empty until then and is read later by
     * the share result handler.
     */
    public static String sharejsonCall = "";

    /**
     * The base share request must succeed before any dialog exists. Its failure is routed through
     * facebookCallback.onError, which sends fail(-1, message) to the callback stored on the line
     * below.
     */
    public static void getdata(Activity activity, HashMap<String, Object> hashmap, ChannelCallback mchannelCallback) {
        channelCallback = mchannelCallback;
        BaseChannel.getdataShare(activity, hashmap, new ChannelCallback() {
            @Override
            public void sucess(String jsonvalue) {
                sharejsonCall = jsonvalue;
                _fbShareDialog = new ShareDialog(activity);
                // Reuses the manager left by an earlier login, so one onActivityResult path serves
                // both flows.
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                _fbShareDialog.registerCallback(callbackManager, facebookCallback);
                doShare(activity, jsonvalue);
            }

            @Override
            public void fail(int status, String message) {
                Log.i("fail", message);
                facebookCallback.onError(new FacebookException(message));

            }
        });
    }

    public static void doShare(final Activity activity, String jsonvalur) {
        try {
            JSONObject json = new JSONObject(jsonvalur);
            // getString throws if "image" is missing, and the catch below turns that into fail(-1,
            // message).
            String imageurl = json.getString("image");

            // When the photo dialog cannot be shown, the request ends with the fixed message and
            // no download starts.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // The download runs off the main thread, and the dialog has to be shown on the UI
                // thread, hence runOnUiThread.
                getBitmap(imageurl, new CallBitmapInter() {
                    @Override
                    public void getCall(final Bitmap bit) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null bitmap means the download or decode failed.
                                if (bit == null) {
                                    channelCallback.fail(-1, "image load failed");
                                    return;
                                }
                                SharePhoto photo = new SharePhoto.Builder().setBitmap(bit).build();
                                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                                _fbShareDialog.show(sharePhotoContent);
                            }
                        });
                    }
                });
            } else {
                channelCallback.fail(-1, "Please login to Facebook first");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            channelCallback.fail(-1, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Finds a MediaStore image by file name only. For "/sdcard/DCIM/pic.jpg", the text after the
     * last "/" gives DISPLAY_NAME "pic.jpg", and the first matching row's _ID is appended to the
     * external images URI. No match returns null, and images with the same name in different
     * folders return whichever row comes first.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = null;
        Uri mediaQueryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                mediaQueryUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[]{path.substring(path.lastIndexOf("/") + 1)},
                null);

        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            long id = cursor.getLong(idIndex);

            mediaUri = ContentUris.withAppendedId(mediaQueryUri, id);
        }

        cursor.close();

        return mediaUri;
    }

    public static void getBitmap(final String imageUrl, CallBitmapInter callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in;
                    URL url = new URL(imageUrl);
                    URLConnection conn = url.openConnection();
                    // The cast needs an http or https URL. Other schemes throw ClassCastException,
                    // which the catch below turns into a null bitmap.
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    // A positive content length, for example 2048, sizes the read buffer to 2048
                    // bytes; otherwise the default buffer size is used.
                    int length = httpConn.getContentLength();
                    conn.connect();
                    in = conn.getInputStream();
                    // Content length is -1 when the server does not send it
                    BufferedInputStream bi = length > 0 ? new BufferedInputStream(in, length) : new BufferedInputStream(in);
                    // decodeStream returns null for data it cannot decode, which reaches the
                    // callback the same way as a failed download.
                    Bitmap bmp = BitmapFactory.decodeStream(bi);
                    bi.close();
                    in.close();
                    // The callback runs on this worker thread, not on the UI thread.
                    callback.getCall(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception still produces exactly one callback, with null, so the caller
                    // is told the download failed.
                    callback.getCall(null);
                }
            }
        }).start();
    }

    /**
     * Receives the downloaded bitmap, or null on failure, on getBitmap's worker thread.
     */
    public interface CallBitmapInter {
        void getCall(Bitmap b);
    }
}
