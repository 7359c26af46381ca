/*
 * Two-tab message list: page 0 loads pass exceptions and page 1 loads alarm records, both for the
 * current park and both shown in one row format. setPage is the single entry point: it stores the
 * page, colors the tabs and starts a load. It may be called before the view exists, in which case
 * only mPage is stored and onViewCreated applies it later. A response for a page that is no longer
 * selected is discarded.
 */
package com.pelrolio.robot.ui.fragment.car;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.PassExcResponse;
import com.pelrolio.robot.models.request.ExceListRequest;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.fragment.NeedFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 消息：第0页放行异常，第1页报警记录
 */
public class CarMessageFragment extends NeedFragment {
    public static final int PAGE_EXCEPTION = 0;
    public static final int PAGE_ALARM = 1;

    @Inject
    ParkCommonService mParkCommonService;
    @Inject
    DataManager mDataManager;
    private int mPage = PAGE_EXCEPTION;
    private TextView[] mTabs;
    private ListView mLvMsg;
    private TextView mTvEmpty;

    public CarMessageFragment() {
        App.getInjectGraph().inject(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_car_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvMsg = (ListView) view.findViewById(R.id.lv_msg);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_msg_empty);
        mTabs = new TextView[]{(TextView) view.findViewById(R.id.tv_msg_exception),
                (TextView) view.findViewById(R.id.tv_msg_alarm)};
        for (int i = 0; i < mTabs.length; i++) {
            final int page = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPage(page);
                }
            });
        }
        setPage(mPage);
    }

    @Override
    public void setPage(int page) {
        // Any value other than PAGE_ALARM falls back to exceptions; for example, setPage(5) shows
        // page 0.
        mPage = page == PAGE_ALARM ? PAGE_ALARM : PAGE_EXCEPTION;
        // mTabs stays set after the view is destroyed, so isViewDestroy is also checked.
        if (mTabs == null || isViewDestroy()) {
            return;
        }
        for (int i = 0; i < mTabs.length; i++) {
            // The selected tab gets the fixed RGB color and the others turn gray.
            mTabs[i].setTextColor(i == mPage ? Color.rgb(25, 118, 210) : Color.GRAY);
        }
        loadPage(mPage);
    }

    private void loadPage(final int page) {
        ExceListRequest request = new ExceListRequest();
        request.setParkId(mDataManager.getCurParkId());
        // Both endpoints return the same response type, so one subscriber handles either page.
        Observable<BaseResponse<List<PassExcResponse>>> observable = page == PAGE_ALARM
                ? mParkCommonService.getAlarmList(request) : mParkCommonService.getPassExcList(request);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<List<PassExcResponse>>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<List<PassExcResponse>> response) {
                        // Example: tapping alarms and then exceptions quickly sets mPage to 0; if
                        // the alarm reply arrives last, page 1 differs from 0 and the reply is
                        // ignored.
                        if (page == mPage) {
                            showList(response.getData());
                        }
                    }
                }, new ThrowableAction(this));
    }

    private void showList(List<PassExcResponse> data) {
        List<String> rows = new ArrayList<>();
        for (PassExcResponse item : data) {
            // Each row is the time, two spaces and the channel name, then a newline, the plate
            // followed by two spaces when it is not null, and the content.
            rows.add(item.getTime() + "  " + item.getChannelName() + "\n"
                    + (item.getPlateNum() == null ? "" : item.getPlateNum() + "  ") + item.getContent());
        }
        // A new adapter on each load replaces the previous rows; an empty result shows the empty
        // label.
        mLvMsg.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        mTvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
