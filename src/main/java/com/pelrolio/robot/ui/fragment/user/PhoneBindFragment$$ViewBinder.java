/*
 * Connects the phone-binding fragment's views to its fields and routes taps on its two buttons to
 * the fragment's onClick. bind fetches the number input, the code input, the get-code button and
 * the bind button by id. unbind nulls those four fields but does not remove the click listeners
 * from the views.
 */
package com.pelrolio.robot.ui.fragment.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrolio.robot.R;

public class PhoneBindFragment$$ViewBinder<T extends com.pelrolio.robot.ui.fragment.user.PhoneBindFragment>
      implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frg_phone_bind_num, "field 'mFrgPhoneBindNum'");
    target.mFrgPhoneBindNum = finder.castView(view, R.id.frg_phone_bind_num, "field 'mFrgPhoneBindNum'");
    view = finder.findRequiredView(source, R.id.frg_phone_bind_code, "field 'mFrgPhoneBindCode'");
    target.mFrgPhoneBindCode = finder.castView(view, R.id.frg_phone_bind_code, "field 'mFrgPhoneBindCode'");
    view = finder.findRequiredView(source, R.id.frg_phone_bind_getcode, "field 'mFrgPhoneBindGetcode' and method 'onClick'");
    target.mFrgPhoneBindGetcode = finder.castView(view, R.id.frg_phone_bind_getcode, "field 'mFrgPhoneBindGetcode'");
    // The debouncing listener ignores repeat taps that arrive before the first one has been
    // handled on the main thread. A quick double tap therefore reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Both buttons share this single handler, so onClick must tell them apart by the view it
        // receives.
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.frg_phone_bind_do, "field 'mFrgPhoneBindDo' and method 'onClick'");
    target.mFrgPhoneBindDo = finder.castView(view, R.id.frg_phone_bind_do, "field 'mFrgPhoneBindDo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mFrgPhoneBindNum = null;
    target.mFrgPhoneBindCode = null;
    target.mFrgPhoneBindGetcode = null;
    target.mFrgPhoneBindDo = null;
  }
}
