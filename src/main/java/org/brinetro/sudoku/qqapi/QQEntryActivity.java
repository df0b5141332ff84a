/*
 * Bridges the game's script side to the QQ SDK for login, sharing and a few device helpers,
 * through static methods that act on AppActivity.instance. initQQSDK has to run first, because it
 * creates the shared mTencent client that buttonLogin and both share methods call directly. On
 * login, BaseLoginUiListener stores the returned open id and token on the client and fetches the
 * user's profile. It then passes the open id, nickname and avatar URL back to the script engine by
 * evaluating a QQlogin call on the GL thread. Share results go to BaseUiListener, which shows a
 * toast, and the activity's own onCreate only records itself and recreates both listeners.
 */
package org.brinetro.sudoku.qqapi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class QQEntryActivity extends Activity {

    /**
     * Shared SDK client; it stays null until initQQSDK is given a non-empty app id.
     */
    public static Tencent mTencent;
    public static QQEntryActivity instance;
    private static UserInfo mUserInfo;
    public static BaseUiListener mIUiListener;
    public static BaseLoginUiListener mLoginListener;
    public static boolean flag = false;
    public static int counter = 0;
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String code = "";
    private static String callback = "";
    private static String shareScene = "";
    private static String androidId = "";
    /**
     * Open id from the last successful login, read later by the profile callback when it builds
     * the QQlogin call.
     */
    private static String QQOpenId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        mIUiListener = new BaseUiListener();
        mLoginListener = new BaseLoginUiListener();
    }

    public static void buttonLogin() {
        // Creates the listener here when onCreate has not set it, since this static method can be
        // called without this activity ever having been created.
        if (null == mLoginListener) {
            System.out.println("初始化qq");
            mLoginListener = new BaseLoginUiListener();
        }
        mTencent.login(AppActivity.instance, "get_user_info", mLoginListener);
    }

    /**
     * Returns -1 for a null or empty app id and leaves mTencent unchanged. Otherwise it creates
     * the client bound to AppActivity.instance, replaces the share listener and returns 1.
     */
    public static int initQQSDK(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return -1;
        } else {
            mTencent = Tencent.createInstance(appId, AppActivity.instance);
            mIUiListener = new BaseUiListener();
            return 1;
        }
    }

    public static String getDiskCachePath() {
        String cachePath;
        // The external cache is used when storage is mounted or is built in, that is not
        // removable; only removable storage that is not mounted falls back to the app's internal
        // cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = AppActivity.instance.getExternalCacheDir().getPath();
        } else {
            cachePath = AppActivity.instance.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String func;

    public static void onQQShareImage(String imagePath) {
        final Bundle bundle = new Bundle();
        System.out.println("分享图片地址");
        System.out.println(imagePath);
        // The path goes in as the local image for an image-only share type, so no title or target
        // URL is set here.
        bundle.putString("imageLocalUrl", imagePath);

        bundle.putString("appName", "趣拼成语");
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        mTencent.shareToQQ(AppActivity.instance, bundle, mIUiListener);
    }

    public static void onQQShareText(String title, String text, String url) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString("title", title);
        bundle.putString("summary", text);
        bundle.putString("targetUrl", url);
        mTencent.shareToQQ(AppActivity.instance, bundle, mIUiListener);
    }

    public static void copyToClipboard(final String text) {
        final Context context = AppActivity.instance;
        try {
            Log.d("cocos2dx", "copyToClipboard " + text);
            // The clipboard write is posted to the UI thread. The try only covers building and
            // posting the task, so an exception inside run is not caught here.
            Runnable copyTask = new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            };

            AppActivity.instance.runOnUiThread(copyTask);
        } catch (Exception exception) {
            Log.d("cocos2dx", "copyToClipboard error");
            exception.printStackTrace();
        }

    }

    private static class BaseUiListener implements IUiListener {
        public void onComplete(Object response) {
            Toast.makeText(AppActivity.instance, "分享成功" , Toast.LENGTH_SHORT).show();
        }

        public void onCancel() {
            Log.d("cocos2dx","分享quxiao");
            Toast.makeText(AppActivity.instance, "分享失败" , Toast.LENGTH_SHORT).show();

        }

        public void onError(UiError e) {
        }

    }

    public static class BaseLoginUiListener implements IUiListener {

        public void onComplete(Object response) {
            Toast.makeText(AppActivity.instance, "授权成功" , Toast.LENGTH_SHORT).show();
            // The response is cast to JSONObject. getString throws JSONException if openid,
            // access_token or expires_in is missing; the exception is caught below and the profile
            // fetch never starts.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);

                // Kept in a static so that the nested profile listener, a separate object, can
                // read it.
                QQOpenId = openID;

                // Open id and token are set on the client before getQQToken, so the UserInfo
                // request is built with them.
                mTencent.setAccessToken(accessToken, expires);
                QQToken qzoneToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(AppActivity.instance.getApplicationContext(), qzoneToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e("baner_log", "登录成功" + response.toString());
                        JSONObject json = (JSONObject) response;

                        String nickname = json.optString("nickname");
                        // optString does not throw for an absent key, so a missing nickname or
                        // avatar still leads to a QQlogin call.
                        String photoUrl = json.optString("figureurl_qq_2");

                        // Values are quoted as JS string literals so user data can't break out of the call
                        func = "QQlogin(" + JSONObject.quote(QQOpenId) + "," + JSONObject.quote(nickname) + "," + JSONObject.quote(photoUrl) + ")";

                        // evalString is posted to the GL thread rather than run on this callback's
                        // thread, and the Runnable reads the static func only when it executes.
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(func);
                            }
                        });

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onCancel() {

        }

        public void onError(UiError uiError) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
