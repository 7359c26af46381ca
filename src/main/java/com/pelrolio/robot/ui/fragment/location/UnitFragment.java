/*
 * Shows the units of a city chosen earlier and acts on the one the user picks. The city name and
 * code arrive as request extras. Once the view exists, the unit list is fetched off the main
 * thread and shown by name, with an empty-state view when none come back. A tap either returns the
 * unit to the caller, if the request asked for data back, or makes it the current unit, loads that
 * unit's park info and opens the main screen on its home page.
 */
package com.pelrolio.robot.ui.fragment.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fragmentmaster.app.Request;
import com.pelrolio.robot.App;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.UserService;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.R;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.CarHomeItem;
import com.pelrolio.robot.models.bean.UnitModel;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 说明：选择城市下的小区（单位）
 */
public class UnitFragment extends CommunityFragment {
    /**
     * Extra key under which the chosen unit is placed in the result Request when the caller asked
     * for data back.
     */
    public static final String RESULT_UNIT_INFO = "unitInfo";

    @Inject
    UserService mUserService;
    @Inject
    ParkAppService mParkAppService;
    @Inject
    DataManager mDataManager;
    /**
     * Set only by the list callback. The names given to the adapter are built in this list's
     * order, so a tapped position indexes straight into it.
     */
    private List<UnitModel> mUnits;

    public UnitFragment() {
        // Injection happens in the constructor, so the services and data manager are ready before
        // any lifecycle callback uses them.
        App.getInjectGraph().inject(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_unit;
    }

    @Override
    public CommunityFragment.ActionBarType getActionBarType() {
        return ActionBarType.DEFAULT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBarTitle(getRequest().getStringExtra("cityName"));
        final ListView lvUnit = (ListView) view.findViewById(R.id.lv_unit);
        final View emptyView = view.findViewById(R.id.tv_unit_empty);
        lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onUnitChoice(mUnits.get(position));
            }
        });
        mUserService.getUnitList(getRequest().getStringExtra("cityCode"), mDataManager.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseListResponse<UnitModel>>(this) {
                    @Override
                    public void onSuccessedCall(BaseListResponse<UnitModel> response) {
                        List<String> names = new ArrayList<>();
                        mUnits = response.getListData();
                        for (UnitModel unit : mUnits) {
                            names.add(unit.getName());
                        }
                        lvUnit.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                        // Zero units shows the empty-state view; one or more hides it.
                        emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new ThrowableAction(this));
    }

    private void onUnitChoice(UnitModel unit) {
        // returnData defaults to false, so only callers that set it get the unit back. Every other
        // caller changes the app's current unit.
        if (getRequest().getBooleanExtra("returnData", false)) {
            Request data = new Request();
            data.putExtra(RESULT_UNIT_INFO, unit);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        // The unit is saved first because the park request below reads its id back through
        // getUnitId.
        mDataManager.saveUnitInfo(unit);
        mParkAppService.getCurrentParkInfo(mDataManager.getUnitId(), mDataManager.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<CarHomeItem>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<CarHomeItem> response) {
                        // The park info is stored before the main screen opens on its home page,
                        // and then this screen closes.
                        mDataManager.saveParkInfo(response.getData());
                        MainActivity.startMainActivity(getActivity(), MainActivity.PAGE_HOME, 0, 0);
                        finish();
                    }
                }, new ThrowableAction(this));
    }
}
