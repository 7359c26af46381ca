/*
 * Backs the main pager with MainModule entries. Each entry supplies, by position, the page
 * fragment, its title and both tab icons, so the pages and the tab indicator share one order.
 */
package com.pelrolio.robot.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrolio.robot.models.request.MainModule;
import com.viewpagerindicator.CustomTabIndicator;

import java.util.List;

/**
 * 主页标签页适配器，同时向标签指示器提供每个标签的图标和名称
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter implements CustomTabIndicator.IconProvider {
    private List<MainModule> mModules;

    public MainViewPagerAdapter(Context context, FragmentManager fm, List<MainModule> modules) {
        super(fm);
        mModules = modules;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position yet.
        return mModules.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mModules.get(position).getName();
    }

    @Override
    public int getIconResId(int position) {
        return mModules.get(position).getIcon();
    }

    @Override
    public int getSelectedIconResId(int position) {
        return mModules.get(position).getIconSelected();
    }
}
