/*
 * Connects the city picker fragment's view fields to its layout. bind looks up five views by id in
 * the source and casts each one into the matching field of the target. unbind nulls the same five
 * fields so the fragment keeps no views once they are torn down.
 */
package com.pelrolio.robot.ui.fragment.location;

import android.view.View;

import butterknife.ButterKnife;

import com.pelrolio.robot.R;

public class CityFragment$$ViewBinder<T extends com.pelrolio.robot.ui.fragment.location.CityFragment>
      implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with a message naming the field if the layout lacks the id. A
    // renamed or removed view therefore shows up at bind time rather than as a null later.
    view = finder.findRequiredView(source, R.id.sbCity, "field 'mSbCity'");
    target.mSbCity = finder.castView(view, R.id.sbCity, "field 'mSbCity'");
    view = finder.findRequiredView(source, R.id.rl_searchbar_container, "field 'mRlSearchbarContainer'");
    target.mRlSearchbarContainer = finder.castView(view, R.id.rl_searchbar_container, "field 'mRlSearchbarContainer'");
    view = finder.findRequiredView(source, R.id.lv_city, "field 'mLvCity'");
    target.mLvCity = finder.castView(view, R.id.lv_city, "field 'mLvCity'");
    view = finder.findRequiredView(source, R.id.lv_search_result, "field 'mLvSearchResult'");
    target.mLvSearchResult = finder.castView(view, R.id.lv_search_result, "field 'mLvSearchResult'");
    view = finder.findRequiredView(source, R.id.txtSearchKey, "field 'mTxtSearchKey'");
    target.mTxtSearchKey = finder.castView(view, R.id.txtSearchKey, "field 'mTxtSearchKey'");
  }

  @Override
  public void unbind(T target) {
    target.mSbCity = null;
    target.mRlSearchbarContainer = null;
    target.mLvCity = null;
    target.mLvSearchResult = null;
    target.mTxtSearchKey = null;
  }
}
