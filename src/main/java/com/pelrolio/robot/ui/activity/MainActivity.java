/*
 * Runs the app's four-tab main screen: a ViewPager filled from MainModule entries (normal icon,
 * selected icon, title, fragment) and tied to a CustomTabIndicator. On creation it injects its
 * UserService and DataManager, asks for the talk-back permissions, builds the tabs, opens the tab
 * named by the Page extra, prompts for exemption from battery optimization and, when the Check
 * extra is 1, logs in again with the stored account and password. Other screens come here through
 * startMainActivity, which either switches tabs in place or starts this activity with the Page and
 * Check extras. The adapter, both jumpPage methods and onDestroy share mShowModuleData, so its add
 * order defines the tab indexes.
 */
package com.pelrolio.robot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.adapter.MainViewPagerAdapter;
import com.pelrolio.robot.apis.UserService;
import com.pelrolio.robot.base.CommunityActivity;
import com.pelrolio.robot.common.gesture.ISecurityGesture;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.models.request.MainModule;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.fragment.MailListFragment;
import com.pelrolio.robot.ui.fragment.MineFragment;
import com.pelrolio.robot.ui.fragment.NeedFragment;
import com.pelrolio.robot.ui.fragment.car.CarFragment;
import com.pelrolio.robot.ui.fragment.car.CarMessageFragment;
import com.viewpagerindicator.CustomTabIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends CommunityActivity implements ISecurityGesture {
    private static final String TAG = "MainActivity";
    /**
     * Tab indexes into mShowModuleData and the ViewPager; they only hold while createModuleData
     * adds the four modules in this order.
     */
    public static final int PAGE_HOME = 0; // 首页
    public static final int PAGE_NEED = 1;
    public static final int PAGE_MSG = 2; // 消息 
    public static final int PAGE_MINE = 3; // 我的


    /**
     * Time in milliseconds of the last back press that showed the exit tip; it starts at zero, so
     * the first press always shows the tip.
     */
    private long mPreTime;
    public static final String EXTRAS_PAGE = "Page";
    public static final String EXTRAS_CHECK = "Check";
    /**
     * Request code that onRequestPermissionsResult matches to start the talk-back service.
     */
    final public int REQUEST_APP_PERMISSION = 9999;

    @Bind(R.id.vp_main_pages)
    ViewPager mVpMainPages;
    @Bind(R.id.cti_tabs)
    CustomTabIndicator mCtiTabs;
    @Bind(R.id.v_divider)
    View mVDivider;
    @Bind(R.id.rl_main)
    RelativeLayout mRlMain;

    /**
     * Ordered tab list; a module's index is its ViewPager position and the value passed to
     * jumpPage.
     */
    private List<MainModule> mShowModuleData = new ArrayList<>();

    @Inject
    UserService mService;

    @Inject
    DataManager mDataManager;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because checkLogin further down reads mService and
        // mDataManager.
        App.getInjectGraph().inject(this);
        requestPermssion();
        initViewPager();
        // The pager must have its adapter before the jump; with no Page extra the home tab is
        // shown.
        jumpPage(getIntent().getIntExtra(EXTRAS_PAGE, PAGE_HOME));

        tryRequestBatteryOptimizations();
        Intent intent = getIntent();
        // The default of -1 means the login check only runs when the caller passed exactly 1.
        if (intent != null && intent.getIntExtra(EXTRAS_CHECK, -1) == 1 ) {
            checkLogin();
        }
    }

    /**
     * 尝试获取忽略电池优化
     */
    private void tryRequestBatteryOptimizations() {

        // The check here only feeds the log; the request below runs either way and repeats the
        // check itself.
        if (isIgnoringBatteryOptimizations()) {
            Log.e("jl", "permisson true");

        } else {

            Log.e("jl", "permisson false");
        }

        forbidInternetRequestDialog();
        Log.e("jl", "permisson =" + isIgnoringBatteryOptimizations());
    }

    /**
     * 请求忽略电池优化
     */
    private void forbidInternetRequestDialog() {
        // Below API 23 there is no battery optimization setting, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                // The package URI points the system dialog at this app.
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * 判断是否忽略电池优化
     */
    public boolean isIgnoringBatteryOptimizations() {
        // Stays false below API 23, so older devices report that optimization is not ignored.
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // 填充ViewPager数据
        if (mVpMainPages != null) {
            // Pages are built only when the ViewPager view was bound.
            initPageData();
            MainViewPagerAdapter mMainViewPagerAdapter = new MainViewPagerAdapter(this, getSupportFragmentManager(), mShowModuleData);
            mVpMainPages.setAdapter(mMainViewPagerAdapter);
            mCtiTabs.setViewPager(mVpMainPages);
        }
    }

    private void initPageData() {
        // Clearing first keeps a repeated call from adding the four tabs twice.
        mShowModuleData.clear();
        createModuleData();
    }

    private void createModuleData() {
        mShowModuleData.add(new MainModule(R.mipmap.tab_home, R.mipmap.tab_home_pre,
                getString(R.string.main_name_home), new CarFragment()));

        mShowModuleData.add(new MainModule(R.mipmap.tab_mail, R.mipmap.tab_mail_pre,
                getString(R.string.main_name_mail), new MailListFragment()));

        mShowModuleData.add(new MainModule(R.mipmap.tab_msg, R.mipmap.tab_msg_pre,
                getString(R.string.main_name_message), new CarMessageFragment()));

        mShowModuleData.add(new MainModule(R.mipmap.tab_wode, R.mipmap.tab_wode_pre,
                getString(R.string.main_name_me), new MineFragment()));
    }

    /**
     * Inside a MainActivity it switches tabs directly and hands secondPage to that tab's fragment;
     * otherwise it sends an intent carrying only firstPageFlag and checkFlag, so secondPage is not
     * passed on that path. For example startMainActivity(ctx, PAGE_MSG, 0, 1) from another screen
     * sends Page 2 and Check 1.
     */
    public static void startMainActivity(Context context, int firstPageFlag, int secondPage, int checkFlag) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).jumpPage(firstPageFlag, secondPage);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRAS_PAGE, firstPageFlag);
            intent.putExtra(EXTRAS_CHECK, checkFlag);
            context.startActivity(intent);
        }
    }

    private void jumpPage(int flag, int page) {
        mVpMainPages.setCurrentItem(flag);
        // Precondition: the fragment at index flag must be a NeedFragment, or the cast throws
        // ClassCastException.
        NeedFragment fragment = (NeedFragment) mShowModuleData.get(flag).getFragment();
        fragment.setPage(page);
    }

    private void jumpPage(int flag) {
        mVpMainPages.setCurrentItem(flag);
    }

    private void requestPermssion() {
        // Permissions are requested only when at least one is missing; startTalkBack then runs
        // from the grant callback.
        if(!Utils.hasPermission(this, OEHelper.getTalkBackAppPermission())){
            Utils.requestPermission(this, REQUEST_APP_PERMISSION, OEHelper.getTalkBackAppPermission());

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_APP_PERMISSION:
                // The talk-back service starts only when the grant results report success; on
                // refusal nothing else happens.
                if(Utils.grantedPermission(grantResults)) {
                    ServiceManager.startTalkBack(this);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras.
        setIntent(intent);
        String action = intent.getAction();
        // Only intents with no action switch tabs, and -1 marks a missing Page extra, so the
        // current tab stays; the Check extra is not read here.
        if (TextUtils.isEmpty(action)) {
            int flag = intent.getIntExtra(EXTRAS_PAGE, -1);
            if (flag != -1) {
                jumpPage(flag);
            }
        }
    }

    @Override
    public void onUserInteraction() {}

    private void checkLogin() {
        Log.i(TAG, "checkLogin");
        // Kept final so the success callback can store the same password on the returned user.
        final String password = mDataManager.getLastPassword();
        // The login call runs on the IO scheduler and its result is delivered on the main thread,
        // where the callback saves it.
        mService.login(mDataManager.getUserAccount(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<User>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<User> response) {
                        User user = response.getData();
                        // The password is put on the user and the unit model cleared before the
                        // user info is saved.
                        user.setPassword(password);
                        user.setUnitModel(null);
                        mDataManager.saveUserInfo(response.getData());
                    }
                }, new ThrowableAction(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG," MainActivity  is onDestroy ");
        // Each tab's fragment gets onRelease when the activity is destroyed.
        for (MainModule model : mShowModuleData) {
            model.getFragment().onRelease();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit: a press at 10000 ms shows the tip and stores 10000; a
        // press at 11500 ms gives 1500, not more than 3000, so System.exit(0) ends the process.
        if ((System.currentTimeMillis() - mPreTime) > 3 * 1000) {
            mPreTime = System.currentTimeMillis();
            showMsg(R.string.exit_tips);
        } else {
            System.exit(0);
        }
    }
}
