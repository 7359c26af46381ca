/*
 * Declares GET endpoints that fetch image-upload tokens; each method turns every entry of its
 * query map into a query parameter.
 */
package com.pelrolio.robot.apis;

import com.pelrolio.robot.models.bean.QiNiuResponse;
import com.pelrolio.robot.network.http.BaseResponse;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

import rx.Observable;

public interface QiNiuService {
    /*获取token*/
    @GET("getImgUploadToken")
    Observable<BaseResponse<String>> getImgUploadToken(@QueryMap Map<String, Object> type);

    /**
     * Uses the same request shape, but the payload is parsed into a QiNiuResponse object rather
     * than a bare string.
     */
    @GET("getImgUploadTokenAndDomain")
    Observable<BaseResponse<QiNiuResponse>> getImgUploadTokenAndDomain(@QueryMap Map<String, Object> type);

    @GET("getImgUploadTokenNoXid")
    Observable<BaseResponse<String>> getImgUploadTokenNoXid(@QueryMap Map<String, Object> type);
}
