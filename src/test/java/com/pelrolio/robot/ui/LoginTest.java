/*
 * Drives the login page. Empty fields are marked locally, and a refused phone-state permission or
 * a wrong password keeps the guard on the page. A good account is stored and sent to the main
 * screen, and going on duty registers the guard in the stub server's intercom state, which
 * callState reads by user id. user reads an account's record, whose token stays null until a login
 * reaches the server.
 */
package com.pelrolio.robot.ui;

import android.Manifest;
import android.widget.EditText;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.ui.activity.LoginActivity;
import com.pelrolio.robot.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private void logIn(String account, String password) throws Exception {
        type("et_username", account);
        type("et_password", password);
        click("bt_login");
    }

    private Map<String, Object> user(String account) {
        return server.state.find("users", "account", account);
    }

    private Map<?, ?> callState(String userId) {
        return (Map<?, ?>) ((Map<?, ?>) server.state.map("intercom").get("callers")).get(userId);
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        grantPermissions();
        launch();
        EditText name = (EditText) find("et_username"), pwd = (EditText) find("et_password");
        // Each empty field gets its own error, and the other field's error is cleared.
        logIn("", "123456");
        assertEquals("请输入账号", name.getError().toString());
        assertNull(pwd.getError());
        logIn("guard01", "");
        assertNull(name.getError());
        assertEquals("请输入密码", pwd.getError().toString());
        // The pause and settle give any stray request time to land before the server's record is
        // checked.
        Thread.sleep(300);
        settle();
        assertNull(user("guard01").get("token")); // the server never saw a login
        assertTrue(front() instanceof LoginActivity);
    }

    @Test
    public void aWrongPasswordOrNoPhonePermissionStaysOnTheLoginPage() throws Exception {
        launch();
        logIn("guard01", "123456");
        // Without the permission, login first asks for READ_PHONE_STATE alone; -1 is
        // PackageManager.PERMISSION_DENIED.
        ShadowActivity.PermissionsRequest asked = shadowOf(front()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        settle();
        assertEquals("没有获取手机状态的权限", ShadowToast.getTextOfLatestToast());
        assertNull(user("guard01").get("token"));

        grantPermissions();
        // 000000 is not guard01's password, so the server's own message shows as a toast.
        logIn("guard01", "000000");
        await("the server's answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(front() instanceof LoginActivity);
        // The loading dialog shown during the request is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(data.isLogin());
    }

    @Test
    public void aGoodAccountIsStoredAndGoesOnDutyToTheMainScreen() throws Exception {
        grantPermissions();
        launch();
        logIn("guard01", "123456");
        await("main screen", () -> {
            settle();
            // Waiting for the intercom record as well makes sure going on duty has reached the
            // server.
            return front() instanceof MainActivity && callState("1001") != null;
        });
        assertTrue(PermissionManager.hasPermission("channel_3"));
        assertFalse(PermissionManager.hasPermission("channel_4"));
        User u = data.getUserInfo();
        assertEquals("张伟", u.getName());
        assertEquals(Utils.encryptPassword("123456"), u.getPassword()); // never the password itself
        assertNull(u.getUnitModel());
        // guard01 gets unit 1 and park 101, and the same park is sent to the intercom below.
        assertEquals("1", data.getUnitId());
        assertEquals("101", data.getCurParkId());
        assertTrue(started(DutyService.class, false));
        // userStatus "0" and the park id are what going on duty sends for this guard.
        assertEquals("0", callState("1001").get("userStatus"));
        assertEquals("101", callState("1001").get("parkId"));
        // The login page is gone, so only the main screen is left.
        assertEquals(1, screens.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSameUserKeepsSettingsAndDutyNeedsAllPermissions() throws Exception {
        // Signing in before launch makes guard01 the phone's last user, so its cleared message
        // setting must stay off.
        signIn("guard01", "123456");
        data.clearUserInfo();
        data.setMsgSet(false);
        // Only the phone-state permission is granted, which is enough to log in but not to go on
        // duty.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        logIn("guard01", "123456");
        await("main screen", () -> {
            settle();
            return front() instanceof MainActivity;
        });
        assertFalse(data.getMsgSet());
        assertEquals("101", data.getCurParkId());
        assertFalse(started(DutyService.class, false));
    }
}
