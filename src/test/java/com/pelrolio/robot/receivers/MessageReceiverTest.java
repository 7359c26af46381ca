/*
 * Feeds JPush-style broadcasts straight into a new MessageReceiver and checks its effects. Custom
 * messages become notifications chosen by the extra's type. Kick-out types log the user out and
 * show a non-cancelable dialog. Opened notifications switch the running main screen to its message
 * tab. Alarm-notification clicks stop the vibration. deliver first asserts that the manifest
 * routes each intent to MessageReceiver, so every step also covers the receiver's declared
 * filters.
 */
package com.pelrolio.robot.receivers;

import android.app.*;
import android.content.*;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.R;
import com.pelrolio.robot.common.tools.AlarmUtils;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.ui.activity.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessageReceiverTest extends AppTestCase {

    /** A broadcast as the JPush client sends it; the text is the message, or a notification's alert. */
    Intent jpush(String action, String extra, String title, String text) {
        // The text goes under EXTRA_MESSAGE for a custom message and under EXTRA_ALERT for
        // anything else. The notification id is always 3.
        return new Intent(action).addCategory(app.getPackageName()).putExtra(EXTRA_EXTRA, extra).putExtra(EXTRA_TITLE, title)
                .putExtra(ACTION_MESSAGE_RECEIVED.equals(action) ? EXTRA_MESSAGE : EXTRA_ALERT, text).putExtra(EXTRA_NOTIFICATION_ID, 3);
    }

    /** Hands the broadcast to the receiver the manifest declares for it, a new one each time. */
    void deliver(Intent intent) throws Exception {
        // This checks only the first match. If nothing matches, get(0) throws and the test fails.
        assertEquals(MessageReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        new MessageReceiver().onReceive(app, intent);
        // The settle step runs main-looper work the receiver posted, such as showing a dialog or
        // starting an activity.
        settle();
    }

    ShadowNotificationManager notes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void customMessagesPostSuggestionsByTypeAndBadExtrasAreCaught() throws Exception {
        deliver(jpush(ACTION_MESSAGE_RECEIVED, "{\"typeB\":\"2\",\"id\":\"41\"}", "巡更反馈", "3号岗亭灯坏了"));
        assertEquals(1, notes().size());
        Notification n = notes().getAllNotifications().get(0);
        assertEquals("巡更反馈|3号岗亭灯坏了", shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's click intent carries the receiver's own click action plus the "type"
        // and "id" from the extra.
        assertEquals(MessageReceiver.ACTION_MESSAGE_CLICK + " 2 41", click.getAction() + " " + click.getStringExtra("type") + " " + click.getStringExtra("id"));

        data.setTaskSet(false);
        // None of these four adds a notification. Malformed and empty extras must be handled
        // inside onReceive, since deliver would otherwise throw.
        for (String extra : new String[]{"{\"typeB\":\"2\"}", "{\"typeB\":\"3\",\"typeC\":\"1001\"}", "not json", "{}"}) {
            deliver(jpush(ACTION_MESSAGE_RECEIVED, extra, "t", "m"));
        }
        assertEquals(1, notes().size());
        // A typeC alone, or a typeC with an empty typeB, each add a notification, bringing the
        // count to 3. Earlier, typeB "3" with typeC "1001" added none.
        deliver(jpush(ACTION_MESSAGE_RECEIVED, "{\"typeC\":\"1001\"}", "t", "m"));
        deliver(jpush(ACTION_MESSAGE_RECEIVED, "{\"typeB\":\"\",\"typeC\":\"1002\"}", "t", "m"));
        assertEquals(3, notes().size());
    }

    @Test
    public void kickOutMessagesAndNotificationsLogOutOverTheCurrentScreen() throws Exception {
        signIn("guard01", "123456");
        open(new Intent(app, MainActivity.class));
        // The talkback service is marked as running, so the logout's stop of it can be observed.
        running(LinphoneService.class.getName());
        deliver(jpush(ACTION_MESSAGE_RECEIVED, "{\"typeB\":\"10\"}", "下线通知", "账号在其他设备登录"));
        assertFalse(data.isLogin());
        // Stopped services come back in order: DutyService first, then LinphoneService.
        assertEquals(DutyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Because the dialog cannot be canceled, only its buttons dismiss it.
        assertTrue(dialog.isShowing() && !shadowOf(dialog).isCancelable());
        assertEquals("下线通知|账号在其他设备登录", shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(front() instanceof LoginActivity);
        assertFalse(dialog.isShowing());

        // no token stored: nothing happens
        deliver(jpush(ACTION_MESSAGE_RECEIVED, "{\"typeC\":\"1004\"}", "t", "m"));
        // Without a token, type 1004 shows no new dialog; the latest one is still the old
        // instance.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        signIn("guard01", "123456");
        // As a received notification, the title comes from the extra's "title" field and the
        // message from the alert; EXTRA_TITLE "t" is not used.
        deliver(jpush(ACTION_NOTIFICATION_RECEIVED, "{\"typeC\":\"1004\",\"title\":\"强制下线\"}", "t", "请重新登录"));
        assertFalse(data.isLogin());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("强制下线|请重新登录", shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage());
        // The tracked screens are cleared, so front() can only be a screen opened by the negative
        // button.
        screens.clear();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(front() instanceof LoginActivity);
    }

    @Test
    public void anOpenedNotificationOrATypeOneClickOpensTheMessageTab() throws Exception {
        signIn("guard01", "123456");
        ViewPager pages = (ViewPager) open(new Intent(app, MainActivity.class)).findViewById(R.id.vp_main_pages);
        // Two routes are tried: an opened notification with typeC 1, and the receiver's own click
        // action with type 1.
        for (Intent opened : new Intent[]{jpush(ACTION_NOTIFICATION_OPENED, "{\"typeC\":\"1\",\"id\":\"8\"}", "t", "m"),
                new Intent(MessageReceiver.ACTION_MESSAGE_CLICK).setPackage(app.getPackageName()).putExtra("type", "1").putExtra("id", "8")}) {
            // The pager goes back to the home page each round, so the switch to the message page
            // is seen again.
            pages.setCurrentItem(MainActivity.PAGE_HOME);
            deliver(opened);
            assertEquals(1, screens.size()); // the running MainActivity (singleTask) takes it
            assertEquals(MainActivity.PAGE_MSG, pages.getCurrentItem());
        }
        pages.setCurrentItem(MainActivity.PAGE_HOME);
        // An opened notification of type 1002 leaves the current page unchanged.
        deliver(jpush(ACTION_NOTIFICATION_OPENED, "{\"typeC\":\"1002\"}", "t", "m"));
        assertEquals(MainActivity.PAGE_HOME, pages.getCurrentItem());
    }

    @Test
    public void anAlarmClickStopsTheAlarmAndOpensOnlyATargetOfThisApp() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        new AlarmUtils().startVibrate(app, true, "报警", "3号通道异常", 1);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The alarm notification's saved PendingIntent is handed to the receiver directly, as a
        // click would deliver it.
        Intent click = shadowOf(notes().getNotification(AlarmUtils.ALARM_NOTIFY_ID).contentIntent).getSavedIntent();
        new MessageReceiver().onReceive(app, click);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(notes().getNotification(AlarmUtils.ALARM_NOTIFY_ID));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The click opens MainActivity on page 2.
        assertEquals(MainActivity.class.getName() + " 2", next.getComponent().getClassName() + " " + next.getIntExtra(MainActivity.EXTRAS_PAGE, -1));

        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        // Neither a target in another package nor a null target starts anything.
        new MessageReceiver().onReceive(app, new Intent(click).putExtra(MessageReceiver.EXTRAS_TARGET, new Intent().setComponent(other)));
        new MessageReceiver().onReceive(app, new Intent(click).putExtra(MessageReceiver.EXTRAS_TARGET, (Intent) null));
        // Null here means nothing new, because the earlier getNextStartedActivity already took
        // MainActivity off the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
