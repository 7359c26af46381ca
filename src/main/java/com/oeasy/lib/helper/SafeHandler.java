/*
 * Subclasses put their logic in handlerMessageAction, and handleMessage calls it only while getObj
 * still returns the referent. Bound to the main looper, so the action runs on the UI thread.
 */
package com.oeasy.lib.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有对象，对象被回收后不再处理消息
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> mObj;

    public SafeHandler(T obj) {
        super(Looper.getMainLooper());
        mObj = new WeakReference<T>(obj);
    }

    public T getObj() {
        return mObj.get();
    }

    @Override
    public void handleMessage(Message msg) {
        if (getObj() != null) {
            // The referent can still be collected after this check, so getObj inside the action
            // may return null.
            handlerMessageAction(msg);
        }
    }

    public abstract void handlerMessageAction(Message msg);
}
