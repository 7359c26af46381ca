/*
 * Dagger module that supplies the app-wide managers. DataManager is created lazily once and cached
 * in the module, so injected code and the static getDataManager share one instance.
 */
package com.pelrolio.robot.data;

import android.content.Context;

import com.pelrolio.robot.App;
import com.pelrolio.robot.manager.ConfigManager;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.MyNotificationManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * 管理类模块。App 持有本模块实例，注入与 getDataManager(Context) 拿到同一个 DataManager
 */
@Module
public class ProviderModule {

    /**
     * Cached instance, null until the first provideDataManager call.
     */
    private DataManager mDataManager;

    @Provides
    @Singleton
    public synchronized DataManager provideDataManager(Context context) {
        // Lazy creation under the method's lock; the application context keeps the instance from
        // holding on to an activity.
        if (mDataManager == null) {
            mDataManager = new DataManager(context.getApplicationContext());
        }
        return mDataManager;
    }

    @Provides
    @Singleton
    ConfigManager provideConfigManager() {
        return new ConfigManager();
    }

    @Provides
    @Singleton
    MyNotificationManager provideNotificationManager(Context context) {
        return new MyNotificationManager(context);
    }

    /**
     * Reaches the module held by App, so code outside the injection graph gets the same cached
     * instance.
     */
    public static DataManager getDataManager(Context context) {
        return App.getProviderModule().provideDataManager(context);
    }
}
