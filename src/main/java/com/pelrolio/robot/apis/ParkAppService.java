/*
 * Retrofit interface for the parking app's endpoints. Each method returns an rx Observable, and
 * the request is made only when that Observable is subscribed. Every GET method puts all of its
 * arguments, the token included, into the URL query string under the keys in its @Query
 * annotations, while manualConfirmOrUpdatePlate serialises a PlateConfirm as its body. Replies
 * come wrapped in BaseResponse for one item or BaseListResponse for lists. The raw BaseResponse
 * type is used where no payload type is declared.
 */
package com.pelrolio.robot.apis;

import com.pelrolio.robot.models.bean.CarConfirmItem;
import com.pelrolio.robot.models.bean.CarHomeItem;
import com.pelrolio.robot.models.bean.CarSearchSummary;
import com.pelrolio.robot.models.bean.ChargeTypeInfo;
import com.pelrolio.robot.models.bean.DutyResponse;
import com.pelrolio.robot.models.bean.FreeTypeInfo;
import com.pelrolio.robot.models.bean.ParkDetail;
import com.pelrolio.robot.models.bean.PassInfo;
import com.pelrolio.robot.models.request.PlateConfirm;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Paths are relative, so each resolves against the base URL of the Retrofit instance that creates
 * this interface. Parameter types follow each endpoint: parkId is a String in some methods and an
 * int in others, and getCarExceptionList pages through pageSize and pageNo. setDutyStatus and
 * updateDutyLocation send the same fields apart from dutyStatus, and they pass coordinates as
 * strings, so the caller decides how the numbers are formatted. In uploadOpenGate the Java
 * parameter inCount goes out under the key InCount, which keeps its capital I.
 */
public interface ParkAppService {


    //获取车场信息
    @GET("getCurrentParkInfo")
    Observable<BaseResponse<CarHomeItem>> getCurrentParkInfo(@Query("unitId") String unitId,
                                                             @Query("token") String token);

    /**
     * The Java parameter unitId is sent under the query key parkId, so the caller must pass the
     * park identifier here. type is sent as a plain int to choose which kind of car is looked up.
     */
    @GET("findMonthOrTempCarInfoByPlate")
    Observable<BaseListResponse<CarSearchSummary>> findMonthOrTempCarInfoByPlate(@Query("parkId") String unitId,
                                                                                 @Query("token") String token,
                                                                                 @Query("plate") String plate,
                                                                                 @Query("type") int type);

    //手动修改车牌
    @POST("manualConfirmOrUpdatePlate")
    Observable<BaseResponse> manualConfirmOrUpdatePlate(@Body PlateConfirm plateConfirm);

    //车辆查询
    @GET("queryCarInfo")
    Observable<BaseListResponse<ParkDetail>> queryCarInfo(@Query("queryKeyword") String keyword,
                                                          @Query("unitId") String unitId,
                                                          @Query("parkId") String parkId,
                                                          @Query("token") String token);

    //收费类型查询
    @GET("getTempCarChargeTypeList")
    Observable<BaseListResponse<ChargeTypeInfo>> getChargeTypeList(@Query("parkId") int parkId,
                                                                   @Query("token") String token);

    //免费车类型列表
    @GET("getFreeCarTypeList")
    Observable<BaseListResponse<FreeTypeInfo>> getFreeTypeList(@Query("parkId") int parkId,
                                                               @Query("token") String token);

    //通道列表
    @GET("getParkChannelList")
    Observable<BaseListResponse<PassInfo>> getPassList(@Query("parkId") int parkId,
                                                       @Query("channnelType") int channnelType,
                                                       @Query("token") String token);

    //设置用户再勤状态
    @GET("setDutyStatus")
    Observable<BaseResponse<DutyResponse>> setDutyStatus(@Query("parkId") int parkId,
                                                         @Query("token") String token,
                                                         @Query("userId") String userId,
                                                         @Query("unitId") String unitId,
                                                         @Query("longitude") String longitude,
                                                         @Query("latitude") String latitude,
                                                         @Query("dutyStatus") int dutyStatus,
                                                         @Query("userName") String userName);

    //修改员工位置信息
    @GET("updateUserLocationInfo")
    Observable<BaseResponse<DutyResponse>> updateDutyLocation(@Query("parkId") int parkId,
                                                              @Query("token") String token,
                                                              @Query("userId") String userId,
                                                              @Query("unitId") String unitId,
                                                              @Query("longitude") String longitude,
                                                              @Query("latitude") String latitude,
                                                              @Query("userName") String userName);

    /**
     *保安APP开闸记录上传接口
     */
    @GET("appOperateDataPoint")
    Observable<BaseResponse> uploadOpenGate(@Query("openGateCount") int openGateCount,
                                            @Query("outCount") int outCount,
                                            @Query("InCount") int inCount,
                                            @Query("userId") String userId,
                                            @Query("parkId") int parkId,
                                            @Query("token") String token);


    //查询当前异常车辆
    @GET("getCarExceptionList")
    Observable<BaseListResponse<CarConfirmItem>> getCarExceptionList(@Query("parkId") int parkId,
                                                                     @Query("exceptionType") int exceptionType,
                                                                     @Query("token") String token,
                                                                     @Query("pageSize") int pageSize,
                                                                     @Query("pageNo") int pageNo);



}
