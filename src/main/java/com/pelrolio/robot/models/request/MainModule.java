/*
 * Immutable holder for one home tab; both icons are stored as ints and the fragment instance is
 * kept, not recreated.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.CommunityFragment;

/**
 * 主页的一个标签：图标、选中图标、名称和页面
 */
public class MainModule {
    private int icon;
    private int iconSelected;
    private String name;
    private CommunityFragment fragment;

    /**
     * The fragment passed in is kept as is, so the tab always reuses that one instance.
     */
    public MainModule(int icon, int iconSelected, String name, CommunityFragment fragment) {
        this.icon = icon;
        this.iconSelected = iconSelected;
        this.name = name;
        this.fragment = fragment;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public String getName() {
        return name;
    }

    public CommunityFragment getFragment() {
        return fragment;
    }
}
