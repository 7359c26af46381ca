/*
 * Wraps each subclass layout in a shared title-bar layout: the content goes into fl_base_content,
 * the bar starts hidden, and subclasses call setActionBarType(DEFAULT), setBarTitle and
 * addRightTextBtn to show and fill it.
 */
package com.pelrolio.robot.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.robot.R;

import butterknife.ButterKnife;

/**
 * 带标题栏的 Activity 基类，标题栏默认隐藏
 */
public abstract class CommunityActivity extends BaseActivity implements ActionBarOwner {
    private View mTitleBar;
    private TextView mTvTitle;
    private ViewGroup mRightContainer;

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_title);
        getLayoutInflater().inflate(getContentViewId(), (ViewGroup) findViewById(R.id.fl_base_content), true);
        mTitleBar = findViewById(R.id.rl_title_bar);
        mTvTitle = (TextView) findViewById(R.id.tv_bar_title);
        mRightContainer = (ViewGroup) findViewById(R.id.ll_bar_right);
        // The bar views must be looked up before this call, otherwise mTitleBar would still be
        // null here.
        setActionBarType(ActionBarType.NONE);
        // Binding runs after the subclass content is inflated, so ButterKnife can find its views.
        ButterKnife.bind(this);
    }

    public void setActionBarType(ActionBarType type) {
        mTitleBar.setVisibility(type == ActionBarType.DEFAULT ? View.VISIBLE : View.GONE);
    }

    public void setBarTitle(String title) {
        mTvTitle.setText(title);
    }

    public void addRightTextBtn(int textRes, View.OnClickListener listener) {
        // Inflated without attaching so the container supplies layout params, then added
        // explicitly; each call appends one more button.
        TextView btn = (TextView) getLayoutInflater().inflate(R.layout.layout_bar_text_btn, mRightContainer, false);
        btn.setText(textRes);
        btn.setOnClickListener(listener);
        mRightContainer.addView(btn);
    }

    public void showMsg(int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
    }
}
