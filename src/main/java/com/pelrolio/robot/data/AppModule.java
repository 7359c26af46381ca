/*
 * Supplies the App instance as the singleton Context that the other modules, such as the Retrofit
 * and database providers, receive.
 */
package com.pelrolio.robot.data;

import android.content.Context;

import com.pelrolio.robot.App;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private final App mApp;

    public AppModule(App app) {
        mApp = app;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return mApp;
    }
}
