/*
 * Covers the me tab and its phone binding page. The tab shows the user's name and bound phone.
 * Binding needs a valid number such as the 11-digit PHONE, a code issued by the stub server and
 * the matching answer before both the server and the stored user change. The get-code button runs
 * a countdown on the main looper, which the tests advance with idleFor. The later tests check
 * leaving the page, a network error and a stale token.
 */
package com.pelrolio.robot.ui;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.ui.activity.LoginActivity;
import com.pelrolio.robot.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTestCase {
    private static final String PHONE = "13912345678";

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void tipShown(String tip) throws Exception {
        await(tip, () -> ShadowToast.showedToast(tip));
    }

    @Test
    public void meTabShowsTheUserAndBindsAPhone() throws Exception {
        // A blank bindPhone on the server makes the tab show 未绑定.
        server.state.find("users", "account", "guard01").put("bindPhone", "");
        signIn("guard01", "123456");
        launch();
        click("我的");
        assertEquals("张伟", text("tv_mine_name"));
        assertEquals("未绑定", text("tv_mine_phone"));
        click("ll_mine_phone");
        Button getCode = (Button) find("frg_phone_bind_getcode");
        // The button enables once any text is in the number field, but a 10-digit number is
        // refused locally and no code is issued.
        assertFalse(getCode.isEnabled());
        type("frg_phone_bind_num", "1391234567");
        assertTrue(getCode.isEnabled());
        click("frg_phone_bind_getcode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.identifyCodes.isEmpty());
        type("frg_phone_bind_num", "");
        assertFalse(getCode.isEnabled());

        type("frg_phone_bind_num", PHONE);
        click("frg_phone_bind_do");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click("frg_phone_bind_getcode");
        tipShown("验证码已发送");
        String code = server.state.identifyCodes.get(PHONE);
        assertFalse(getCode.isEnabled());
        // The label reads 60 or 59 depending on whether a tick has already run.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(60|59)秒后重新获取"));
        // This code can never match the issued one.
        type("frg_phone_bind_code", code.equals("000000") ? "000001" : "000000");
        click("frg_phone_bind_do");
        tipShown("验证码错误");
        assertEquals("", data.getUserInfo().getBindPhone());
        // 61 seconds outlast the 60-second countdown, so the button resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type("frg_phone_bind_code", code);
        click("frg_phone_bind_do");
        await("page closed", () -> {
            settle();
            return front() instanceof MainActivity;
        });
        assertTrue(ShadowToast.showedToast("绑定成功"));
        assertEquals(PHONE, data.getUserInfo().getBindPhone());
        assertEquals(PHONE, server.state.find("users", "account", "guard01").get("bindPhone"));
        assertEquals(PHONE, text("tv_mine_phone"));
    }

    @Test
    public void leavingThePageOtherThanByBackStopsTheCountdown() throws Exception {
        signIn("guard01", "123456");
        launch();
        click("我的");
        click("ll_mine_phone");
        type("frg_phone_bind_num", PHONE);
        click("frg_phone_bind_getcode");
        tipShown("验证码已发送");
        // The page is closed by finishing its activity rather than by back.
        front().finish();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // no tick reaches the closed page
        assertTrue(front() instanceof MainActivity);
    }

    @Test
    public void aNetworkErrorKeepsTheUserAndAnInvalidAccountLogsOut() throws Exception {
        signIn("guard01", "123456");
        launch();
        click("我的");
        click("ll_mine_phone");
        type("frg_phone_bind_num", PHONE);
        type("frg_phone_bind_code", "123456");
        // The route throws, so the request fails with no reply and the error toast shows, while
        // the user stays logged in.
        server.route("/api/bindTelephone", req -> {
            throw new IllegalStateException("down");
        });
        click("frg_phone_bind_do");
        tipShown("网络异常，请检查网络后重试");
        assertTrue(data.isLogin());
        dialog().cancel(); // the loading dialog stays until the guard backs out of it

        // The intercom service is marked as running so the last check can see what logging out
        // does to it.
        running(LinphoneService.class.getName());
        // Changing the token on the server makes the next request, a code request, come back as an
        // invalid account, which returns to the login page and clears the user.
        server.state.find("users", "account", "guard01").put("token", "another");
        click("frg_phone_bind_getcode");
        await("login page", () -> {
            settle();
            return front() instanceof LoginActivity;
        });
        assertTrue(ShadowToast.showedToast("账号已失效，请重新登录"));
        assertFalse(data.isLogin());
        assertTrue(started(LinphoneService.class, true));
    }
}
