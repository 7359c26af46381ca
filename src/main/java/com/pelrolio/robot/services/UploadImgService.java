/*
 * Uploads one plate image per start request. The start Intent gives a picture name and a local
 * path; the park server is asked for an upload token, and on success the file is sent to Qiniu
 * storage under that name. The service is not stopped after a Qiniu upload, and the resulting hash
 * is only logged.
 */
package com.pelrolio.robot.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.UploadPicRes;
import com.pelrolio.robot.models.bean.UploadResponse;
import com.pelrolio.robot.models.request.PlateImg;
import com.pelrolio.robot.models.request.UploadRequest;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import javax.inject.Inject;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.linphone.mediastream.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 上传车牌图片
 */
public class UploadImgService extends Service {
    private static final String TAG = "UploadImgService";
    @Inject
    ParkCommonService mParkRecordService;
    @Inject
    DataManager mDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        App.getInjectGraph().inject(this);
        if (mParkRecordService == null) {
            return;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras "image_name" and "image" are passed as is, without checks; a null Intent does
        // nothing.
        if (intent != null) {
            String pictureName = intent.getStringExtra("image_name");
            String picturePath = intent.getStringExtra("image");
            uploadQiniu(pictureName, picturePath);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Alternative path that sends the whole file as Base64 in the request and stops the service
     * only on failure or error.
     */
    public void uploadPassImg(String pictureName, String picturePath) {
        UploadRequest request = new UploadRequest();
        request.setPictureName(pictureName);
        request.setParkId(mDataManager.getCurParkId());
        request.setPictureFileStr(Utils.file2Base64(picturePath));
        mParkRecordService.uploadPlateImage(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<UploadResponse>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<UploadResponse> response) {

                    }

                    @Override
                    public void onFailedCall(BaseResponse<UploadResponse> response) {
                        stopSelf();
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        stopSelf();
                    }
                });
    }

    /**
     * Setting getToken asks the server for an upload token rather than sending image data; errors
     * are handled only by the default ThrowableAction.
     */
    public void uploadQiniu(final String plateImgName, final String picturePath) {
        Log.i(TAG, "plateImgName=" + plateImgName);
        PlateImg plate = new PlateImg();
        plate.setParkId(mDataManager.getCurParkId());
        plate.setPictureName(plateImgName);
        plate.setGetToken(true);
        mParkRecordService.uploadPlateImage(plate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<UploadPicRes>>(App.getAppContext()) {
                    @Override
                    public void onSuccessedCall(BaseResponse<UploadPicRes> response) {
                        UploadPicRes uploadPicRes = response.getData();
                        // Empty data skips the upload with no other effect.
                        if (uploadPicRes != null) {
                            String token = uploadPicRes.getToken();
                            uploadImgQiniu(token, new File(picturePath), plateImgName);
                        }
                    }
                }, new ThrowableAction(App.getAppContext()));
    }

    /**
     * The file is stored under picName as its key; the final null passes no extra upload options.
     */
    public static void uploadImgQiniu(String token, File file, String picName) {
        UploadManager um = new UploadManager();
        um.put(file, picName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                try {
                    // If the upload fails or res is null, the parse fails and the exception is
                    // caught and printed, so a failed upload is only visible in the log.
                    JSONTokener jsonParser = new JSONTokener(res.toString());
                    JSONObject json = (JSONObject) jsonParser.nextValue();
                    String hash = json.getString("hash");
                    Log.i(TAG, "upload img suc " + hash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }


}
