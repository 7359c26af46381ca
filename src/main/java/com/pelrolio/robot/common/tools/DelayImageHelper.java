/*
 * Fetches the current picture of a parking channel in two steps: it asks the park service for the
 * picture URL of the current park and channel, then downloads and scales that image on the same io
 * thread. Each outcome is posted to the main thread and handed to the single callback set through
 * setCallback, which must be set before a result arrives. Three outcomes are told apart: request
 * failure, download failure with the URL, and success with the bitmap.
 */
package com.pelrolio.robot.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelrolio.robot.App;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.CurPictureItem;
import com.pelrolio.robot.network.http.ApiUtil;
import com.pelrolio.robot.network.http.BaseResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 通道当前图片：先取图片地址，再下载并缩放，结果回调在主线程
 */
public class DelayImageHelper {
    private static final String TAG = "DelayImageHelper";

    /**
     * onQequestFaild means the URL request itself failed; onFailed means the URL was obtained but
     * the image could not be fetched or decoded.
     */
    public interface OnImageCallback {
        void onSuccess(String url, Bitmap mBitmap);

        void onFailed(String url);

        void onQequestFaild();
    }

    @Inject
    ParkCommonService mParkCommonService;
    @Inject
    DataManager mDataManager;
    private OnImageCallback mCallback;
    /**
     * Bound to the main looper so callbacks can update views whatever thread produced the result.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DelayImageHelper(Context context) {
        // Dagger fills both @Inject fields here; the context argument is not used.
        App.getInjectGraph().inject(this);
    }

    public void setCallback(OnImageCallback callback) {
        mCallback = callback;
    }

    public void loadPassImage(String channelNo, final int width, final int height) {
        mParkCommonService.getChannelCurrentPicture(mDataManager.getCurParkId(), channelNo)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseResponse<CurPictureItem>>() {
                    @Override
                    public void call(BaseResponse<CurPictureItem> response) {
                        // A response that is unsuccessful or carries no data counts as a request
                        // failure, the same as an error from the observable.
                        if (!ApiUtil.isSuccessful(response) || response.getData() == null) {
                            postResult(null, null, true);
                            return;
                        }
                        String url = response.getData().getPictureUrl();
                        // Runs inside the subscriber on the io scheduler with no observeOn, so the
                        // blocking download stays off the main thread.
                        postResult(url, downloadBitmap(url, width, height), false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "getChannelCurrentPicture failed", throwable);
                        postResult(null, null, true);
                    }
                });
    }

    private void postResult(final String url, final Bitmap bitmap, final boolean requestFailed) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Order matters: a request failure is reported first even though url and bitmap
                // are also null then; otherwise a null bitmap means the download failed.
                if (requestFailed) {
                    mCallback.onQequestFaild();
                } else if (bitmap != null) {
                    mCallback.onSuccess(url, bitmap);
                } else {
                    mCallback.onFailed(url);
                }
            }
        });
    }

    /**
     * 下载图片并缩放到 width x height，失败返回 null（需在子线程调用）
     */
    public static Bitmap downloadBitmap(String url, int width, int height) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // decodeStream returns null for data it cannot decode, which the caller sees as a
            // failure rather than an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            if (bitmap != null) {
                // Scaling ignores aspect ratio; for example, a 1280x720 image requested at 320x320
                // is stretched to a square.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
            return null;
        } finally {
            // The connection is released on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
