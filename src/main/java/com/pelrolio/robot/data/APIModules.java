/*
 * Dagger module that builds one singleton Retrofit for the api_base_url resource, with Gson for
 * bodies and RxJava so calls return Observables, and creates each service interface from it once.
 * Every service provider takes that same Retrofit, so all services share the base URL and
 * converters.
 */
package com.pelrolio.robot.data;

import android.content.Context;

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
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * 网络接口模块，所有接口共用一个 Retrofit，地址取自 api_base_url（以 / 结尾，接口路径为相对路径）
 */
@Module
public class APIModules {

    @Provides
    @Singleton
    Retrofit provideRetrofit(Context context) {
        // Retrofit resolves the relative paths in the service annotations against this base; for
        // example, login becomes the base URL followed by login, which needs the base to end with
        // a slash.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    UserService provideUserService(Retrofit retrofit) {
        return retrofit.create(UserService.class);
    }

    @Provides
    @Singleton
    MsgService provideMsgService(Retrofit retrofit) {
        return retrofit.create(MsgService.class);
    }

    @Provides
    @Singleton
    CallService provideCallService(Retrofit retrofit) {
        return retrofit.create(CallService.class);
    }

    @Provides
    @Singleton
    ParkAppService provideParkAppService(Retrofit retrofit) {
        return retrofit.create(ParkAppService.class);
    }

    @Provides
    @Singleton
    ParkCommonService provideParkCommonService(Retrofit retrofit) {
        return retrofit.create(ParkCommonService.class);
    }

    @Provides
    @Singleton
    QiNiuService provideQiNiuService(Retrofit retrofit) {
        return retrofit.create(QiNiuService.class);
    }
}
