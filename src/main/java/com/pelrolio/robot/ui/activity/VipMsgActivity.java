/*
 * Shows one VIP push from the DATA extra: its channel id in a formatted line and its content text.
 * The close button in the action bar finishes the activity.
 */
package com.pelrolio.robot.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityActivity;
import com.pelrolio.robot.push.PushModel;

/**
 * VIP 消息：显示通知带来的一条 VIP 推送（通道、内容）
 */
public class VipMsgActivity extends CommunityActivity {
    public static final String EXTRA_DATA = "DATA";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_vip_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarType(ActionBarType.DEFAULT);
        setBarTitle(getString(R.string.title_vip_notify));
        addRightTextBtn(R.string.name_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PushModel info = (PushModel) getIntent().getSerializableExtra(EXTRA_DATA);
        // Without the extra the page keeps the layout's own text.
        if (info != null) {
            ((TextView) findViewById(R.id.tv_vip_channel)).setText(getString(R.string.vip_channel, info.getChannelId()));
            ((TextView) findViewById(R.id.tv_vip_content)).setText(info.getContent());
        }
    }
}
