/*
 * Reports a gate-opening count to the park service, filling in the current user id, park id and
 * token from DataManager and running the request on the io scheduler; the result is only logged.
 */
package com.pelrolio.robot.common.tools;

import android.content.Context;
import android.util.Log;

import com.pelrolio.robot.App;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.network.http.BaseResponse;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 开闸记录上传
 */
public class ParkInfoHelper {
    private static final String TAG = "ParkInfoHelper";
    @Inject
    ParkAppService mParkAppService;
    @Inject
    DataManager mDataManager;

    public ParkInfoHelper(Context context) {
        App.getInjectGraph().inject(this);
    }

    public void uploadOpenGate(int count) {
        // The two zero arguments are fixed; the park id is parsed to int, so a non-numeric id
        // throws NumberFormatException here before any request is made.
        mParkAppService.uploadOpenGate(count, 0, 0, mDataManager.getUserInfo().getId(),
                Integer.parseInt(mDataManager.getCurParkId()), mDataManager.getToken())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseResponse>() {
                    @Override
                    public void call(BaseResponse response) {
                        // Nothing is returned to the caller; success or failure shows up only in
                        // the log.
                        Log.d(TAG, "uploadOpenGate code=" + response.getCode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "uploadOpenGate failed", throwable);
                    }
                });
    }
}
