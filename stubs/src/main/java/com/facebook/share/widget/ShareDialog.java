// Stand-in for the Facebook SDK's ShareDialog: sends the photos to the Facebook app and builds the answer from the result Intent it sends back.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        FacebookSdk.setApplicationContext(activity);
    }

    // photos are shared through the Facebook app, so it has to be installed
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        // Refuses every type but SharePhotoContent, and refuses all before a ShareDialog or login
        // sets the context; the Facebook SDK can also show ShareLinkContent through its web
        // dialog.
        if (context == null || contentType != SharePhotoContent.class) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String gesture = data == null ? null : data.getStringExtra("completionGesture");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK || "cancel".equals(gesture)) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
                .setPackage(FACEBOOK_PACKAGE)
                .putParcelableArrayListExtra("photos", photos);
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
