/*
 * Retrofit interface for the shared parking-service endpoints, mostly POST calls that serialise
 * one request object as the body. Each method returns a cold rx Observable that performs the call
 * once subscribed. Most replies wrap a single payload in BaseResponse. Several list endpoints
 * instead return BaseResponse<List<T>>, which keeps the list inside one response, and only
 * getParkInCashPayList and the two CarSearchSummary searches use BaseListResponse. The few GET
 * methods pass String identifiers as query parameters.
 */
package com.pelrolio.robot.apis;

import com.pelrolio.robot.models.bean.CarSearchSummary;
import com.pelrolio.robot.models.bean.ChargeDetail;
import com.pelrolio.robot.models.bean.ChargeItem;
import com.pelrolio.robot.models.bean.CodeResponse;
import com.pelrolio.robot.models.bean.CurPictureItem;
import com.pelrolio.robot.models.bean.DeviceBean;
import com.pelrolio.robot.models.bean.ImageListBean;
import com.pelrolio.robot.models.bean.InsideCarInfo;
import com.pelrolio.robot.models.bean.PassExcDetail;
import com.pelrolio.robot.models.bean.PassExcResponse;
import com.pelrolio.robot.models.bean.PassExceptionModel;
import com.pelrolio.robot.models.bean.PayRequest;
import com.pelrolio.robot.models.bean.PayState;
import com.pelrolio.robot.models.bean.PushResponse;
import com.pelrolio.robot.models.bean.UploadPicRes;
import com.pelrolio.robot.models.bean.UploadResponse;
import com.pelrolio.robot.models.request.AllowRequest;
import com.pelrolio.robot.models.request.CallState;
import com.pelrolio.robot.models.request.ChargeRecordRequest;
import com.pelrolio.robot.models.request.CloseGateRequest;
import com.pelrolio.robot.models.request.DeviceExcRequest;
import com.pelrolio.robot.models.request.DeviceRequest;
import com.pelrolio.robot.models.request.EntryRequest;
import com.pelrolio.robot.models.request.ExceListRequest;
import com.pelrolio.robot.models.request.ExitRequest;
import com.pelrolio.robot.models.request.ExtionRequest;
import com.pelrolio.robot.models.request.ImageListRequest;
import com.pelrolio.robot.models.request.OpenGateRequest;
import com.pelrolio.robot.models.request.PassAllowRequest;
import com.pelrolio.robot.models.request.PayCashRequest;
import com.pelrolio.robot.models.request.PayListRequest;
import com.pelrolio.robot.models.request.PlateImg;
import com.pelrolio.robot.models.request.PlateRequest;
import com.pelrolio.robot.models.request.PushRequest;
import com.pelrolio.robot.models.request.SearchExeRequest;
import com.pelrolio.robot.models.request.TwoRecoRequest;
import com.pelrolio.robot.models.request.UploadRequest;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Two pairs of methods share a name and differ only in parameter type: uploadPlateImage and
 * uploadCallState. Java picks the overload from the static type of the argument, so the request
 * class a caller passes decides which endpoint and reply type is used.
 */
public interface ParkCommonService {

    //上传闸机信息
    @POST("uploadEntranceMsg")
    Observable<BaseResponse<CodeResponse>> uploadEntryInfo(@Body EntryRequest entryRequest);

    //上传离场信息
    @POST("uploadOutMsg")
    Observable<BaseResponse<CodeResponse>> uploadExitInfo(@Body ExitRequest exitRequest);

    //放行指令
    @POST("allowPass")
    Observable<BaseResponse<CodeResponse>> allowPass(@Body AllowRequest allowRequest);

    //开闸指令
    @POST("openParkStrobe")
    Observable<BaseResponse<CodeResponse>> openParkGate(@Body OpenGateRequest openGateRequest);

    //关闸指令
    @POST("closeGate")
    Observable<BaseResponse<CodeResponse>> closeParkGate(@Body CloseGateRequest closeRequest);

    //图片上传
    @POST("uploadPlateImage")
    Observable<BaseResponse<UploadResponse>> uploadPlateImage(@Body UploadRequest uploadRequest);

    /**
     * Posts to the same uploadPlateImage path as the overload above. It takes a PlateImg body
     * instead of an UploadRequest, and its payload is parsed as UploadPicRes instead of
     * UploadResponse.
     */
    @POST("uploadPlateImage")
    Observable<BaseResponse<UploadPicRes>> uploadPlateImage(@Body PlateImg plateImg);

    //设备信息
    @POST("getDeviceStatus")
    Observable<BaseResponse<DeviceBean>> getDeviceStatus(@Body DeviceRequest deviceRequest);

    //获取放行异常列表
    @POST("getExceptionList")
    Observable<BaseResponse<List<PassExcResponse>>> getPassExcList(@Body ExceListRequest excRequest);

    //获取报警记录列表
    @POST("getAlarmList")
    Observable<BaseResponse<List<PassExcResponse>>> getAlarmList(@Body ExceListRequest excRequest);

    //获取通道异常
    @POST("getChannelExceptionList")
    Observable<BaseResponse<List<PassExceptionModel>>> getChannelExceptionList(@Body ExtionRequest extionRequest);

    //获取设备异常
    @POST("getDeviceStatusList")
    Observable<BaseResponse<List<PassExcResponse>>> getDeviceExcList(@Body DeviceExcRequest deviceExcRequest);

    //触发二次识别
    @POST("twoRecognitionPlate")
    Observable<BaseResponse<CodeResponse>> triggerTwoReco(@Body TwoRecoRequest recoRequest);


    //获取通道最新车辆
    @GET("getChannelCurrentPicture")
    Observable<BaseResponse<CurPictureItem>> getChannelCurrentPicture(@Query("parkId") String parkId,
                                                                      @Query("channelId") String channelId);

    //开闸记录搜索
    @POST("getExceptionHandleLogsByPlate")
    Observable<BaseResponse<List<PassExcDetail>>> getExceptionDetail(@Body SearchExeRequest searchExeRequest);

    /**
     * A GET that sends the park, plate and channel identifiers as query strings. The reply is a
     * BaseResponse carrying a CodeResponse, the same shape as the gate commands.
     */
    @GET("unlockSendMsg")
    Observable<BaseResponse<CodeResponse>> msgOpenlock(@Query("parkId") String parkId,
                                                       @Query("plateNum") String plateNum,
                                                       @Query("channelId") String channelId);

    /**
     * Posts an ImageListRequest. The matched records come back as a list inside a single
     * BaseResponse, not as a BaseListResponse.
     */
    @POST("matchEnterRecords")
    Observable<BaseResponse<List<ImageListBean>>> matchEnterRecords(@Body ImageListRequest imageListRequest);

    //根据车牌读取收费信息
    @POST("getChargeByNoParkCarEnter")
    Observable<BaseResponse<InsideCarInfo>> getChargeByNoParkCarEnter(@Body ChargeRecordRequest recordRequest);

    //根据车牌读取收费信息
    @POST("getChargeRecord")
    Observable<BaseResponse<InsideCarInfo>> getChargeRecord(@Body ChargeRecordRequest recordRequest);

    //上传保安通话状态
    @POST("uploadCallerStatus")
    Observable<BaseResponse> uploadCallState(@Body CallState callState);

    //上传绑定用户接电话状态
    @POST("uploadCallAnswerStatus")
    Observable<BaseResponse<CodeResponse>> uploadCallState(@Body SearchExeRequest searchExeRequest);

    //获取推送用户列表
    @POST("getParkPushUser")
    Observable<BaseResponse<PushResponse>> getPushInfo(@Body PushRequest pushRequest);

    //通话中应答
    @POST("answerOneToMoreCalls")
    Observable<BaseResponse> answerToCall(@Body CallState callState);

    //获取停车场计费模式
    @GET("getCarTypeCharge")
    Observable<BaseResponse<ChargeDetail>> getChargeList(@Query("parkId") String parkId);

    //线下收费获取待缴列表
    @POST("getParkInCashPayList")
    Observable<BaseListResponse<ChargeItem>> getParkInCashPayList(@Body PayListRequest payListRequest);

    //现金收费
    @POST("parkInCashPay")
    Observable<BaseResponse> payCashPark(@Body PayCashRequest payCashRequest);

    //查询临时车在线支付状态
    @POST("getTempdepositrecord")
    Observable<BaseResponse<PayState>> getPayState(@Body PayRequest payRequest);

    //查询线上收费
    @POST("getOnlinePayInfo")
    Observable<BaseListResponse<CarSearchSummary>> searchPayRecord(@Body PlateRequest plateRequest);

    //查询红包领取状态
    @GET("findRedPackChangeState")
    Observable<BaseListResponse<CarSearchSummary>> searchReceiveState(@Query("plate") String plate,
                                                                      @Query("parkId") String parkId,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("pageNo") int pageNo);



    //放行
    @POST("openStrobeAllow")
    Observable<BaseResponse<CodeResponse>> sendPassAllow(@Body PassAllowRequest passAllowRequest);

}
