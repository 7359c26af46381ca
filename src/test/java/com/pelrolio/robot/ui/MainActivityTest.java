/*
 * Checks how MainActivity picks its tab and message page from startMainActivity, both from the
 * running screen and from outside, and what its back key and talkback permission request do. A
 * start from the application context is only recorded by Robolectric. The test therefore checks
 * the manifest launch mode and delivers the intent with callActivityOnNewIntent itself.
 */
package com.pelrolio.robot.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.fragment.car.CarMessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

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
        // Each message page shows only its own kind, so the exception entry is absent until its
        // tab is tapped.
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
        // from outside with no main screen: it opens on the tab asked for
        main.finish();
        settle();
        MainActivity.startMainActivity(app, MainActivity.PAGE_MSG, 0, 0);
        settle();
        assertEquals(MainActivity.PAGE_MSG, ((ViewPager) find("vp_main_pages")).getCurrentItem());
    }

    @Test
    public void backHintAndThePermissionGrantStartingTheTalkback() throws Exception {
        signIn("guard01", "123456");
        MainActivity main = (MainActivity) launch();
        // The first back only shows the hint and keeps the screen open.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        String[] perms = OEHelper.getTalkBackAppPermission();
        // The talkback permissions were already requested at launch, under REQUEST_APP_PERMISSION.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(main.REQUEST_APP_PERMISSION, asked.requestCode);
        assertArrayEquals(perms, asked.requestedPermissions);
        // The grant is recorded before the result arrives, and each 0 is PERMISSION_GRANTED for
        // one requested permission, which leads to LinphoneService being started.
        grantPermissions();
        main.onRequestPermissionsResult(asked.requestCode, perms, new int[]{0, 0, 0, 0});
        assertTrue(started(LinphoneService.class, false));
    }
}
