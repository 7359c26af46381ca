/*
 * Home tab that hosts two PassListFragment children, one for entry channels and one for exit
 * channels, each in its own container.
 */
package com.pelrolio.robot.ui.fragment.car;

import android.os.Bundle;
import android.view.View;

import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityFragment;

/**
 * 首页：入口、出口通道列表
 */
public class CarFragment extends CommunityFragment {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_car;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children are added only when the entry container is empty, so restored children are
        // reused after recreation instead of being added twice.
        if (getChildFragmentManager().findFragmentById(R.id.fl_entry_list) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_entry_list, PassListFragment.createPassListFragment(PassListFragment.TYPE_ENTRY))
                    .add(R.id.fl_exit_list, PassListFragment.createPassListFragment(PassListFragment.TYPE_EXIT))
                    .commit();
        }
    }
}
