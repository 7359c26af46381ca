/*
 * Reuses the parent's entry-access screen for vehicles that are leaving. It swaps the title and
 * button text. Instead of registering an entry, it builds an exit record from the current park,
 * the pass channel, the pending exception and the signed-in operator. It returns the upload as an
 * observable rather than sending it here.
 */
package com.pelrolio.robot.ui.fragment.car;

import com.oeasy.lib.helper.TimeUtils;
import com.pelrolio.robot.R;
import com.pelrolio.robot.models.bean.CodeResponse;
import com.pelrolio.robot.models.request.ExitRequest;
import com.pelrolio.robot.network.http.BaseResponse;

import rx.Observable;

/**
 * 出场收费：同入场页面，登记改为上传离场信息
 */
public class ExitAccessFragment extends EntryAccessFragment {

    @Override
    protected int getTitleId() {
        return R.string.title_exit_access;
    }

    @Override
    protected int getRegisterTextId() {
        return R.string.pass_charge;
    }

    @Override
    protected Observable<BaseResponse<CodeResponse>> register(String plate) {
        ExitRequest request = new ExitRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setOutChannelNo(mPassInfo.getChannelNo());
        request.setOutPlateCn(plate);
        // The plate the operator confirmed fills both the exit plate field and the updated plate
        // field.
        request.setUpdatePlateNum(plate);
        request.setParkType(String.valueOf(mException.getParkType()));
        request.setOutPictureName(mException.getPictureName());
        request.setUnusualType(mException.getExceptionType());
        request.setOutOperatorId(mDataManager.getUserInfo().getId());
        // The exit time is the device clock at the moment register runs, formatted to the second.
        request.setOutTime(TimeUtils.getTime("yyyy-MM-dd HH:mm:ss"));
        return mParkCommonService.uploadExitInfo(request);
    }
}
