/*
 * Records whether onDestroy has run, so code finishing asynchronous work can call
 * isActivityDestroyed() before touching the activity.
 */
package com.pelrolio.robot.base;

import com.fragmentmaster.app.MasterFragmentActivity;

/**
 * Activity 基类
 */
public class BaseActivity extends MasterFragmentActivity {
    private boolean mIsDestroyed;

    public boolean isActivityDestroyed() {
        return mIsDestroyed;
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }
}
