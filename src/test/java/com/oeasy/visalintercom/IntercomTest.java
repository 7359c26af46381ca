/*
 * Robolectric tests of the Linphone-based video intercom, run against a local test server. The
 * server's shared state holds per-unit intercom settings, pending call requests and callers, and
 * it has a push hub. Tests sign in as a guard, wait for the app to ask for LinphoneService, create
 * that service themselves and wait for the SIP account to be written. The far end is played on the
 * current LinphoneCall through remoteAnswer, remoteDtmf and remoteEnd, and the main looper is
 * stepped by hand. After each test the duty service is destroyed, the talkback is stopped and the
 * static init flag is reset.
 */
package com.oeasy.visalintercom;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.R;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.ui.activity.CallListActivity;
import com.pelrolio.robot.ui.fragment.visualintercom.OutCallVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.PushHub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video intercom: the talkback the app starts, a channel's video button, the channel call requests. */
public class IntercomTest extends AppTestCase {
    /**
     * Set when a test builds the service. Tests that destroy it themselves null it so teardown
     * does not destroy it twice.
     */
    private ServiceController<LinphoneService> linphone;
    /**
     * Only the call-request test builds the duty service.
     */
    private ServiceController<DutyService> duty;

    @After
    public void stopTalkBack() {
        // Teardown runs in a fixed order: destroy the duty service, stop the talkback, then
        // destroy the Linphone service. initInfoFlag is static and would otherwise carry into the
        // next test.
        if (duty != null) duty.destroy();
        ServiceManager.stopLinServer(app);
        if (linphone != null) linphone.destroy();
        ServiceManager.initInfoFlag = false;
    }

    /** Creates the LinphoneService the app started, as the host would, and waits for the SIP account. */
    private void talkBackReady() throws Exception {
        // The app only requests the start, and Robolectric does not create started services on its
        // own. The test therefore waits for the request and then builds the service.
        await("LinphoneService started", () -> started(LinphoneService.class, false));
        linphone = Robolectric.buildService(LinphoneService.class).create();
        accountSaved();
    }

    private static void accountSaved() throws Exception {
        // The wait needs both an account and its display name, because account() reads the display
        // name.
        await("SIP account", () -> LinphonePreferences.instance().getAccountCount() > 0
                && LinphonePreferences.instance().getAccountAddress(0).getDisplayName() != null);
    }

    private String account(int n) {
        LinphoneAddress a = LinphonePreferences.instance().getAccountAddress(n);
        return a.getUserName() + "@" + a.getDomain() + " " + a.getTransport() + " " + a.getDisplayName();
    }

    private static LinphoneCall call() {
        return LinphoneManager.getLc().getCurrentCall();
    }

    /** The far end answers with video: the StreamsRunning reports that follow (a renegotiation without end is cut off). */
    private static int answerWithVideo(LinphoneCall call) {
        // A one-element array lets the anonymous listener add to the count.
        int[] streams = {0};
        LinphoneManager.getLc().addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall c, LinphoneCall.State state, String message) {
                streams[0] += state == LinphoneCall.State.StreamsRunning ? 1 : 0;
            }
        });
        call.remoteAnswer(true);
        // At most 30 main-looper tasks are run. If answering keeps setting off renegotiations, the
        // looper never goes idle, so the cap ends the loop.
        for (int i = 0; i < 30 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int seen = streams[0];
        // More than three StreamsRunning reports means the renegotiation did not settle, so the
        // call is ended to stop it. The count is still returned so the caller's assertion shows
        // the number seen.
        if (seen > 3) {
            call.remoteEnd(LinphoneCall.State.CallEnd, "Call terminated");
        }
        return seen;
    }

    private Activity home(User user) throws Exception {
        // Waits for the channel_1 permission before launching, and then for that channel's video
        // button to appear.
        new PermissionManager(app).refreshPermission(user.getToken(), null);
        await("permissions", () -> PermissionManager.hasPermission("channel_1"));
        Activity main = launch();
        await("channels", () -> find("btn_pass_video") != null);
        return main;
    }

    @Test
    public void loggingInStartsTheTalkBackWithTheUnitsSettingsAndStopLinServerEndsIt() throws Exception {
        grantPermissions();
        signIn("guard01", "123456");
        talkBackReady();
        assertTrue(ServiceManager.initInfoFlag);
        // Joined with pipes so one assertion covers all seven saved settings of unit 1: unit id,
        // SIP server, port, SIP type 0, service URL, timeout 30 and account id.
        assertEquals("1|127.0.0.1|5060|0|http://127.0.0.1:18080|30|00001001", SettingsUtils.getUnitId(app) + "|"
                + SettingsUtils.getSipServer(app) + "|" + SettingsUtils.getSipServerPort(app) + "|" + SettingsUtils.getSipType(app)
                + "|" + SettingsUtils.getYwServer(app) + "|" + SettingsUtils.getPropTimeOut(app) + "|" + SettingsUtils.getPropAccuntId(app));
        // SIP type 0 gives TCP transport here; in the retry test, unit 3 with type 1 gives UDP.
        assertEquals("00001001@127.0.0.1:5060 LinphoneTransportTcp 00001001", account(0));
        StringBuilder on = new StringBuilder();
        LinphoneCore lc = LinphoneManager.getLc();
        // Collects the enabled codecs in the core's own order: audio with its rate, video by name
        // only. The expected string therefore also pins their order.
        for (PayloadType pt : lc.getAudioCodecs()) if (lc.isPayloadTypeEnabled(pt)) on.append(pt.getMime()).append(pt.getRate()).append(' ');
        for (PayloadType pt : lc.getVideoCodecs()) if (lc.isPayloadTypeEnabled(pt)) on.append(pt.getMime()).append(' ');
        assertEquals("speex8000 iLBC8000 PCMU8000 PCMA8000 VP8 H264 ", on.toString());

        ServiceManager.stopLinServer(app);
        assertEquals(0, LinphonePreferences.instance().getAccountCount());
        assertEquals(DutyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionNothingStartsAndLoggedOutTheRunningServiceIsStopped() throws Exception {
        signIn("guard01", "123456");
        ServiceManager.startTalkBack(app);
        // Signed in but without permissions, startTalkBack starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        running(LinphoneService.class.getName());
        // After logout, even with permissions granted, startTalkBack starts nothing and stops the
        // service that was already running.
        data.clearUserInfo();
        grantPermissions();
        ServiceManager.startTalkBack(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aUnitWithoutSettingsIsRetriedUntilTheServerHasThem() throws Exception {
        grantPermissions();
        signIn("guard03", "111111");
        // Unit 3 has no intercom settings on the server yet, so after a second nothing is
        // initialised and no account exists.
        linphone = Robolectric.buildService(LinphoneService.class).create();
        Thread.sleep(1000);
        assertFalse(ServiceManager.initInfoFlag);
        assertEquals(0, LinphonePreferences.instance().getAccountCount());
        Map<String, Object> config = new HashMap<>();
        for (String[] kv : new String[][]{{"sipServer", "127.0.0.1"}, {"sipPort", "5062"}, {"sipType", "1"}, {"ywServer", "-"}, {"timeout", "20"}}) {
            config.put(kv[0], kv[1]);
        }
        // The state map is shared with the server's request threads, so it is changed under its
        // lock. The service's retry then picks up the new settings and writes the account.
        synchronized (server.state) {
            ((Map<String, Object>) server.state.map("intercom").get("units")).put("3", config);
        }
        accountSaved();
        assertEquals("00001003@127.0.0.1:5062 LinphoneTransportUdp 00001003", account(0));
    }

    @Test
    public void theVideoButtonCallsTheChannelOnceTheSettingsAreLoaded() throws Exception {
        Activity main = home(signIn("guard01", "123456"));
        // Before the talkback runs, the button only shows an error toast and the home screen stays
        // in front.
        click("btn_pass_video");
        assertEquals(app.getString(R.string.msg_talk_error), ShadowToast.getTextOfLatestToast());
        assertSame(main, front());
        // the guard allows what the home screen asked for: it starts the talkback
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        grantPermissions();
        // Replays the home screen's own permission request with all-zero results, which equal
        // PERMISSION_GRANTED, so the granted path starts the talkback.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        talkBackReady();

        click("btn_pass_video");
        assertEquals("东门入口", ((TextView) find("txt_call_title")).getText().toString());
        LinphoneCall call = call();
        // The callee name is three eight-digit ids followed by _td. Channel 1 ends in 00000001
        // here, and channel 2 ends in 00000002 in the call-list test.
        assertEquals("00000001_00000001_00000001_td@127.0.0.1:5060", call.getRemoteAddress().getUserName() + "@" + call.getRemoteAddress().getDomain());
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
        assertTrue(LinphoneManager.getInstance().isRinging);
        // Two StreamsRunning reports here: one when the call is answered and one video
        // renegotiation.
        assertEquals("the answer's and the one video renegotiation's", 2, answerWithVideo(call));
        // After 2.1 s of simulated main-looper time, the talk timer reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:01", ((TextView) find("tv_talk_time")).getText().toString());
        assertFalse(LinphoneManager.getInstance().isRinging);

        int[] ends = {0};
        LinphoneManager.getLc().addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall c, LinphoneCall.State state, String message) {
                ends[0] += state == LinphoneCall.State.CallEnd ? 1 : 0;
            }
        });
        // Hanging up must end the call exactly once and bring back the home screen.
        click("iv_hang_up");
        assertEquals(1, ends[0]);
        assertNull(call());
        assertSame(main, front());
    }

    @Test
    public void theCallsStatesDriveTheScreenAndLeavingItEndsTheCall() throws Exception {
        grantPermissions();
        Activity main = home(signIn("guard01", "123456"));
        talkBackReady();
        String busy = app.getString(R.string.talkback_err_is_calling);
        // Each row gives an end state, a reason and the expected toast. Busy and declined both
        // show talkback_err_is_calling, and not found shows talkback_err_exception.
        for (String[] end : new String[][]{{"Error", "Busy here", busy}, {"CallEnd", "Call declined.", busy},
                {"Error", "Not found", app.getString(R.string.talkback_err_exception)}}) {
            ShadowToast.reset();
            click("btn_pass_video");
            call().remoteEnd(LinphoneCall.State.valueOf(end[0]), end[1]);
            settle();
            // The reason is used as the assertion message, so a failing row identifies itself.
            assertEquals(end[1], end[2], ShadowToast.getTextOfLatestToast());
            assertSame(main, front());
        }
        // DTMF '0' from the far end answers: the time shows and the ringing stops
        click("btn_pass_video");
        LinphoneCall call = call();
        call.remoteDtmf('0');
        settle();
        assertEquals(View.VISIBLE, find("tv_talk_time").getVisibility());
        assertFalse(LinphoneManager.getInstance().isRinging);
        // a dialog covers the screen a moment: the call goes on, no second one is dialled
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(front());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(front());
        settle();
        assertSame(call, call());
        // Going back releases the call, not only ends it, and returns to the home screen.
        back();
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        assertSame(main, front());
        // the far end hangs up while the screen is paused: it closes all the same
        click("btn_pass_video");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(front());
        call().remoteEnd(LinphoneCall.State.CallEnd, "Call terminated");
        settle();
        assertSame(main, front());
        // the talkback stops during a call (a logout): the screen closes though the core is gone
        click("btn_pass_video");
        SurfaceView preview = (SurfaceView) find("videoCaptureSurface");
        ServiceManager.stopLinServer(app); // a logout; the host then ends the talkback
        linphone.destroy();
        linphone = null;
        // With the core already gone, the preview's surface-destroyed callbacks are fired by hand,
        // as happens when the screen goes away. The call screen must still close.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(preview.getHolder());
        }
        settle();
        assertSame(main, front());
    }

    /** A channel's intercom asks the server for a guard; true once a guard online got the push. */
    private boolean callRequest(String channel, String name) throws Exception {
        // The multi-argument URI constructor percent-encodes the Chinese channel name, and
        // toASCIIString keeps that encoding in the URL.
        URL url = new URL(new URI("http", "//127.0.0.1:" + server.port() + "/intercom/callRequest?parkId=101&channelId=" + channel
                + "&channelName=" + name + "&sentryBoxNo=1", null).toASCIIString());
        // Reads the whole reply as one token. A reply containing "pushed":0 means no online guard
        // got the push, so the method returns false and await tries again.
        return !new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"pushed\":0");
    }

    private boolean shows(String text) throws Exception {
        // Runs pending main-thread work first so the check sees the screen as it is now.
        settle();
        return front() != null && find(text) != null;
    }

    @Test
    public void callRequestsPushedToTheDutyServiceAreListedAndAnswered() throws Exception {
        grantPermissions();
        signIn("guard01", "123456");
        talkBackReady();
        duty = Robolectric.buildService(DutyService.class).create();
        // Repeated until a guard counts as online, since the duty service connects in the
        // background.
        await("a guard online", () -> callRequest("1", "东门入口"));
        await("the call list", () -> shows("东门入口 请求通话"));
        assertTrue(front() instanceof CallListActivity);
        assertTrue(LinphoneManager.getInstance().isRinging);
        // the next request reaches the open list, and one another guard took (8030) leaves it
        assertTrue(callRequest("2", "东门出口"));
        await("the second request", () -> shows("东门出口 请求通话"));
        // Still only one screen: the second request joins the open list instead of opening another
        // one.
        assertEquals(1, screens.size());
        PushHub.shared().send("*", "{\"typeC\":\"8030\",\"channelId\":\"1\"}");
        await("request 1 gone", () -> !shows("东门入口 请求通话"));

        click("东门出口 请求通话");
        // Tapping a request dials the channel asynchronously, so the looper is settled inside the
        // wait.
        await("answered", () -> { settle(); return call() != null; });
        call().remoteDtmf('0'); // the far end answers: the video page stops the ringing
        settle();
        assertFalse(LinphoneManager.getInstance().isRinging);
        // Three StreamsRunning reports here, one renegotiation more than in the call from the home
        // screen.
        assertEquals("the answer's and the two video renegotiations'", 3, answerWithVideo(call()));
        // The server now records guard 1001 as the caller on channel 2 with status 2, and it has
        // dropped that channel's pending request.
        assertEquals("{parkId=101, channelId=2, userId=1001, userStatus=2}", String.valueOf(((Map<?, ?>) server.state.map("intercom").get("callers")).get("1001")));
        assertFalse(String.valueOf(server.state.map("intercom").get("requests")).contains("channelId=2"));
        assertNotNull(OutCallVideoFragment.getInstence());
        assertEquals("00000001_00000001_00000002_td", call().getRemoteAddress().getUserName());
        // the channel hangs up (8050): the call ends and the emptied list closes
        PushHub.shared().send("*", "{\"typeC\":\"8050\",\"channelId\":\"2\"}");
        // Ending the only call also closes the list, which leaves no screens open.
        await("list closed", () -> { settle(); return screens.isEmpty(); });
        assertNull(call());

        // the talkback stops during a call (a logout): the call page closes though the core is gone
        assertTrue(callRequest("1", "东门入口"));
        await("a new request", () -> shows("东门入口 请求通话"));
        click("东门入口 请求通话");
        await("answered again", () -> { settle(); return call() != null; });
        // Stopping the talkback and then destroying the service plays a logout during the call,
        // and the list must still close.
        ServiceManager.stopLinServer(app);
        linphone.destroy();
        linphone = null;
        await("list closed again", () -> { settle(); return screens.isEmpty(); });
    }
}
