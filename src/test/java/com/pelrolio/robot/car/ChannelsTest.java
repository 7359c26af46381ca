/*
 * Drives the home tab's entry and exit channel lists against the stub server's state. The helpers
 * store the account's permissions, launch, and reach a row by scrolling its list to it. press
 * clicks a row button and waits for the toast count to rise, so each assertion reads the toast
 * that this one click caused. Tests change server.state between clicks, by removing channels or
 * adding exceptions, to steer the app into failure paths. They restore that state where a later
 * step needs success.
 */
package com.pelrolio.robot.car;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.R;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.models.bean.PassInfo;
import com.pelrolio.robot.models.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab's entry and exit channels: list, gate, picture, register and charge. */
public class ChannelsTest extends AppTestCase {

    /** Signs in with the account's permissions stored, as login does, and opens the home tab. */
    private void home(String account, String password) throws Exception {
        // signIn returns the User whose token the permission refresh needs.
        User user = signIn(account, password);
        // This is a one-element array so the anonymous callback can set it. Success and failure
        // both end the wait, so the test carries on either way.
        boolean[] done = {false};
        new PermissionManager(app).refreshPermission(user.getToken(), new PermissionManager.RefreshCallback() {
            public void onSuccess(List l) { done[0] = true; }
            public void onFailed(String s) { done[0] = true; }
        });
        await("permissions", () -> done[0]);
        // The launch comes only after the refresh has finished, so the home tab starts with the
        // stored permissions.
        launch();
        // Both panes must hold items before any row is looked up. A row requested earlier would
        // not exist yet.
        await("channels", () -> list("fl_entry_list").getCount() > 0 && list("fl_exit_list").getCount() > 0);
    }

    private ListView list(String pane) {
        // Each pane holds its own lv_base_list, so the id is searched inside the named pane rather
        // than across the whole screen.
        return (ListView) find(pane).findViewById(R.id.lv_base_list);
    }

    /** The row of the channel at pos in the pane, scrolled into view. */
    private View row(String pane, int pos) throws Exception {
        ListView list = list(pane);
        // setSelection only asks the list to scroll. The settle step lays the rows out before a
        // child is read.
        list.setSelection(pos);
        settle();
        // getChildAt takes an index among the visible children. For pos 3 with the first visible
        // position at 1, this returns child 2.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Presses a button of the row and returns the toast it leads to. */
    private String press(View row, int button) throws Exception {
        // The toast count is taken before the click. That tells a new toast apart from an earlier
        // one, even when both have the same text.
        int shown = ShadowToast.shownToastCount();
        row.findViewById(button).performClick();
        await("a toast", () -> ShadowToast.shownToastCount() > shown);
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture the first entry row shows (the view holds a drawable without a bitmap until it loads). */
    private Bitmap picture() throws Exception {
        ImageView view = (ImageView) row("fl_entry_list", 0).findViewById(R.id.iv_pass_picture);
        // A missing drawable gives null, and any other drawable is read as a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Map<String, Object> channel(int i) {
        // The index follows the stub server's list order, not the order of the rows on screen.
        return server.state.list("channels").get(i);
    }

    private String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Every name is followed by ';', so two channels give "a;b;" with a trailing separator, as
        // the expected strings have.
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(((PassInfo) list.getItemAtPosition(i)).getChannelName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void homeTabListsTheParksChannelsOfEachTypeButTheSimpleOnes() throws Exception {
        home("guard01", "123456");
        assertEquals("东门入口;西门入口;", names(list("fl_entry_list")));
        assertEquals("东门出口;", names(list("fl_exit_list")));
        View entry = row("fl_entry_list", 0);
        assertEquals("东门入口", ((TextView) entry.findViewById(R.id.tv_pass_name)).getText().toString());
        // The same button id reads 登记 on an entry row and 收费 on an exit row.
        assertEquals("登记", ((TextView) entry.findViewById(R.id.btn_pass_entry)).getText().toString());
        assertEquals("收费", ((TextView) row("fl_exit_list", 0).findViewById(R.id.btn_pass_entry)).getText().toString());
        // The picture loads after the list is shown, so it is waited for rather than asserted at
        // once.
        await("picture", () -> picture() != null);
    }

    @Test
    public void aButtonOnAChannelWithoutPermissionOnlySaysSo() throws Exception {
        home("guard03", "111111");
        // guard03 lacks the permission, so the press yields only this toast.
        assertEquals("您没有该操作的权限", press(row("fl_entry_list", 0), R.id.btn_pass_on));
        // Server channel 4 gaining no deviceStatus shows that no gate command reached the server.
        assertFalse(channel(4).containsKey("deviceStatus"));
        // One screen and no dialog mean the press opened nothing.
        assertEquals(1, screens.size());
        assertNull(dialog());
    }

    @Test
    public void openAndCloseAskTheGatesStatusFirst() throws Exception {
        home("guard01", "123456");
        View offline = row("fl_entry_list", 1);
        // Entry row 1 fails both to open and to close, each answered with its own failure toast.
        assertEquals("开闸失败", press(offline, R.id.btn_pass_on));
        assertEquals("关闸失败", press(offline, R.id.btn_pass_off));
        View east = row("fl_entry_list", 0);
        assertEquals("开闸成功", press(east, R.id.btn_pass_on));
        // A successful open sets the server channel's deviceStatus to 1, and a close sets it to 2.
        assertEquals(1, channel(0).get("deviceStatus"));
        // The server's open counter is updated separately from the gate command, so it is awaited
        // rather than read at once.
        await("open count", () -> Long.valueOf(1).equals(server.state.map("openGateCounts").get("101_1001")));
        assertEquals("道闸正在起杆中", press(east, R.id.btn_pass_on));
        assertEquals("关闸成功", press(east, R.id.btn_pass_off));
        assertEquals(2, channel(0).get("deviceStatus"));
        assertEquals("道闸正在降杆中", press(east, R.id.btn_pass_off));
    }

    @Test
    public void refreshShowsTheChannelsNewPictureOrTheImageError() throws Exception {
        home("guard01", "123456");
        await("picture", () -> picture() != null);
        PassInfo east = (PassInfo) list("fl_entry_list").getItemAtPosition(0);
        // The bitmap object is captured so that a reloaded picture can be told apart by identity.
        Bitmap before = picture();
        row("fl_entry_list", 0).findViewById(R.id.btn_pass_refresh).performClick();
        // The wait requires the new URL, no dialog left on screen, and a different bitmap, so an
        // unchanged picture keeps the wait going.
        await("new picture", () -> east.getPictureUrl().endsWith("channel1_1.png") && dialog() == null
                && picture() != null && picture() != before);

        // With server channel 0 gone the refresh fails. The row keeps its last URL, and no dialog
        // is left over.
        server.state.list("channels").remove(0);
        assertEquals("获取图片失败", press(row("fl_entry_list", 0), R.id.btn_pass_refresh));
        assertTrue(east.getPictureUrl().endsWith("channel1_1.png"));
        assertNull(dialog());
    }

    @Test
    public void aChannelWithNoExceptionOffersTheSecondRecognition() throws Exception {
        home("guard01", "123456");
        row("fl_entry_list", 1).findViewById(R.id.btn_pass_entry).performClick();
        // The settle step runs inside the condition, because the offer dialog appears through
        // later main-looper work.
        await("the offer", () -> { settle(); return dialog() != null; });
        assertEquals(1, screens.size());
        assertTrue(screenText(), screenText().contains("通道未检测到异常"));
        // Closing the offer dismisses it without creating a recognition, as the empty list checked
        // after the second offer shows.
        click("关闭");
        assertNull(dialog());
        row("fl_entry_list", 1).findViewById(R.id.btn_pass_entry).performClick();
        await("the offer", () -> { settle(); return dialog() != null; });
        assertTrue(server.state.list("recognitions").isEmpty());
        click("确定");
        // The recognition is recorded on the server asynchronously after 确定.
        await("recognition", () -> server.state.list("recognitions").size() == 1);
        // The recognition names channel "3", and server channel 2's pictureVersion rises to 1.
        assertEquals("3", server.state.list("recognitions").get(0).get("channelId"));
        assertEquals(1, channel(2).get("pictureVersion"));
    }

    @Test
    public void anEntryExceptionIsShownAndRegisteredWithTheCorrectedPlate() throws Exception {
        home("guard01", "123456");
        row("fl_entry_list", 0).findViewById(R.id.btn_pass_entry).performClick();
        // The access content becomes visible only once the exception has loaded, so waiting for it
        // makes the page text complete.
        await("the exception", () -> { settle(); return find("ll_access_content").isShown(); });
        String page = screenText();
        assertTrue(page, page.contains("入场登记 东门入口") && page.contains("临时车  车牌识别可信度低，请核对车牌")
                && page.contains("field: 粤B12345"));
        // A plate of only a space is rejected with an error on the field, and the page stays open.
        type("et_access_plate", " ");
        click("btn_access_register");
        assertNotNull(((TextView) find("et_access_plate")).getError());
        type("et_access_plate", "粤B12346");
        click("btn_access_register");
        // Success closes the access page, leaving one screen.
        await("registered", () -> { settle(); return screens.size() == 1; });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> pass = server.state.list("passes").get(0);
        assertEquals("粤B12346", pass.get("plate"));
        // The pass keeps both plates: the corrected one typed by the user and the recognized one.
        assertEquals("粤B12345", pass.get("plateNum"));
        assertEquals("1", pass.get("isHandInputPlate"));
        assertEquals(1, server.state.list("passes").size());
        // Registering leaves the exception in the server's list; there is still exactly one.
        assertEquals(1, server.state.list("exceptions").size());
        assertNull(dialog());
    }

    @Test
    public void anExitExceptionIsAllowedWithAFreeTypeOrChargedAndARefusalStays() throws Exception {
        home("guard01", "123456");
        row("fl_exit_list", 0).findViewById(R.id.btn_pass_entry).performClick();
        // The spinner fills only when the free types arrive, three in all.
        await("free types", () -> { settle(); return ((Spinner) find("sp_access_free_type")).getCount() == 3; });
        ((Spinner) find("sp_access_free_type")).setSelection(1);
        click("btn_access_allow");
        await("allowed", () -> { settle(); return screens.size() == 1; });
        Map<String, Object> pass = server.state.list("passes").get(0);
        // Five fields are joined into one string, so a single assertion checks them all.
        assertEquals("粤B6789X|2|救护车|2|2", pass.get("confirmPlateNum") + "|" + pass.get("freeType") + "|"
                + pass.get("freeTypeName") + "|" + pass.get("accessType") + "|" + pass.get("exceptionType"));

        // The first exception is copied rather than edited, so the stored record stays unchanged.
        // The copy is then pointed at channel "2" with type "3".
        Map<String, Object> exception = new HashMap<>(server.state.list("exceptions").get(0));
        exception.put("channelId", "2");
        exception.put("exceptionType", "3");
        server.state.list("exceptions").add(exception);
        row("fl_exit_list", 0).findViewById(R.id.btn_pass_entry).performClick();
        await("the exception", () -> { settle(); return find("ll_access_content").isShown(); });
        assertTrue(screenText().contains("出场收费 东门出口"));
        type("et_access_plate", "粤B0000B");
        // Removing server channel 1 makes the charge fail with 操作失败 while the access page stays
        // open. add later puts it back, at the end of the list.
        Map<String, Object> exit = server.state.list("channels").remove(1);
        int shown = ShadowToast.shownToastCount();
        click("btn_access_register");
        await("refused", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, screens.size());
        server.state.list("channels").add(exit);
        click("btn_access_register");
        await("charged", () -> { settle(); return screens.size() == 1; });
        pass = server.state.list("passes").get(1);
        // The charge record carries the typed plate, channel 2, and the exception type 3 from the
        // added copy.
        assertEquals("粤B0000B|2|3", pass.get("outPlateCn") + "|" + pass.get("outChannelNo") + "|" + pass.get("unusualType"));
    }
}
