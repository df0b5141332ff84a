// Stand-in for the WeChat open SDK: makes the IWXAPI; requests go to the WeChat app as Intents.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.WXKeys;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The checkSignature argument is ignored, so the installed WeChat package is never
 * signature-checked, whereas the real SDK verifies it when the flag is true. handleIntent also
 * turns every command other than SendAuth into a bare BaseResp rather than its own response type.
 */
public final class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (id == null || id.isEmpty()) {
                return false;
            }
            appId = id;
            registered = true;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WXKeys.WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !registered || !isWXAppInstalled()) {
                Log.w(TAG, "sendReq refused: registered=" + registered);
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(WXKeys.ACTION_SEND_REQ);
            intent.setPackage(WXKeys.WECHAT_PACKAGE);
            intent.putExtras(extras);
            intent.putExtra(WXKeys.APP_ID, appId);
            intent.putExtra(WXKeys.CALLER_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null
                    || !intent.hasExtra(WXKeys.COMMAND_TYPE)) {
                return false;
            }
            Bundle extras = intent.getExtras();
            final int type = extras.getInt(WXKeys.COMMAND_TYPE);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                resp = new SendAuth.Resp();
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
