package com.pelrolio.robot.data;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.CallService;
import com.pelrolio.robot.apis.MsgService;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.apis.QiNiuService;
import com.pelrolio.robot.apis.UserService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * 网络接口模块，所有接口共用一个 RestAdapter，地址取自 api_base_url
 */
@Module
public class APIModules {

    @Provides
    @Singleton
    RestAdapter provideRestAdapter(Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_base_url))
                .setConverter(new GsonConverter(new Gson()))
                .build();
    }

    @Provides
    @Singleton
    UserService provideUserService(RestAdapter restAdapter) {
        return restAdapter.create(UserService.class);
    }

    @Provides
    @Singleton
    MsgService provideMsgService(RestAdapter restAdapter) {
        return restAdapter.create(MsgService.class);
    }

    @Provides
    @Singleton
    CallService provideCallService(RestAdapter restAdapter) {
        return restAdapter.create(CallService.class);
    }

    @Provides
    @Singleton
    ParkAppService provideParkAppService(RestAdapter restAdapter) {
        return restAdapter.create(ParkAppService.class);
    }

    @Provides
    @Singleton
    ParkCommonService provideParkCommonService(RestAdapter restAdapter) {
        return restAdapter.create(ParkCommonService.class);
    }

    @Provides
    @Singleton
    QiNiuService provideQiNiuService(RestAdapter restAdapter) {
        return restAdapter.create(QiNiuService.class);
    }
}
