package com.pelrolio.robot.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.R;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.fragment.MailListFragment;
import com.pelrolio.robot.ui.fragment.MineFragment;
import com.pelrolio.robot.ui.fragment.car.CarFragment;
import com.pelrolio.robot.ui.fragment.car.CarMessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void fourTabsWithIconsTitlesAndTheCurrentOneSelected() throws Exception {
        grantPermissions();
        signIn("guard01", "123456");
        assertTrue(launch() instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) find("cti_tabs");
        ViewPager pager = (ViewPager) find("vp_main_pages");
        String[] titles = {"首页", "通讯录", "消息", "我的"};
        int[] icons = {R.mipmap.tab_home, R.mipmap.tab_mail, R.mipmap.tab_msg, R.mipmap.tab_wode};
        int[] selected = {R.mipmap.tab_home_pre, R.mipmap.tab_mail_pre, R.mipmap.tab_msg_pre, R.mipmap.tab_wode_pre};
        Class<?>[] pages = {CarFragment.class, MailListFragment.class, CarMessageFragment.class, MineFragment.class};
        assertEquals(4, tabs.getChildCount());
        for (int current : new int[]{0, 3}) {
            if (current == 3) {
                click("我的");
            }
            assertEquals(current, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
                assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
                assertEquals(i == current, tab.isSelected());
                assertEquals((i == current ? selected : icons)[i],
                        shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
                assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
            }
        }
    }

    @Test
    public void jumpsToTabsAndMessagePagesFromInsideAndOutside() throws Exception {
        grantPermissions();
        signIn("guard01", "123456");
        MainActivity main = (MainActivity) launch();
        ViewPager pager = (ViewPager) find("vp_main_pages");
        // from inside: the message tab's alarms page, from the server
        MainActivity.startMainActivity(main, MainActivity.PAGE_MSG, CarMessageFragment.PAGE_ALARM, 0);
        await("alarms", () -> screenText().contains("道闸被撞击报警"));
        assertEquals(MainActivity.PAGE_MSG, pager.getCurrentItem());
        assertFalse(screenText().contains("车牌识别可信度低"));
        click("tv_msg_exception");
        await("exceptions", () -> screenText().contains("粤B12345  车牌识别可信度低，请核对车牌"));
        assertFalse(screenText().contains("道闸被撞击报警"));

        // from outside: singleTask hands the intent to the existing screen, which moves to the tab
        MainActivity.startMainActivity(app, MainActivity.PAGE_MINE, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        ComponentName target = next.resolveActivity(app.getPackageManager());
        assertEquals(MainActivity.class.getName(), target.getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(target, 0).launchMode);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        assertEquals(MainActivity.PAGE_MINE, pager.getCurrentItem());
        // an intent with an action (the duty notification) keeps the tab
        next.setAction("com.torsano.oeshop.action.DOORSERVICE_NOTIFY_CLICK").putExtra(MainActivity.EXTRAS_PAGE, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        assertEquals(MainActivity.PAGE_MINE, pager.getCurrentItem());
    }

    @Test
    public void backHintAndThePermissionGrantStartingTheTalkback() throws Exception {
        signIn("guard01", "123456");
        MainActivity main = (MainActivity) launch();
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        Thread.sleep(3100);
        back(); // more than 3 s later: the hint again, no exit
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        String[] perms = OEHelper.getTalkBackAppPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(main.REQUEST_APP_PERMISSION, asked.requestCode);
        assertArrayEquals(perms, asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, perms, new int[]{0, -1, 0, 0});
        assertFalse(started(LinphoneService.class, false));
        grantPermissions();
        main.onRequestPermissionsResult(asked.requestCode, perms, new int[]{0, 0, 0, 0});
        assertTrue(started(LinphoneService.class, false));
    }
}
