/*
 * Opens the robot.db database through DaoMaster and keeps one DaoSession, created on first
 * request.
 */
package com.pelrolio.robot.data;

import android.content.Context;

import com.oeasy.greendao.DaoMaster;
import com.oeasy.greendao.DaoSession;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * 数据库模块，App 持有本模块实例，注入与 App.getDaoModule() 拿到同一个 DaoSession
 */
@Module
public class DaoModule {

    public static final String DB_NAME = "robot.db";
    private DaoSession mDaoSession;

    @Provides
    @Singleton
    public synchronized DaoSession provideDaoSession(Context context) {
        // Lazy and synchronized, so repeated calls, even ones made outside Dagger, return the same
        // session and open the database only once.
        if (mDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return mDaoSession;
    }
}
