/*
 * Connects the login layout to a LoginFragment. bind looks up each required view by id in source,
 * stores the two input fields and the login button in the fragment's fields, and attaches click
 * listeners that forward to onClick and onAgreementClick; unbind later clears the fields.
 */
package com.pelrolio.robot.ui.fragment.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrolio.robot.R;

public class LoginFragment$$ViewBinder<T extends com.pelrolio.robot.ui.fragment.user.LoginFragment>
      implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the given description, when the id is absent from the
    // layout, so all five of these views must exist.
    view = finder.findRequiredView(source, R.id.et_username, "field 'mEtUsername'");
    target.mEtUsername = finder.castView(view, R.id.et_username, "field 'mEtUsername'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.bt_login, "field 'mBtLogin' and method 'onClick'");
    target.mBtLogin = finder.castView(view, R.id.bt_login, "field 'mBtLogin'");
    // The debouncing listener filters rapid repeated taps, so a quick double tap does not start
    // two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    // Both agreement links share one handler, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.tv_agreement_register, "method 'onAgreementClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAgreementClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_privacy_register, "method 'onAgreementClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAgreementClick(view);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners set in bind stay on the views.
    target.mEtUsername = null;
    target.mEtPassword = null;
    target.mBtLogin = null;
  }
}
