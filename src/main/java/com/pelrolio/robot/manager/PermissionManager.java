/*
 * Keeps a local copy of the user's permission codes in a greenDAO table and answers lookups from
 * it. refreshPermission fetches the list on an IO thread and, when the response succeeds, replaces
 * the stored rows there. It then reports to the optional callback on the main thread.
 * hasPermission reads the table directly through the app's DaoSession, so it only sees what the
 * last successful refresh saved.
 */
package com.pelrolio.robot.manager;

import android.content.Context;
import android.text.TextUtils;

import com.oeasy.greendao.DaoSession;
import com.oeasy.greendao.Permission;
import com.oeasy.greendao.PermissionDao;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.UserService;
import com.pelrolio.robot.network.http.ApiUtil;
import com.pelrolio.robot.network.http.BaseListResponse;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户权限：从服务器拉取权限列表保存到数据库，按权限码判断是否有权限
 */
public class PermissionManager {

    @Inject
    UserService mUserService;
    @Inject
    DaoSession mDaoSession;
    private Context mContext;

    public PermissionManager(Context context) {
        mContext = context.getApplicationContext();
        // Fields are injected here, so mUserService and mDaoSession are ready as soon as the
        // constructor returns.
        App.getInjectGraph().inject(this);
    }

    /**
     * 刷新权限列表，成功时替换本地保存的权限；回调在主线程，callback 可以为 null
     */
    public void refreshPermission(String token, final RefreshCallback callback) {
        mUserService.getPermissionList(token)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<BaseListResponse<Permission>>() {
                    @Override
                    public void call(BaseListResponse<Permission> response) {
                        if (ApiUtil.isSuccessful(response)) {
                            // Saving happens in doOnNext, before observeOn, so the database work
                            // stays on the IO thread and finishes before the callback runs.
                            savePermissions(response.getListData());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseListResponse<Permission>>() {
                    @Override
                    public void call(BaseListResponse<Permission> response) {
                        if (callback == null) {
                            return;
                        }
                        if (ApiUtil.isSuccessful(response)) {
                            callback.onSuccess(response.getListData());
                        } else {
                            // A non-success response leaves the stored permissions untouched.
                            callback.onFailed(response.getDesc());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            // Network errors, and any exception thrown while saving, arrive here
                            // and are reported with the generic network error text.
                            callback.onFailed(mContext.getString(R.string.error_network));
                        }
                    }
                });
    }

    private void savePermissions(final List<Permission> list) {
        final PermissionDao dao = mDaoSession.getPermissionDao();
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Delete and insert run in one transaction, so the table is either fully replaced
                // or, on failure, left as it was.
                dao.deleteAll();
                dao.insertInTx(list);
            }
        });
    }

    public static boolean hasPermission(String permissionCode) {
        DaoSession session = App.getDaoModule().provideDaoSession(App.getAppContext());
        // Loads every row on each call and scans linearly; TextUtils.equals also matches when both
        // codes are null.
        for (Permission permission : session.getPermissionDao().loadAll()) {
            if (TextUtils.equals(permission.getPermissionCode(), permissionCode)) {
                return true;
            }
        }
        return false;
    }

    public interface RefreshCallback {
        void onSuccess(List<Permission> permissionList);

        void onFailed(String errorMsg);
    }
}
