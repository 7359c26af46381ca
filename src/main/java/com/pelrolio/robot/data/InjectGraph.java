/*
 * Singleton Dagger component joining AppModule, DaoModule, APIModules and ProviderModule; each
 * inject method fills the @Inject fields of one concrete class, as DelayImageHelper and
 * ParkInfoHelper do in their constructors through App.getInjectGraph(). Member injection is chosen
 * by the declared parameter type, so each class to be injected needs its own method here, and a
 * subclass passed to a superclass method gets only the superclass fields.
 */
package com.pelrolio.robot.data;

import com.pelrolio.robot.common.tools.DelayImageHelper;
import com.pelrolio.robot.common.tools.ParkInfoHelper;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.receivers.MessageReceiver;
import com.pelrolio.robot.receivers.ServiceUpdateReceiver;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.services.UploadImgService;
import com.pelrolio.robot.ui.activity.CallListActivity;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.activity.WebviewActivity;
import com.pelrolio.robot.ui.fragment.MineFragment;
import com.pelrolio.robot.ui.fragment.car.CarMessageFragment;
import com.pelrolio.robot.ui.fragment.car.EntryAccessFragment;
import com.pelrolio.robot.ui.fragment.car.PassListFragment;
import com.pelrolio.robot.ui.fragment.location.CityFragment;
import com.pelrolio.robot.ui.fragment.location.UnitFragment;
import com.pelrolio.robot.ui.fragment.user.LoginFragment;
import com.pelrolio.robot.ui.fragment.user.PhoneBindFragment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * 依赖注入图，DaggerInjectGraph 由 Dagger 生成
 */
@Singleton
@Component(modules = {AppModule.class, DaoModule.class, APIModules.class, ProviderModule.class})
public interface InjectGraph {

    void inject(MessageReceiver receiver);

    void inject(ServiceUpdateReceiver receiver);

    void inject(DutyService service);

    void inject(UploadImgService service);

    void inject(MainActivity activity);

    void inject(WebviewActivity activity);

    void inject(PassListFragment fragment);

    void inject(CityFragment fragment);

    void inject(LoginFragment fragment);

    void inject(PhoneBindFragment fragment);

    void inject(PermissionManager manager);

    // Called from DelayImageHelper's constructor to supply ParkCommonService and DataManager.
    void inject(DelayImageHelper helper);

    // Called from ParkInfoHelper's constructor to supply ParkAppService and DataManager.
    void inject(ParkInfoHelper helper);

    void inject(MineFragment fragment);

    void inject(CarMessageFragment fragment);

    void inject(EntryAccessFragment fragment);

    void inject(UnitFragment fragment);

    void inject(CallListActivity activity);
}
