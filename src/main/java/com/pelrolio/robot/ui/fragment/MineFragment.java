/*
 * Shows the current user's name and bound phone, and tapping the phone row opens
 * PhoneBindFragment. Other code can push a new phone number by calling notifyDataChanged with
 * ACTION_BIND_PHONE and KEY_BIND_PHONE. The receiver is registered in onViewCreated and
 * unregistered in onDestroyView, so updates arrive only while the view exists.
 */
package com.pelrolio.robot.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.ui.fragment.user.PhoneBindFragment;

import javax.inject.Inject;

/**
 * 我的：用户名、绑定手机
 */
public class MineFragment extends CommunityFragment {
    public static final String ACTION_BIND_PHONE = "com.pelrolio.robot.change.BINDPHONE";
    public static final String KEY_BIND_PHONE = "bind_phone";

    @Inject
    DataManager mDataManager;
    private TextView mTvPhone;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPhone(intent.getStringExtra(KEY_BIND_PHONE));
        }
    };

    /**
     * Injected in the constructor, so mDataManager is set before any lifecycle callback.
     */
    public MineFragment() {
        App.getInjectGraph().inject(this);
    }

    /**
     * 通知"我的"页面数据变化，key 为数据名，value 为新值
     */
    public static void notifyDataChanged(Context context, String key, String value, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvPhone = (TextView) view.findViewById(R.id.tv_mine_phone);
        User user = mDataManager.getUserInfo();
        // With no user, both texts keep their layout defaults.
        if (user != null) {
            ((TextView) view.findViewById(R.id.tv_mine_name)).setText(user.getName());
            showPhone(user.getBindPhone());
        }
        view.findViewById(R.id.ll_mine_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(PhoneBindFragment.class);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter(ACTION_BIND_PHONE));
    }

    private void showPhone(String phone) {
        // A null or empty number shows the unbound text.
        mTvPhone.setText(TextUtils.isEmpty(phone) ? getString(R.string.mine_phone_unbound) : phone);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated, so mTvPhone is not updated after its view is
        // gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
