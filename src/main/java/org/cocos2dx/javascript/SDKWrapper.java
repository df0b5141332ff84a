package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {
    private Context mainActive = null;

    private static class SDKWrapperInstance {
        private static final SDKWrapper mInstance = new SDKWrapper();
    }

    public static SDKWrapper getInstance() {
        return SDKWrapperInstance.mInstance;
    }

    public void init(Context context) {
        this.mainActive = context;
    }

    public Context getContext() {
        return this.mainActive;
    }
}
