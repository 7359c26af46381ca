/*
 * Tab page that supplies only its layout id and has no behaviour of its own.
 */
package com.pelrolio.robot.ui.fragment;

import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityFragment;

/**
 * 通讯录标签
 */
public class MailListFragment extends CommunityFragment {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_mail_list;
    }
}
