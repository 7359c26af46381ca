package com.pelrolio.robot.apis;

import com.oeasy.greendao.Permission;
import com.pelrolio.robot.models.bean.UnitModel;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 用户相关接口，password 为 MD5 后的密码
 */
public interface UserService {

    //登录
    @GET("login")
    Observable<BaseResponse<User>> login(@Query("account") String account,
                                         @Query("password") String password);

    //获取验证码
    @GET("getIdentifyCode")
    Observable<BaseResponse> getIdentifyCode(@Query("phone") String phone,
                                             @Query("token") String token);

    //绑定手机
    @GET("bindTelephone")
    Observable<BaseResponse> bindTelephone(@Query("phone") String phone,
                                           @Query("code") String code,
                                           @Query("token") String token);

    //用户权限列表
    @GET("getUserPermissionList")
    Observable<BaseListResponse<Permission>> getPermissionList(@Query("token") String token);

    //城市下的小区列表
    @GET("getUnitListByCity")
    Observable<BaseListResponse<UnitModel>> getUnitList(@Query("cityCode") String cityCode,
                                                        @Query("token") String token);
}
