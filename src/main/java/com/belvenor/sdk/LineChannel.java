package com.belvenor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.belvenor.utils.ChannelCallback;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.sdk.line.BitmapResult;
import com.sdk.line.R;
import com.sdk.line.UriTool;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineChannel extends BaseChannel {
    /**
     * Reset from the line_channel_id resource on every getLineApiClient call; the login intent
     * reads it after that call.
     */
    public static String LINE_CHANNEL_ID="";

    private static final int REQUEST_CODE = 1000;
    public static final String TAG = LineChannel.class.getSimpleName();
    private static ChannelCallback callback;
    private static LineApiClient lineApiClient;
    /**
     * Builds one shared client lazily and checks for null again while holding a lock on the
     * activity passed in; later calls return the same client.
     */
    public static LineApiClient getLineApiClient(Activity activity){
        LINE_CHANNEL_ID=activity.getResources().getString(R.string.line_channel_id);
        if (lineApiClient == null) {
            synchronized (activity) {
                if (lineApiClient == null) {
                    lineApiClient =
                            new LineApiClientBuilder(activity, LINE_CHANNEL_ID).build();
                }
            }
        }
        return lineApiClient;
    }
    public static void onThridLogin(Activity activity, HashMap<String, Object> form, ChannelCallback _callback) {
        // Stored before branching so that both onActivityResult and the background failure path
        // can report to it.
        callback =_callback;
        if(form.containsKey("openid")&&((String)form.get("openid")).length()>0){
            form.put("openid", form.get("openid"));
            loginbythirdpart(form, callback);
        }else {
            // The client, the login intent and the activity launch all run on the shared AsyncTask
            // pool, not on the caller's thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {


                    // Calling this sets LINE_CHANNEL_ID, which getLoginIntent reads on the next
                    // lines.
                    LineApiClient client = getLineApiClient(activity);
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build();
                    Intent loginIntent = LineLoginApi.getLoginIntent(activity, LINE_CHANNEL_ID, params);
                    activity.startActivityForResult(loginIntent, REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail(-1,e.getMessage());
                }
            });
        }

    }

    /**
     * Acts only on REQUEST_CODE with RESULT_OK; any other result code returns without calling the
     * callback.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        try {
                            Log.d("line", String.valueOf(result.getResponseCode()));
                            // A null anywhere in these chained getters throws, and the outer catch
                            // turns that into fail(-1).
                            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            String userID = result.getLineProfile().getUserId();
                            String displayName = result.getLineProfile().getDisplayName();
                            Uri pictureUrl = result.getLineProfile().getPictureUrl();
                            try {
                                JSONObject ext = new JSONObject();
                                ext.put("accessToken", accessToken);
                                ext.put("userID", userID);
                                ext.put("displayName", displayName);
                                // photourl is an empty string when the profile has no picture.
                                if (pictureUrl != null)
                                    ext.put("photourl", pictureUrl);
                                else
                                    ext.put("photourl", "");
                                HashMap<String, Object> form = new HashMap<String, Object>();
                                form.put("ext", ext);
                                form.put("type", "line");
                                loginbythirdpart(form, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.fail(-1,e.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail(-1,e.getMessage());
                        }
                        break;
                    // Cancel is reported as -1, and every other non-success code as -2.
                    case CANCEL:
                        callback.fail(-1,"Login CANCEL");
                        // Login canceled by user.
                        break;
                    default:
                        callback.fail(-2,"Login FAILED");
                        break;
                }
            }
        }
    }

    /**
     * Unlike the other members this is an instance method; logout runs on the pool, and its
     * failures are only printed.
     */
    public void logOut(Activity activity) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LineApiClient client = getLineApiClient(activity);
                    client.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void shareTextToLine(Activity activity,String text){
        Uri uri = Uri.parse("line://msg/text/" + Uri.encode(text));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Every failure reaches mchannelCallback with an empty message: -1 for parse, download or
     * missing-key errors, and BaseChannel's own code when getdataShare fails.
     */
    public static void getdata(Activity activity, HashMap<String, Object> form, ChannelCallback mchannelCallback){
        BaseChannel.getdataShare(activity, form, new ChannelCallback() {
            @Override
            public void sucess(String val) {
                try {
                    JSONObject share = new JSONObject(val);
                    getBitmap(share.getString("image"), new BitmapResult() {
                        @Override
                        public void sucess(Bitmap bitmap) {

                            // getBitmap calls back on its worker thread, so the media store insert
                            // and the activity start are moved to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null));
                                    String urlpath="line://msg/image/"+UriTool.getFilePathByUri(activity,imageUri);
                                    Intent lineIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(urlpath));
                                    activity.startActivity(lineIntent);
                                    // Success is reported after the LINE activity has been
                                    // started.
                                    mchannelCallback.sucess("");
                                }
                            });
                        }

                        @Override
                        public void fail(String val) {
                            mchannelCallback.fail(-1,"");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage().toString());
                    mchannelCallback.fail(-1,"");
                }
            }

            @Override
            public void fail(int code, String message) {
                Log.i("fail", message);
                mchannelCallback.fail(code,"");
            }
        });
    }
    /**
     * Downloads and decodes the image on a new thread, and calls bitmapResult on that thread, not
     * on the caller's.
     */
    public static void getBitmap(String url, BitmapResult bitmapResult) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection conn = new URL(url).openConnection();
                    // HttpURLConnection returns -1 when no length header is sent, and the buffer
                    // size chosen below depends on it.
                    int length = ((HttpURLConnection) conn).getContentLength();
                    conn.connect();
                    // Will return the image of this URL as a stream
                    InputStream is = conn.getInputStream();
                    // Content length is -1 when the server does not send it
                    BufferedInputStream bs = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);

                    // Then convert the stream into a bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(bs);
                    bs.close();
                    is.close();
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // is reported as a failure with the URL.
                    if (bitmap == null) {
                        bitmapResult.fail("not an image: " + url);
                    } else {
                        bitmapResult.sucess(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmapResult.fail(e.getMessage());
                }
            }
        });

        thread.start();
    }



}
