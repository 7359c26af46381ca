/*
 * Handles one channel's pending exception. It opens with a PassInfo in the request extra, loads
 * the channel's exception list, shows the first exception with its tips, plate and picture, and
 * then loads the free-type choices. The operator can then submit either an entry registration or
 * an allow-pass request with the corrected plate. Both buttons share getPlate's empty check and
 * submit's result handling: success sets RESULT_OK and closes, while an empty exception list sets
 * RESULT_NO_EXCEPTION and closes at once. The protected getTitleId, getRegisterTextId and register
 * let a subclass change the title, the button text and the registration call.
 */
package com.pelrolio.robot.ui.fragment.car;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oeasy.lib.helper.TimeUtils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.common.tools.DelayImageHelper;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.CodeResponse;
import com.pelrolio.robot.models.bean.FreeTypeInfo;
import com.pelrolio.robot.models.bean.PassExceptionModel;
import com.pelrolio.robot.models.bean.PassInfo;
import com.pelrolio.robot.models.request.AllowRequest;
import com.pelrolio.robot.models.request.EntryRequest;
import com.pelrolio.robot.models.request.ExtionRequest;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 入场登记：显示通道当前异常，可修正车牌后放行或登记入场；通道无异常时返回 100
 */
public class EntryAccessFragment extends CommunityFragment {
    /**
     * Distinct from Activity.RESULT_OK, so the caller can tell "nothing to handle" from a
     * completed submission.
     */
    public static final int RESULT_NO_EXCEPTION = 100;

    @Inject
    ParkCommonService mParkCommonService;
    @Inject
    ParkAppService mParkAppService;
    @Inject
    DataManager mDataManager;
    /**
     * Read in onViewCreated; it supplies the channel name for the title and the channel number for
     * every request.
     */
    protected PassInfo mPassInfo;
    /**
     * Source of the recognized plate, picture name, room number and exception and park types for
     * both requests.
     */
    protected PassExceptionModel mException;
    private EditText mEtPlate;
    private Spinner mSpFreeType;
    /**
     * Starts empty, so a submission made before the free types load carries no free type.
     */
    private List<FreeTypeInfo> mFreeTypes = new ArrayList<>();

    public EntryAccessFragment() {
        App.getInjectGraph().inject(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_access;
    }

    @Override
    public CommunityFragment.ActionBarType getActionBarType() {
        return ActionBarType.DEFAULT;
    }

    protected int getTitleId() {
        return R.string.title_entry_access;
    }

    protected int getRegisterTextId() {
        return R.string.pass_entry;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The launching request must carry PassListFragment.EXTRA_DATA.
        mPassInfo = (PassInfo) getRequest().getSerializableExtra(PassListFragment.EXTRA_DATA);
        setBarTitle(getString(getTitleId()) + " " + mPassInfo.getChannelName());
        mEtPlate = (EditText) view.findViewById(R.id.et_access_plate);
        mSpFreeType = (Spinner) view.findViewById(R.id.sp_access_free_type);
        Button btnRegister = (Button) view.findViewById(R.id.btn_access_register);
        btnRegister.setText(getRegisterTextId());
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plate = getPlate();
                if (plate != null) {
                    // Routed through the overridable register(), so a subclass can change the
                    // endpoint without touching the click handling.
                    submit(register(plate));
                }
            }
        });
        view.findViewById(R.id.btn_access_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plate = getPlate();
                if (plate != null) {
                    submit(mParkCommonService.allowPass(createAllowRequest(plate)));
                }
            }
        });
        // Started after the views are bound, because showException writes into them.
        loadException();
    }

    /**
     * 获取通道当前异常，没有异常则返回 100
     */
    private void loadException() {
        ExtionRequest request = new ExtionRequest();
        request.setParkId(mDataManager.getCurParkId());
        // The channel number is sent as the channel id here and in both submit requests.
        request.setChannelId(mPassInfo.getChannelNo());
        mParkCommonService.getChannelExceptionList(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<List<PassExceptionModel>>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<List<PassExceptionModel>> response) {
                        List<PassExceptionModel> list = response.getData();
                        // An empty list closes the page with result 100 without showing the
                        // content.
                        if (list.isEmpty()) {
                            setResult(RESULT_NO_EXCEPTION);
                            finish();
                        } else {
                            // Only the first exception is used; later entries are not shown.
                            showException(list.get(0));
                        }
                    }
                }, new ThrowableAction(this));
    }

    private void showException(PassExceptionModel model) {
        mException = model;
        View view = getView();
        // Example: park type text "P" and tips "T" give "P  T"; an empty park type text gives just
        // "T".
        view.findViewById(R.id.ll_access_content).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_access_tips)).setText(
                (TextUtils.isEmpty(model.getParkTypeText()) ? "" : model.getParkTypeText() + "  ") + model.getTips());
        mEtPlate.setText(model.getPlateNum());
        final ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_access_picture);
        final String url = model.getCarPicture();
        // Sizes from dimension resources are passed to the downloader as the target size.
        final int width = getResources().getDimensionPixelSize(R.dimen.pass_pic_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.pass_pic_height);
        // The download runs on its own thread to keep network I/O off the main thread, and the
        // bitmap is posted back to the ImageView so that it is set on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = DelayImageHelper.downloadBitmap(url, width, height);
                ivPicture.post(new Runnable() {
                    @Override
                    public void run() {
                        ivPicture.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        // Free types load only once an exception is shown, so nothing is fetched when the page
        // closes with 100.
        loadFreeTypes();
    }

    private void loadFreeTypes() {
        // The park id is parsed as an int; a non-numeric id throws NumberFormatException.
        mParkAppService.getFreeTypeList(Integer.parseInt(mDataManager.getCurParkId()), mDataManager.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseListResponse<FreeTypeInfo>>(this) {
                    @Override
                    public void onSuccessedCall(BaseListResponse<FreeTypeInfo> response) {
                        // mFreeTypes is replaced by the response list, so each spinner position
                        // maps to the same index in it.
                        mFreeTypes = response.getListData();
                        List<String> names = new ArrayList<>();
                        for (FreeTypeInfo info : mFreeTypes) {
                            names.add(info.getFreeName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpFreeType.setAdapter(adapter);
                    }
                }, new ThrowableAction(this));
    }

    /**
     * 修正后的车牌，为空时提示并返回 null
     */
    private String getPlate() {
        // Trimmed, so a whitespace-only entry counts as empty and shows the error on the field.
        String plate = mEtPlate.getText().toString().trim();
        if (TextUtils.isEmpty(plate)) {
            mEtPlate.setError(getString(R.string.access_plate_hint));
            return null;
        }
        return plate;
    }

    private AllowRequest createAllowRequest(String plate) {
        AllowRequest request = new AllowRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(mPassInfo.getChannelNo());
        // The access type comes from the "type_carpark" int extra and defaults to TYPE_ENTRY.
        request.setAccessType(String.valueOf(getRequest().getIntExtra("type_carpark", PassListFragment.TYPE_ENTRY)));
        request.setIsOffline("0");
        request.setOperatorId(mDataManager.getUserInfo().getId());
        request.setOperatorName(mDataManager.getUserInfo().getName());
        request.setExceptionType(mException.getExceptionType());
        request.setPictureName(mException.getPictureName());
        request.setRoomNo(mException.getRoomNo());
        // The recognized plate goes in plateNum and the operator's text in confirmPlateNum.
        request.setPlateNum(mException.getPlateNum());
        request.setConfirmPlateNum(plate);
        int position = mSpFreeType.getSelectedItemPosition();
        // The bounds check covers no selection (-1) and a free-type list that has not loaded yet.
        if (position >= 0 && position < mFreeTypes.size()) {
            FreeTypeInfo freeType = mFreeTypes.get(position);
            request.setFreeType(String.valueOf(freeType.getFreeType()));
            request.setFreeTypeName(freeType.getFreeName());
        }
        return request;
    }

    /**
     * 登记入场
     */
    protected Observable<BaseResponse<CodeResponse>> register(String plate) {
        EntryRequest request = new EntryRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(mPassInfo.getChannelNo());
        request.setPlateNum(mException.getPlateNum());
        request.setUpdatePlateNum(plate);
        // Both the update plate and the plate carry the operator's text; the recognized one goes
        // in plateNum above.
        request.setPlate(plate);
        // Example: if the recognized plate is kept unchanged this sends "0"; any edit sends "1".
        request.setIsHandInputPlate(plate.equals(mException.getPlateNum()) ? "0" : "1");
        request.setParkType(String.valueOf(mException.getParkType()));
        request.setPictureName(mException.getPictureName());
        request.setRoomNo(mException.getRoomNo());
        // The entry time is the device's current time in this pattern.
        request.setEnterTime(TimeUtils.getTime("yyyy-MM-dd HH:mm:ss"));
        return mParkCommonService.uploadEntryInfo(request);
    }

    private void submit(Observable<BaseResponse<CodeResponse>> observable) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<CodeResponse>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<CodeResponse> response) {
                        CodeResponse detail = response.getData();
                        // Success needs data with returnCode "1"; anything else shows the failure
                        // message and keeps the page open for another try.
                        if (detail != null && "1".equals(detail.getReturnCode())) {
                            showMsg(R.string.access_success);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showMsg(R.string.access_fail);
                        }
                    }
                }, new ThrowableAction(this));
    }
}
