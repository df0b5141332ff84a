// Stand-in for BiliShare: the share listener; code 200 = shared, 202 = failed.
package com.bilibili.socialize.share.core;

public final class SocializeListeners {
    private SocializeListeners() {
    }

    public abstract static class ShareListenerAdapter {
        public void onStart(SocializeMedia type) {
        }

        protected void onComplete(SocializeMedia type, int code, Throwable error) {
        }
    }
}
