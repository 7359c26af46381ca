/*
 * Runs DutyService under Robolectric against the stub server and its push hub. start creates a
 * service and records its controller so @After destroys every one. push builds a flat JSON object,
 * sends it to whoever is online, and waits until the hub holds one more "execute" report, which is
 * how a test knows the message was handled. Static state reached by reflection is reset before
 * each test. Delays and repeats are driven by advancing the main looper's clock through later.
 */
package com.pelrolio.robot.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.R;
import com.pelrolio.robot.common.SpeakPlayer;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.push.PushManager;
import com.pelrolio.robot.ui.activity.VipMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.PushHub;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The duty service. Its push connection and alarm keys are static and outlive a test: each test
 * starts with no alarm, no old listener and the last connection dropped (with its hub).
 */
public class DutyServiceTest extends AppTestCase {
    private final List<ServiceController<DutyService>> services = new ArrayList<>();

    @Before
    public void noAlarmListenerOrConnectionLeft() throws Exception {
        ((List<?>) field(DutyService.class, "excList", null)).clear();
        // The last push manager's listeners are cleared so an old service cannot take this test's
        // pushes.
        PushManager last = (PushManager) field(DutyService.class, "cloudPM", null);
        if (last != null) {
            ((List<?>) field(PushManager.class, "mListeners", last)).clear();
        }
        await("the last connection dropped", () -> last == null || !last.isConnected());
        grantPermissions();
    }

    @After
    public void stopDuty() {
        services.forEach(ServiceController::destroy);
    }

    private static Object field(Class<?> type, String name, Object of) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private DutyService start() {
        services.add(Robolectric.buildService(DutyService.class).create());
        // This returns the service just created, the last one added.
        return services.get(services.size() - 1).get();
    }

    /** Pushes a PushModel given as key/value pairs to whoever is online, and waits until it is handled. */
    private void push(String... pairs) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs must come in an even count. push("a", "1", "b", "2") builds {"a":"1","b":"2"}.
            // Every value is written as a quoted string without escaping.
            json.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        }
        String action = json.append('}').toString();
        long before = executed();
        // send returns how many clients received the message. It is retried until at least one
        // guard is connected.
        await("a guard online", () -> PushHub.shared().send("*", action) > 0);
        // The execute count taken before sending tells this message's report from earlier ones.
        await("handled", () -> executed() > before);
    }

    private static long executed() {
        return PushHub.shared().reports().stream().filter(r -> "execute".equals(r.get("cmd"))).count();
    }

    private Notification notice(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void later(int seconds) {
        // Advancing the main looper's clock runs every delayed task that falls due within the
        // given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    private SharedPreferences prefs() {
        return app.getSharedPreferences(DataManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    private Map<String, Object> duty(String key) {
        return (Map<String, Object>) server.state.map("duty").get(key);
    }

    @Test
    public void onDutyKeepsTheServiceAndAnythingElseStopsIt() throws Exception {
        signIn("guard01", "123456");
        DutyService onDuty = start();
        await("on duty", () -> prefs().getBoolean("pref_duty_state", false));
        assertFalse(shadowOf(onDuty).isStoppedBySelf());
        // The server records duty status "1" for user 1001.
        assertEquals("1", duty("status").get("1001"));

        // Removing the user's token makes the server refuse the next duty request.
        server.state.find("users", "id", "1001").remove("token");
        DutyService refused = start();
        await("stopped when refused", () -> shadowOf(refused).isStoppedBySelf());

        server.stop();
        DutyService unreachable = start();
        await("stopped on an error", () -> shadowOf(unreachable).isStoppedBySelf());
        // A server is started again on the default port, so the rest of the test and the later
        // tests can reach it.
        server = StubServer.start(StubServer.DEFAULT_PORT);

        signIn("guard03", "111111");
        DutyService offDuty = start();
        await("off duty", () -> shadowOf(offDuty).isStoppedBySelf() && !prefs().getBoolean("pref_duty_state", true));
        // guard03 ends off duty: the pref is false, and the server records "0" for user 1003.
        assertEquals("0", duty("status").get("1003"));

        // An ok answer with no data also makes the service stop itself.
        server.route("/api/setDutyStatus", r -> StubServer.ok(null));
        DutyService noData = start();
        await("stopped without data", () -> shadowOf(noData).isStoppedBySelf());
    }

    @Test
    public void aServiceStoppedBeforeThePushConfigArrivesTakesNoPushes() throws Exception {
        signIn("guard01", "123456");
        synchronized (server.state) { // the server answers once the service is gone
            start();
            // Removing the controller from the list before destroying it keeps @After from
            // destroying it a second time.
            services.remove(0).destroy();
        }
        // Fifty rounds of idling with a 20 ms sleep give the late answer about a second to arrive
        // and run its main-looper callback.
        for (int i = 0; i < 50; i++) { // the answer arrives
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        PushManager pm = (PushManager) field(DutyService.class, "cloudPM", null);
        // The stopped service must have left no listener behind, or no push manager at all.
        assertTrue(pm == null || ((List<?>) field(PushManager.class, "mListeners", pm)).isEmpty());
    }

    @Test
    public void alarmsRepeatByChannelUntilTheLastRecoveryOrAStop() throws Exception {
        signIn("guard01", "123456");
        start();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        data.setPrefBoolean("pref_vibrate_set", false);
        // With vibration off, an alarm still posts notification 7015 under the pass-exception
        // title, but does not vibrate.
        push("typeC", "7015", "alarmStatus", "1", "channelId", "1", "deviceType", "23");
        assertEquals(app.getString(R.string.title_pass_exce), notice(7015).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(vibrator).isVibrating());

        data.setPrefBoolean("pref_vibrate_set", true);
        // An 8060 alarm on channel 2 reuses id 7015, with its content placed into the text.
        push("typeC", "8060", "alarmStatus", "1", "channelId", "2", "alarmType", "2", "content", "VIP车辆滞留");
        assertEquals("通道出现VIP车辆滞留,请查看", notice(7015).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(vibrator).isVibrating());
        nm.cancelAll();
        // At 2 s nothing is reposted yet. The notification returns only after 300 s more.
        later(2);
        assertNull(notice(7015));
        later(300);
        assertNotNull("alarms again after 2 s + 5 min", notice(7015));

        push("typeC", "7015", "alarmStatus", "0", "channelId", "1", "deviceType", "23");
        // A recovery clears one channel's alarm. The notification stays until the last open
        // channel also recovers.
        assertNotNull("channel 2 still alarms", notice(7015));
        push("typeC", "8060", "alarmStatus", "0", "channelId", "2", "alarmType", "2");
        assertNull(notice(7015));
        assertFalse(shadowOf(vibrator).isVibrating());

        push("typeC", "7015", "alarmStatus", "1", "channelId", "1", "deviceType", "5");
        // The stop broadcast ends the repeat, so even 302 s later nothing is reposted.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.pelrolio.robot.STOP.ALARM"));
        nm.cancelAll();
        later(302);
        assertNull(notice(7015));
    }

    @Test
    public void aVipMessageClosesTheOpenOneNotifiesAndIsSpoken() throws Exception {
        signIn("guard01", "123456");
        start();
        Activity open = open(new Intent(app, VipMsgActivity.class));
        // The speech engine is read from the shared SpeakPlayer by reflection, so its shadow can
        // be told that the engine is ready.
        TextToSpeech tts = (TextToSpeech) field(SpeakPlayer.class, "mTts", SpeakPlayer.getInstance(app));
        push("typeC", "8061", "channelId", "2", "content", "VIP 粤B88888 到达");
        // The new VIP message finishes the VipMsgActivity that was already open.
        assertTrue(open.isFinishing());
        Notification n = notice(8061);
        assertEquals("VIP 粤B88888 到达", n.extras.getString(Notification.EXTRA_TEXT));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VipMsgActivity.class.getName(), target.getComponent().getClassName());
        // The click target carries the message data for the VIP screen to show.
        assertNotNull(target.getSerializableExtra(VipMsgActivity.EXTRA_DATA));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        // The VIP announcement is spoken only once the engine reports success.
        assertEquals(app.getString(R.string.voice_vip_notify), shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void everyThirtySecondsItReconnectsLocatesAndRestartsTheTalkback() throws Exception {
        running(LinphoneService.class.getName());
        signIn("guard01", "123456");
        start();
        push("typeC", "7016", "content", "online"); // reported read, then executed 2 s later
        Map<String, Object> read = PushHub.shared().reports().get(0), execute = PushHub.shared().reports().get(1);
        assertEquals("read", read.get("cmd"));
        assertEquals(read.get("msgId"), execute.get("msgId"));
        // The execute report follows the read report by at least 2000 ms.
        assertTrue(((Number) execute.get("time")).longValue() - ((Number) read.get("time")).longValue() >= 2000);
        assertTrue(ShadowLog.getLogsForTag("DutyService").stream().anyMatch(l -> l.msg.contains("online")));
        PushManager pm = (PushManager) field(DutyService.class, "cloudPM", null);
        server.stop();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        await("dropped", () -> !pm.isConnected());
        signIn("guard01", "123456"); // the new server knows no token yet

        // A fix without a city is not stored, and the talkback is not restarted.
        fix(22.54, 114.06, null);
        shadowOf(app).clearStartedServices();
        // Thirty seconds is one tick of the service's periodic work.
        later(30);
        // A push going through proves the service has reconnected to the new server.
        push("typeC", "7016", "content", "back online");
        assertEquals("", data.getPrefEntry("pref_location_lng"));
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

        fix(22.54, 114.06, "深圳市");
        running();
        later(30);
        await("located", () -> duty("locations") != null && duty("locations").containsKey("1001"));
        Map<?, ?> at = (Map<?, ?>) duty("locations").get("1001");
        // The location is stored as longitude, then latitude, with the park id.
        assertEquals("[114.06, 22.54, 101]", "[" + at.get("longitude") + ", " + at.get("latitude") + ", " + at.get("parkId") + "]");
        assertEquals("22.54", data.getPrefEntry("pref_location_lat"));
        // The talkback service is started again by this tick.
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void callBroadcastsUploadTheCallStateAndASourceTypeOneStartNoticesTheServer() throws Exception {
        signIn("guard01", "123456");
        // The talk-channel pref supplies the channelId reported in the call state.
        data.setPrefEntry("pref_talk_channel", "3");
        DutyService service = start();
        Map<?, ?> callers = (Map<?, ?>) server.state.map("intercom").get("callers");
        // sendBroadcastSync delivers on this thread before it returns.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.pelrolio.robot.CALL.TALK"));
        // userStatus is "2" while talking and becomes "0" after hang-up.
        await("talking", () -> String.valueOf(callers.get("1001")).equals("{parkId=101, channelId=3, userId=1001, userStatus=2}"));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.pelrolio.robot.CALL.HANDUP"));
        await("hung up", () -> "0".equals(((Map<?, ?>) callers.get("1001")).get("userStatus")));

        // sourceType "0" sends no notice; "1" sends exactly one, holding park, channel and user.
        service.onStartCommand(new Intent().putExtra("sourceType", "0"), 0, 2);
        service.onStartCommand(new Intent().putExtra("sourceType", "1"), 0, 3);
        List<?> notices = (List<?>) server.state.map("intercom").get("notices");
        await("noticed", () -> !notices.isEmpty());
        assertEquals("[{parkId=101, channelId=3, userId=1001}]", notices.toString());
    }
}
