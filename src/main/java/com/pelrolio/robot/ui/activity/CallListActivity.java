/*
 * Keeps pending call requests in mCalls, at most one per channel, and switches between the list
 * and a call pane, mCallView. Clicking a row sends answerToCall to the server; on success
 * startCall moves that request into mCurCall, shows the video fragment, registers mCallListener
 * and places the outgoing call. When Linphone reports CallReleased, closeCall reverses these
 * steps. The activity finishes when a removal leaves the list empty with no active call, or when a
 * call ends with the list empty.
 */
package com.pelrolio.robot.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oeasy.lib.helper.Utils;
import com.oeasy.visalintercom.utils.CallUtils;
import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.base.CommunityActivity;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.request.CallState;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.push.PushModel;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.ui.fragment.visualintercom.OutCallVideoFragment;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通道呼叫请求列表。DutyService 收到来电请求（8010）时打开本页（extra DATA），之后的请求经本地广播
 * com.pelrolio.robot.CALL.PUSH 到达：TYPE "1" 加入，"2" 移除（按通道）。点选一条先在服务器应答，
 * 再在本页显示 OutCallVideoFragment 与该通道视频通话；通话结束回到列表，列表为空时关闭。
 */
public class CallListActivity extends CommunityActivity implements AdapterView.OnItemClickListener {
    /**
     * The receiver is registered with LocalBroadcastManager, so senders must use it too.
     */
    public static final String ACTION_CALL_PUSH = "com.pelrolio.robot.CALL.PUSH";
    // 与 OutCallFragment 缺省的呼叫版本一致
    private static final int CALL_VERSION = 3;

    @Inject
    DataManager mDataManager;
    @Inject
    ParkCommonService mParkCommonService;

    /**
     * Backs mAdapter directly; every change is followed by notifyDataSetChanged.
     */
    private final List<PushModel> mCalls = new ArrayList<>();
    private ArrayAdapter<PushModel> mAdapter;
    private ListView mListView;
    private View mCallView;
    /** 正在通话的请求 */
    private PushModel mCurCall;

    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // DutyService 在长连接的读线程上同步发出本广播，列表只在主线程改
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushModel model = (PushModel) intent.getSerializableExtra("DATA");
                    // Any TYPE other than the add value, including a missing one, is handled as a
                    // removal by channel.
                    if (DutyService.PUSH_TYPE_ADD.equals(intent.getStringExtra("TYPE"))) {
                        addCall(model);
                    } else {
                        removeCall(model.getChannelId());
                    }
                }
            });
        }
    };

    private final LinphoneCoreListenerBase mCallListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // Only CallReleased is handled; the page returns to the list however the call ended.
            if (state == LinphoneCall.State.CallReleased) {
                closeCall();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_call_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInjectGraph().inject(this);
        setActionBarType(ActionBarType.DEFAULT);
        setBarTitle(getString(R.string.title_call_list));
        mCallView = findViewById(R.id.rl_call_video);
        findViewById(R.id.iv_call_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.hangUp();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_call_list);
        // The row text comes from the channel name through a string resource, not from
        // PushModel.toString.
        mAdapter = new ArrayAdapter<PushModel>(this, android.R.layout.simple_list_item_1, mCalls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getString(R.string.call_list_item, getItem(position).getChannelName()));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The request that launched the page becomes the first row.
        addCall((PushModel) getIntent().getSerializableExtra("DATA"));
        // Local broadcasts sent before this registration are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter(ACTION_CALL_PUSH));
    }

    /** 同一通道只保留最新的请求 */
    private void addCall(PushModel model) {
        // Example: if channel A is listed and a new request for A arrives, the old row is removed
        // and the new one is appended at the end.
        removeChannel(model.getChannelId());
        mCalls.add(model);
        mAdapter.notifyDataSetChanged();
    }

    private void removeCall(String channelId) {
        removeChannel(channelId);
        mAdapter.notifyDataSetChanged();
        // During a call the list is hidden and a removal only updates it; the page stays open
        // because mCurCall is set.
        if (mCalls.isEmpty() && mCurCall == null) {
            finish();
        }
    }

    private void removeChannel(String channelId) {
        // Removes every row of the channel, not just the first.
        for (Iterator<PushModel> it = mCalls.iterator(); it.hasNext(); ) {
            if (it.next().getChannelId().equals(channelId)) {
                it.remove();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 对讲数据未加载完成时只提示，同 PassListFragment.onOpenVideo
        if (!ServiceManager.initInfoFlag || LinphoneManager.getLc() == null) {
            showMsg(R.string.msg_talk_error);
            return;
        }
        // The position indexes mCalls directly because the adapter wraps the same list.
        final PushModel model = mCalls.get(position);
        CallState request = new CallState();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(model.getChannelId());
        request.setUserId(mDataManager.getUserInfo().getId());
        request.setUserStatus("2");
        mParkCommonService.answerToCall(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse response) {
                        // The call starts only after the server accepts; on an error
                        // ThrowableAction handles it and the row stays.
                        startCall(model);
                    }
                }, new ThrowableAction(this));
    }

    /** 显示视频页并呼叫该通道，账号的拼法同 PassListFragment.onOpenVideo */
    private void startCall(PushModel model) {
        // mCurCall is set before the row is removed, so an empty list alone does not close the
        // page during the call.
        mCurCall = model;
        mCalls.remove(model);
        mAdapter.notifyDataSetChanged();
        mDataManager.setPrefEntry("pref_talk_channel", model.getChannelId());
        // The account is the unit id, the sentry box number and the channel id, each passed
        // through Utils.formartId and joined by "_", ending in "td"; the "" + turns a null sentry
        // box number into the text "null".
        String accuntStr = Utils.formartId(mDataManager.getCurUnitInfo().getId())
                + "_" + Utils.formartId("" + model.getSentryBoxNo()) + "_"
                + Utils.formartId(model.getChannelId()) + "_" + "td";
        Bundle args = new Bundle();
        args.putString("accunt", accuntStr);
        args.putInt("callVersion", CALL_VERSION);
        OutCallVideoFragment fragment = new OutCallVideoFragment();
        fragment.setArguments(args);
        mListView.setVisibility(View.GONE);
        mCallView.setVisibility(View.VISIBLE);
        // commitNow attaches the fragment before the call is placed below.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_call_video, fragment).commitNow();
        // Added just before dialing so that this call's release returns the page to the list.
        LinphoneManager.getLc().addListener(mCallListener);
        LinphoneManager.getInstance().newOutgoingCall(accuntStr, SettingsUtils.getPropAccuntId(this), CALL_VERSION);
    }

    /** 通话结束：移除视频页回到列表，列表为空时关闭 */
    private void closeCall() {
        LinphoneCore lc = LinphoneManager.getLc();
        // When the core is gone only the view state is reset.
        if (lc != null) {
            lc.removeListener(mCallListener);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_call_video);
        if (fragment != null) {
            // commitAllowingStateLoss avoids an exception when the release arrives after the
            // activity state is saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mCurCall = null;
        mCallView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // mCurCall was just cleared, so an empty list now closes the page.
        if (mCalls.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a call only hangs up; the page changes when CallReleased arrives.
        if (mCurCall != null) {
            CallUtils.hangUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no request is added to a closing page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        LinphoneManager manager = LinphoneManager.getInstance();
        if (manager != null) {
            LinphoneManager.getLc().removeListener(mCallListener);
            // 离开本页即结束通话，停止来电铃声
            if (mCurCall != null) {
                CallUtils.hangUp();
            }
            // Ringing is stopped whenever the manager exists, whether or not a call was active.
            manager.stopRinging();
        }
        super.onDestroy();
    }
}
