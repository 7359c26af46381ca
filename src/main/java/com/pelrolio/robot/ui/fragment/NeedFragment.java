/*
 * Tab fragment base that adds one abstract hook, setPage, to choose a sub-page by number.
 */
package com.pelrolio.robot.ui.fragment;

import com.pelrolio.robot.base.CommunityFragment;

/**
 * 带子页面的主页标签，MainActivity.jumpPage 通过 setPage 选择子页面
 */
public abstract class NeedFragment extends CommunityFragment {

    public abstract void setPage(int page);
}
