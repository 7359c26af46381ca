/*
 * Fragment version of the title-bar wrapper: onCreateView inflates the shared title layout, puts
 * the subclass content in fl_base_content and shows the bar only when getActionBarType(), which
 * subclasses override, returns DEFAULT.
 */
package com.pelrolio.robot.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.robot.R;

import butterknife.ButterKnife;

/**
 * 页面 Fragment 基类：getActionBarType() 为 DEFAULT 时内容上方显示标题栏
 */
public abstract class CommunityFragment extends BaseFragment implements ActionBarOwner {
    private TextView mTvTitle;

    protected abstract int getContentViewLayoutId();

    public ActionBarType getActionBarType() {
        return ActionBarType.NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_base_title, container, false);
        inflater.inflate(getContentViewLayoutId(), (ViewGroup) root.findViewById(R.id.fl_base_content), true);
        // getActionBarType is read only here, so a changed return value has no effect until the
        // view is created again.
        root.findViewById(R.id.rl_title_bar).setVisibility(
                getActionBarType() == ActionBarType.DEFAULT ? View.VISIBLE : View.GONE);
        mTvTitle = (TextView) root.findViewById(R.id.tv_bar_title);
        // Binds against root because getView() is still null inside onCreateView.
        ButterKnife.bind(this, root);
        return root;
    }

    public void setBarTitle(int titleRes) {
        mTvTitle.setText(titleRes);
    }

    public void setBarTitle(String title) {
        mTvTitle.setText(title);
    }

    public void showMsg(int msgRes) {
        Toast.makeText(getActivity(), msgRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showMsg but with the long toast duration.
     */
    public void toastMsg(int msgRes) {
        Toast.makeText(getActivity(), msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs an attached activity; getActivity() returns null before attach and after detach.
     */
    public void setSoftInputMode(int mode) {
        getActivity().getWindow().setSoftInputMode(mode);
    }

    /**
     * 主页退出时调用，子类释放资源
     */
    public void onRelease() {
    }
}
