/*
 * Binds four views of MainActivity's layout to its fields by id, and unbind clears them.
 * findRequiredView fails with the quoted field description when an id is missing, and castView
 * converts the view to the field's type.
 */
package com.pelrolio.robot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelrolio.robot.R;

public class MainActivity$$ViewBinder<T extends com.pelrolio.robot.ui.activity.MainActivity>
      implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_main_pages, "field 'mVpMainPages'");
    target.mVpMainPages = finder.castView(view, R.id.vp_main_pages, "field 'mVpMainPages'");
    view = finder.findRequiredView(source, R.id.cti_tabs, "field 'mCtiTabs'");
    target.mCtiTabs = finder.castView(view, R.id.cti_tabs, "field 'mCtiTabs'");
    view = finder.findRequiredView(source, R.id.v_divider, "field 'mVDivider'");
    // mVDivider is a plain View, so no cast is needed.
    target.mVDivider = view;
    view = finder.findRequiredView(source, R.id.rl_main, "field 'mRlMain'");
    target.mRlMain = finder.castView(view, R.id.rl_main, "field 'mRlMain'");
  }

  @Override
  public void unbind(T target) {
    target.mVpMainPages = null;
    target.mCtiTabs = null;
    target.mVDivider = null;
    target.mRlMain = null;
  }
}
