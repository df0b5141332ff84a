/*
 * Handler bound to the main looper whatever thread creates it, forwarding messages to an IHandler
 * held by a weak reference.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

// 主线程Handler，只弱引用处理者，不拖住适配器
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        // Messages that arrive after the handler object has been collected are dropped.
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
