package com.pelrolio.robot.apis;

import com.pelrolio.robot.network.http.BaseResponse;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 消息推送相关接口
 */
public interface MsgService {

    //上传推送的设备 token
    @GET("registerDeviceToken")
    Observable<BaseResponse> registerDeviceToken(@Query("userId") String userId,
                                                 @Query("token") String token,
                                                 @Query("deviceToken") String deviceToken,
                                                 @Query("manufacturer") String manufacturer);
}
