package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Channel;
import com.belvenor.sdk.GooglePlayChannel;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import org.brinetro.sudoku.R;
import org.brinetro.sudoku.wxapi.WXEntryActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    private static final int PERMISSION_REQUEST = 100;
    // the runtime permissions the manifest names
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static AppActivity instance;
    public static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SDKWrapper.getInstance().init(this);
        BaseChannel.init(getApplication(), getString(R.string.channel_host), getString(R.string.channel_appid),
                getString(R.string.channel_channelid), getString(R.string.channel_from_channel),
                getString(R.string.channel_source_channel));
        Channel.onCreate(this);
        ZYAGInitializer.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Tencent.onActivityResultData(requestCode, resultCode, data)) {
            return;
        }
        Channel.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GooglePlayChannel.onResume(this);
    }

    @Override
    protected void onDestroy() {
        GooglePlayChannel.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Channel.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void getPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    public static void showBanner(final boolean show) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    ZYAGInitializer.showBanner("横幅");
                } else {
                    ZYAGInitializer.hideBanner("横幅");
                }
            }
        });
    }

    public static void buyItem(String sku) {
        Log.i(TAG, "buyItem " + sku);
        GooglePlayChannel.InitProduceList(instance, sku, instance.getString(R.string.google_play_key));
    }

    // re-queries the owned purchases
    public static void checkPay() {
        GooglePlayChannel.onResume(instance);
    }

    public static void appflyEven(Application application, String name, Map<String, Object> params) {
        WXEntryActivity.StaticFaceBookEvent(application, name, params == null ? new HashMap<String, Object>() : params);
    }
}
