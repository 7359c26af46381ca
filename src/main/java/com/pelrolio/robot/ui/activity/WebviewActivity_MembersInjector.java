/*
 * Fills the injected fields of a WebviewActivity: it first runs the injector for CommunityActivity
 * so inherited members are set, then assigns mDataManager and mConfigManager from their providers.
 * The static create method only wraps the constructor.
 */
package com.pelrolio.robot.ui.activity;

import com.pelrolio.robot.base.CommunityActivity;
import com.pelrolio.robot.manager.ConfigManager;
import com.pelrolio.robot.manager.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebviewActivity_MembersInjector implements MembersInjector<WebviewActivity> {
  private final MembersInjector<CommunityActivity> supertypeInjector;
  private final Provider<DataManager> mDataManagerProvider;
  private final Provider<ConfigManager> mConfigManagerProvider;

  public WebviewActivity_MembersInjector(
      MembersInjector<CommunityActivity> supertypeInjector,
      Provider<DataManager> mDataManagerProvider,
      Provider<ConfigManager> mConfigManagerProvider) {
    // These assert checks only run when assertions are enabled; otherwise a null argument is
    // stored as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
    assert mConfigManagerProvider != null;
    this.mConfigManagerProvider = mConfigManagerProvider;
  }

  @Override
  public void injectMembers(WebviewActivity instance) {
    // A null target fails fast with a message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider again, so whether instances are shared depends on how the
    // provider is bound.
    instance.mDataManager = mDataManagerProvider.get();
    instance.mConfigManager = mConfigManagerProvider.get();
  }

  public static MembersInjector<WebviewActivity> create(
      MembersInjector<CommunityActivity> supertypeInjector,
      Provider<DataManager> mDataManagerProvider,
      Provider<ConfigManager> mConfigManagerProvider) {
    return new WebviewActivity_MembersInjector(
        supertypeInjector, mDataManagerProvider, mConfigManagerProvider);
  }
}
