/*
 * Runs initContentView on every view creation and refreshContentView whenever the fragment is
 * visible and has a live view.
 */
package com.pelrolio.robot.base;

import android.os.Bundle;
import android.view.View;

/**
 * 懒加载 Fragment：视图创建后 initContentView()，每次对用户可见时 refreshContentView()
 */
public abstract class LazyFragment extends CommunityFragment {

    protected abstract void initContentView();

    protected abstract void refreshContentView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContentView();
        // Covers a visibility hint that arrived before the view existed, which setUserVisibleHint
        // skipped.
        if (getUserVisibleHint()) {
            refreshContentView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints before onViewCreated are ignored here and picked up in onViewCreated instead.
        if (isVisibleToUser && !isViewDestroy()) {
            refreshContentView();
        }
    }
}
