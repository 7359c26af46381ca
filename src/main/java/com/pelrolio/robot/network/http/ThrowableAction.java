/*
 * RxJava error handler that logs the failure and shows the network error message. It holds its
 * context or fragment weakly, so a pending request does not keep a closed screen alive.
 */
package com.pelrolio.robot.network.http;

import android.content.Context;
import android.util.Log;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.BaseFragment;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

/**
 * 网络请求异常的处理：提示网络错误
 */
public class ThrowableAction implements Action1<Throwable> {

    private static final String TAG = "ThrowableAction";
    private WeakReference<Context> mContext;
    /**
     * Exactly one of the two references is set, depending on which constructor ran.
     */
    private WeakReference<BaseFragment> mFragment;

    public ThrowableAction(Context context) {
        mContext = new WeakReference<>(context);
    }

    public ThrowableAction(BaseFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void call(Throwable throwable) {
        onError(throwable);
    }

    public void onError(Throwable throwable) {
        Log.e(TAG, "request error", throwable);
        Context context = null;
        if (mContext != null) {
            context = mContext.get();
        } else if (mFragment.get() != null && !mFragment.get().isViewDestroy()) {
            context = mFragment.get().getActivity();
        }
        if (context != null) {
            Utils.showMsg(context, R.string.error_network);
        }
    }
}
