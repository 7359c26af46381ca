package com.pelrolio.robot.apis;

import com.pelrolio.robot.models.request.NoticeRequest;
import com.pelrolio.robot.network.http.BaseResponse;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

/**
 * 对讲相关接口
 */
public interface CallService {

    //通知服务器机器人（保安端）状态
    @POST("noticeRobotState")
    Observable<BaseResponse> noticeRobotState(@Body NoticeRequest request);
}
