/*
 * Base RxJava Action1 that sends each response to a success or failure callback, but only while
 * the screen that made the request is still alive. call first drops the response if the weakly
 * held Context or fragment is gone or destroyed. It then classifies the response: null goes to
 * onFailedCall, an HttpResponse is judged by its errcode, a BaseResponse by ApiUtil.isSuccessful,
 * and any other type goes straight to onSuccessedCall. onCompletedCall runs afterwards for every
 * response that passed the liveness check. The default failure handling shows a message through
 * Utils.showMsg, and for account errors it clears stored user info, stops the Linphone service and
 * opens the login page.
 */
package com.pelrolio.robot.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.oeasy.lib.helper.Utils;
import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.BaseActivity;
import com.pelrolio.robot.base.BaseFragment;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.manager.ServiceManager;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

/**
 * 封装了常用错误处理的基类Action
 */
public abstract class BaseAction<T> implements Action1<T> {

    private static final String TAG = "BaseAction";
    /**
     * Only one of mContext and mFragment is set, depending on which constructor ran. Both are weak
     * references, so a pending request does not keep a closed screen from being collected.
     */
    private WeakReference<Context> mContext;
    private WeakReference<BaseFragment> mFragment;
    /**
     * Used only to log BaseResponse bodies as JSON.
     */
    private Gson gson = new Gson();

    public BaseAction(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public BaseAction(BaseFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void call(T response) {
        // Liveness gate: if the owner is gone or destroyed, the method returns with no callback at
        // all, including onCompletedCall.
        if (mContext != null) {
            Context context = mContext.get();
            if (context == null ||
                    (context instanceof BaseActivity && ((BaseActivity) context).isActivityDestroyed())) {
                return;
            }
        } else if (mFragment != null) {
            if (mFragment == null || mFragment.get() == null
                    || (mFragment.get() != null && mFragment.get().isViewDestroy())) {
                return;
            }
        }
        // A null response counts as a failure, and the default onFailedCall then shows
        // R.string.error_http_response_null.
        if (response == null) {
            onFailedCall(response);
        } else if (response instanceof HttpResponse) {
            // Only errcode 22000, 24041 and 24127 reach onSuccessedCall. For example, errcode
            // 24011 goes to onFailedCall, whose handleBaseFailed then logs the user out.
            HttpResponse baseResponse = (HttpResponse) response;
            //除了这三个返回码，其他错误都进入失败回调
            if (baseResponse.getErrcode() == 22000
                    || baseResponse.getErrcode() == 24041
                    || baseResponse.getErrcode() == 24127) {
                onSuccessedCall(response);
            } else {
                onFailedCall(response);
            }
        } else if (response instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) response;

            // The whole response is logged before the success test, so failed responses are logged
            // too.
            Log.i("RESP", "response = " + gson.toJson(baseResponse));
            if (ApiUtil.isSuccessful(baseResponse)) {
                onSuccessedCall(response);
            } else {
                onFailedCall(response);
            }
        } else {
            // Any other response type is treated as success without inspection.
            onSuccessedCall(response);
        }
        // Runs after either branch, so subclasses can put shared cleanup here.
        onCompletedCall(response);
    }

    /**
     * 业务错误回调，子类可重写实现自己的处理流程
     *
     * @param response 业务错误回调值，可以为null
     */
    public void onFailedCall(T response) {
        // Returns silently when no Context is available. A non-null response that is neither a
        // BaseResponse nor an HttpResponse shows nothing.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (response == null) {
            Utils.showMsg(context, R.string.error_http_response_null);
        } else if (response instanceof BaseResponse) {
            handleDataFailed((BaseResponse) response);
        } else if (response instanceof HttpResponse) {
            handleBaseFailed((HttpResponse) response);
        }
    }

    private Context getContext() {
        // With the fragment constructor, the Context is the fragment's host activity as returned
        // by getActivity at the time of the call.
        return (mContext != null) ? mContext.get() : mFragment.get().getActivity();
    }

    /**
     * 处理服务器返回的异常业务
     * @param response
     */
    private void handleBaseFailed(HttpResponse response){
        // Listed errcodes map to fixed Chinese messages, and 24011 triggers logout. Any other code
        // shows the server's errmsg, or a generic failure text when errmsg is empty.
        switch (response.getErrcode()) {
            case 24001:showMsg("请求JSON串解析过程1错误，格式非法");break;
            case 24002:showMsg("请求JSON串解析过程2错误，变量名不全");break;
            case 24003:showMsg("请求JSON串解析过程3错误，提取变量值异常");break;
            case 24004:showMsg("获取数据失败");break;
            case 24005:showMsg("请求数据大小错误或超出限制");break;
            case 24006:showMsg("该手机已经认证过了哦!");break;
            case 24011: onAccountUnvaliable(); break;
            case 24041:showMsg("没有找到相关记录！");break;
            case 24042:showMsg("创建新表失败，请稍候再试");break;
            case 24043:showMsg("命令字接口不存在，请稍候再试");break;
            case 24044:showMsg("该房屋的房下帐户不为空，不能删除");break;
            case 24045:showMsg("请选择正确的有效期");break;
            default:
                if (!TextUtils.isEmpty(response.getErrmsg())) {
                    showMsg(response.getErrmsg());
                } else {
                    showMsg("请求数据失败！");
                }
                break;
        }
    }

    /**
     * 接口调用完成回调，无论成功还是失败，都会走到该回调
     */
    public void onCompletedCall(T t) {

    }

    /**
     * 接口调用成功回调，由于所有的错误处理一般都相同，子类只需处理成功回调即可
     */
    public abstract void onSuccessedCall(T t);

    /**
     * 处理服务器接口返回的错误码：例如参数错误，token失效等
     *
     * @param response 错误回调的response
     */
    private void handleDataFailed(BaseResponse response) {
        // The string codes "403" and "436" mean the account is no longer valid. Any other code
        // shows the server's desc, and showMsg turns a null desc into an empty message.
        switch (response.getCode()) {
            case "403":
            case "436":
                onAccountUnvaliable();
                break;
            default:
                showMsg(response.getDesc());
                break;
        }
    }

    /**
     * Fetches the Context once and uses it for all four steps in order: show the message, clear
     * stored user info, stop Linphone only if it is running, then open the login page.
     */
    private void onAccountUnvaliable() {
        Context context = getContext();
        showMsg(R.string.error_user_auth_unavailable);
        ProviderModule.getDataManager(context).clearUserInfo();
        //停止Linphone服务
        if (Utils.isRunningService(context, LinphoneService.class)) {
            Log.i("cgj", "cgj onAccountUnvaliable stopLinServer in");
            ServiceManager.stopLinServer(context);
            Log.i("cgj", "cgj onAccountUnvaliable stopLinServer out");
        }
        OEHelper.enterLoginPage(context);
    }

    /**
     * Both showMsg overloads skip silently when the owner's Context is no longer available.
     */
    private void showMsg(int resId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Utils.showMsg(context, resId);
    }

    private void showMsg(String msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // A null message is shown as an empty string.
        Utils.showMsg(context, (msg == null ? "" : msg));
    }
}
