/*
 * Adds isViewDestroy(), which is true whenever getView() is null; LazyFragment checks it before
 * refreshing.
 */
package com.pelrolio.robot.base;

import com.fragmentmaster.app.MasterFragment;

/**
 * Fragment 基类
 */
public class BaseFragment extends MasterFragment {

    /**
     * 视图未创建或已销毁
     */
    public boolean isViewDestroy() {
        return getView() == null;
    }
}
