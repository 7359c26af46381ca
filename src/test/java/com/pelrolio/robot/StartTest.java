package com.pelrolio.robot;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrolio.robot.ui.activity.LoginActivity;
import com.pelrolio.robot.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartRunsAppAndShowsTheLoginScreen() throws Exception {
        assertNotNull(App.getInjectGraph());
        // the base-data broadcast reached the registered update receiver, which set alias and tags
        final SharedPreferences jpush = app.getSharedPreferences("jpush_client", 0);
        await("base data handled", () -> jpush.contains("alias") && jpush.contains("tags"));

        assertTrue(launch() instanceof LoginActivity);
        String screen = screenText();
        assertTrue(screen, screen.contains("button: 登录") && screen.contains("text: 用户协议")
                && screen.contains("text: 隐私政策") && screen.contains("field: (请输入密码)"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg, item.throwable == null);
        }
    }

    @Test
    public void offersTheLastAccountAndTakesAStoredUserToTheFourTabs() throws Exception {
        signIn("guard01", "123456");
        data.clearUserInfo();
        launch();
        assertEquals("guard01", ((EditText) find("et_username")).getText().toString());
        assertEquals("", ((EditText) find("et_password")).getText().toString());

        signIn("guard01", "123456");
        screens.clear();
        assertTrue(launch() instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) find("cti_tabs");
        assertEquals(4, tabs.getChildCount());
        String screen = screenText();
        assertTrue(screen, screen.contains("首页") && screen.contains("通讯录") && screen.contains("消息")
                && screen.contains("我的"));
    }
}
