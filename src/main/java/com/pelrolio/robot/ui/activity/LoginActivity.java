/*
 * Routes at launch: when the stored data reports a login, it opens MainActivity on the home page
 * and finishes; otherwise it shows LoginFragment as the whole content.
 */
package com.pelrolio.robot.ui.activity;

import android.os.Bundle;

import com.pelrolio.robot.base.BaseActivity;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.ui.fragment.user.LoginFragment;

/**
 * 启动页：已登录直接进入主页（并用保存的账号重新登录），否则显示登录页
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ProviderModule.getDataManager(this).isLogin()) {
            MainActivity.startMainActivity(this, MainActivity.PAGE_HOME, 0, 1);
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LoginFragment())
                    .commit();
        }
    }
}
