/*
 * Checks app startup under Robolectric. It confirms that the injection graph exists and that the
 * base-data broadcast has written the push alias and tags. It then checks that the first launch
 * shows the login screen, with its agreement links and password hint, and logs nothing carrying a
 * throwable. Finally it checks that a stored account is offered again after its user info is
 * cleared, and is signed in again on the main screen when it stays stored.
 */
package com.pelrolio.robot;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.ui.activity.LoginActivity;
import com.pelrolio.robot.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartRunsAppAndShowsTheLoginScreen() throws Exception {
        assertNotNull(App.getInjectGraph());
        // the base-data broadcast reached the registered update receiver, which set alias and tags
        final SharedPreferences jpush = app.getSharedPreferences("jpush_client", 0);
        // Both keys must exist before launching, because the receiver writes them only after the
        // base-data broadcast has been handled.
        await("base data handled", () -> jpush.contains("alias") && jpush.contains("tags"));

        assertTrue(launch() instanceof LoginActivity);
        String screen = screenText();
        // The assertion message is the whole screen text, so a failure shows what the login screen
        // held instead.
        assertTrue(screen, screen.contains("button: 登录") && screen.contains("text: 用户协议")
                && screen.contains("text: 隐私政策") && screen.contains("field: (请输入密码)"));
        // Any log entry with a throwable fails the test, including a caught exception that was
        // only logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg, item.throwable == null);
        }
    }

    @Test
    public void offersTheLastAccountAndLogsAStoredUserInAgainOnTheFourTabs() throws Exception {
        signIn("guard01", "123456");
        // Clearing the user info logs the account out, yet the next launch still fills in the
        // account name and leaves the password empty.
        data.clearUserInfo();
        launch();
        assertEquals("guard01", ((EditText) find("et_username")).getText().toString());
        assertEquals("", ((EditText) find("et_password")).getText().toString());

        signIn("guard01", "123456");
        // The server's name is changed after sign-in. A name read back later can only come from
        // the login that the relaunch repeats, not from the first sign-in.
        server.state.find("users", "account", "guard01").put("name", "张伟明");
        // The tracked screens are dropped so that launch starts the app afresh instead of reusing
        // the login screen.
        screens.clear();
        assertTrue(launch() instanceof MainActivity);
        assertEquals(4, ((ViewGroup) find("cti_tabs")).getChildCount());
        await("login again", () -> "张伟明".equals(data.getUserInfo().getName()));
        // The stored password is the encrypted form of the typed one, so it must match
        // Utils.encryptPassword applied to the same text.
        assertEquals(Utils.encryptPassword("123456"), data.getUserInfo().getPassword());
        assertNull(data.getUserInfo().getUnitModel());
    }
}
