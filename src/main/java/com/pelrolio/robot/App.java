/*
 * Application subclass that sets up push registration, a dependency graph, a registry of live
 * activities and, below Android 5.0, a two-process daemon. attachBaseContext runs before onCreate:
 * it installs MultiDex and, on older devices, hands the DaemonClient two process, service and
 * receiver configurations. onCreate then registers push, publishes the instance in sInstance,
 * hooks the activity lifecycle callbacks, builds the graph and registers the update receiver. The
 * static getters all read through sInstance, so they work only after onCreate has assigned it. The
 * lifecycle callbacks keep mActivityList in creation order, and containActivity, closeActivity and
 * getCurActivity search that list.
 */
package com.pelrolio.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alnora.android.push.Const;
import com.alnora.android.push.Push;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.marswin89.marsdaemon.provide.Receiver1;
import com.marswin89.marsdaemon.provide.Receiver2;
import com.marswin89.marsdaemon.provide.Service1;
import com.marswin89.marsdaemon.provide.Service2;
import com.pelrolio.robot.data.APIModules;
import com.pelrolio.robot.data.AppModule;
import com.pelrolio.robot.data.DaggerInjectGraph;
import com.pelrolio.robot.data.DaoModule;
import com.pelrolio.robot.data.InjectGraph;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.receivers.ServiceUpdateReceiver;

import java.util.ArrayList;
import java.util.List;

public class App extends MultiDexApplication {

    public static final String TAG = "App";
    /**
     * Stays null on Android 5.0 and above, because isNeedProtectService is false there and no
     * client is built.
     */
    private DaemonClient mDaemonClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Push credentials are set before Push.register so that registration on the next line runs
        // with them already in place.
        Const.setMiUI_APP("YOUR_MIUI_APP_ID","YOUR_MIUI_APP_KEY");
        Const.setFlyme_APP("YOUR_FLYME_APP_ID","YOUR_FLYME_APP_KEY");
        Push.register(this, true);
        Push.resume(this);
        // Assigned after push setup but before the graph and receiver steps, so anything those
        // steps reach through getAppContext or the static getters sees a non-null instance.
        sInstance = this;

        // Registered before any activity can be created, so every activity from launch onward goes
        // into mActivityList.
        registerActivityLifecycleCallbacks();
        mInjectGraph = createGraph(this);

        initDebugging();
        //更新基础资料广播注册
        mUpdateReceiver.registerSelf(this);
        // Comes after the receiver registration above, so the receiver is registered before this
        // base-data update is announced.
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_BASEDATA);
        // Sends an implicit broadcast with that action string. No extras are attached.
        sendBroadcast(new Intent("oeasy.KEEP_ALIVE"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before the daemon classes are touched, so classes from secondary dex files can load
        // from here on.
        MultiDex.install(this);
        if (isNeedProtectService()) {
            mDaemonClient = new DaemonClient(createDaemonConfigurations());
            // Given the raw base context rather than this Application, because the Application is
            // not fully initialised until onCreate.
            mDaemonClient.onAttachBaseContext(base);
        }
    }

    private boolean isNeedProtectService() {
        // The daemon pair is set up only below Android 5.0.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds two mirrored configurations, each naming a separate process together with the
     * canonical class names of one service and one receiver. The listener goes with them into a
     * single DaemonConfigurations object.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.pelrolio.robot:process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.pelrolio.robot:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * Each callback has an empty body, so daemon start and death events cause no action in the
     * app.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        @Override
        public void onWatchDaemonDaed() {

        }
    }


    /**
     * Created when the field is initialised, so it already exists when onCreate calls registerSelf
     * on it.
     */
    private ServiceUpdateReceiver mUpdateReceiver = new ServiceUpdateReceiver();

    private InjectGraph mInjectGraph;

    private void initDebugging() {
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext(){
        return App.sInstance;
    }
    /**
     * The application instance, set in {@link #onCreate()}.
     */
    public static App sInstance;

    /**
     * Keeps each module in a field and passes the same instance to the component builder. The
     * static getters therefore return exactly the modules the graph was built from.
     */
    private InjectGraph createGraph(App app) {
        mAppModule = new AppModule(app);
        mDaoModule=new DaoModule();
        mAPIModule=new APIModules();
        mProviderModule=new ProviderModule();
        return DaggerInjectGraph.builder()
                .appModule(mAppModule)
                .daoModule(mDaoModule)
                .aPIModules(mAPIModule)
                .providerModule(mProviderModule)
                .build();
    }

    private APIModules mAPIModule;
    private AppModule mAppModule;
    private DaoModule mDaoModule;

    /**
     * Throws NullPointerException if called before onCreate sets sInstance. The same holds for the
     * other module getters below.
     */
    public static InjectGraph getInjectGraph() {
        return sInstance.mInjectGraph;
    }
    public static APIModules getAPIModule() {
        return sInstance.mAPIModule;
    }
    public static DaoModule getDaoModule() {
        return sInstance.mDaoModule;
    }

    private ProviderModule mProviderModule;
    public static ProviderModule getProviderModule() {
        return sInstance.mProviderModule;
    }

    /**
     * Does nothing.
     */
    public static void refWatcher(Object object) {
    }

    /**
     * Activities that have been created and not yet destroyed.
     */
    private List<Activity> mActivityList = new ArrayList<>();

    /**
     * To check whether there is an instance of the activity class that is still alive.
     */
    public boolean containActivity(Class<? extends Activity> target) {
        // Matches the exact runtime class only. A subclass of target does not count as alive.
        boolean isAlive = false;
        for (Activity temp : mActivityList) {
            if (temp.getClass() == target) {
                isAlive = true;
                break;
            }
        }
        return isAlive;
    }

    public void closeActivity(Class<? extends Activity> target) {
        // finish only requests the close. Each activity leaves the list later, in
        // onActivityDestroyed, so the list is not changed while this loop runs. Every instance of
        // the class is finished, not just the first.
        for (Activity temp : mActivityList) {
            if (temp.getClass() == target) {
                temp.finish();
            }
        }
    }

    /**
     * Returns the most recently created activity that has not been destroyed. This is not
     * necessarily the one in the foreground, and the result is null when the list is empty.
     */
    public Activity getCurActivity() {
        if (mActivityList != null && mActivityList.size() > 0) {
            return mActivityList.get(mActivityList.size() - 1);
        }
        return null;
    }

    /**
     * Throws ClassCastException if the application context is not an App.
     */
    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Appended, so list order follows creation order. getCurActivity depends on this
                // order.
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes by identity of the instance. Other instances of the same class stay in
                // the list.
                mActivityList.remove(activity);
            }
        });
    }
}
