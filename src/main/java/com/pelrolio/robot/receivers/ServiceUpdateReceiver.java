/*
 * Local-broadcast receiver that reacts to app-wide data-change actions by refreshing push alias
 * and tags and waking services. registerSelf must be called first: it injects mDataManager,
 * registers for three update actions and adds a shared-preference listener, and unRegisterSelf
 * removes both. notifyContentChange sends an action synchronously through LocalBroadcastManager.
 * onReceive only schedules its work on a shared two-thread pool 50 ms later, so the handling runs
 * off the sender's thread. isServiceWork checks by class name whether a service is among the
 * running services.
 */
package com.pelrolio.robot.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alnora.android.push.Push;
import com.pelrolio.robot.App;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.manager.ServiceManager;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * 发送并处理数据更新广播
 */
public class ServiceUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_UPDATE_BASEDATA = "com.pelrolio.roboty.update.basedata";
    public static final String ACTION_UPDATE_USERINFO = "com.pelrolio.roboty.update.userInfo";
    public static final String ACTION_UPDATE_UNITINFO = "com.pelrolio.roboty.update.unitInfo";
    public static final String ACTION_START_CCINCALLFRAGMENT = "com.pelrolio.roboty.ui.fragment.ccincallfragment";
    public static final String ACTION_START_WyINCALLFRAGMENT = "com.pelrolio.roboty.ui.fragment.wyincallfragment";

    /**
     * Set only by the injection in registerSelf, and read by the scheduled tasks, so those tasks
     * depend on registerSelf having run.
     */
    @Inject
    DataManager mDataManager;

    /**
     * Static, so every instance shares the same two scheduler threads.
     */
    public static final ScheduledExecutorService mThreadPool = Executors.newScheduledThreadPool(2);

    /**
     * Each preference change schedules onKeyChange with the changed key 50 ms later on the pool.
     * onKeyChange has an empty body here.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener
            mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            //配置的修改都在此处同步
            executeTask(new Runnable() {
                @Override
                public void run() {
                    onKeyChange(App.getAppContext(), key);
                }
            });
        }
    };

    public static void notifyContentChange(String action) {
        Intent intent = new Intent(action);
        // sendBroadcastSync delivers to registered receivers before returning. Because onReceive
        // only schedules a task, the real work still runs later on the pool.
        LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcastSync(intent);
    }

    public void registerSelf(Context context) {
        App.getInjectGraph().inject(this);

        IntentFilter filter = new IntentFilter();

        //添加全局更新广播
        filter.addAction(ACTION_UPDATE_BASEDATA);
        filter.addAction(ACTION_UPDATE_USERINFO);
        filter.addAction(ACTION_UPDATE_UNITINFO);

        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        mDataManager.registerOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    //延时执行任务
    private void executeTask(Runnable task) {
        //多长时间后执行
        mThreadPool.schedule(task, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                switch (intent.getAction()) {
                    case ACTION_UPDATE_BASEDATA:
                        // For base data, permissions are refreshed and the duty and arouse
                        // services are started only when a token exists.
                        String token = mDataManager.getToken();
                        if(!TextUtils.isEmpty(token)) {
                            new PermissionManager(context).refreshPermission(token, null);
                            ServiceManager.startDutyService(context);
                            ServiceManager.arouseService(context);
                        }

                        // The alias and tags are set even when the token is empty.
                        Push.setAlias(context, token);
                        //配置tag
                        configTags(context);
                        break;
                    case ACTION_UPDATE_UNITINFO:
                        configTags(context);

                        break;
                    case ACTION_UPDATE_USERINFO:
                        // A user-info change re-sets the alias and wakes the service without
                        // checking the token.
                        String userToken = mDataManager.getToken();
                        Push.setAlias(context, userToken);

                        ServiceManager.arouseService(context);
                        break;
                }
            }
        });
    }

    /**
     * Passes a set holding only the current unit id, one tag per unit.
     */
    private void configTags(Context context) {
        String unitId = mDataManager.getUnitId();
        //一个小区对应一个tag
        HashSet<String> tags = new HashSet<>();
        tags.add(unitId);
        Push.setJPushTags(context, tags);
    }

    public void onKeyChange(Context context, String key) {

    }

    public void unRegisterSelf(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        mDataManager.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    /**
     * Compares serviceName with the full class names of at most 40 running services reported by
     * ActivityManager, and returns false when the list is empty. For example, a fully qualified
     * class name matches while that service is listed, but a simple class name never matches.
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
