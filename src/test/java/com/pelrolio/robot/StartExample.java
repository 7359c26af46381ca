package com.pelrolio.robot;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import stubserver.PushHub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run alone (see README): the host creates App and the launcher from the manifest, with
 * the stand-in server running, and this prints what the screen shows. -Dsteps takes what a user
 * does next, separated by ';': type:ID=TEXT (TEXT {code:PHONE}: the code sent to PHONE),
 * click:ID-or-TEXT, back, grant (the user allows the runtime permissions the screen in front asked
 * for, or all of them when it asked for none), push:JSON (the duty connection pushes a
 * PushModel to every guard), get:PATH (a GET on the stand-in server, e.g. a channel's intercom
 * raising a call request: get:/intercom/callRequest?parkId=101&channelId=1&channelName=NAME&sentryBoxNo=1),
 * far:answer|dtmf=N|STATE=MESSAGE (the called intercom answers with
 * video, sends a DTMF digit, or ends the call, e.g. far:Error=Busy here), expire (the server
 * forgets every login token: the account is no longer valid), fix:LAT,LNG,CITY (the device's
 * location: a GPS fix that the geocoder places in CITY), later:SECONDS (time passes on the
 * device's clock: the duty service's 30 s round, an alarm's 2 s / 5 min), jpush:ACTION|EXTRA|TITLE|TEXT
 * (the JPush client hands the app cn.jpush.android.intent.ACTION, e.g.
 * jpush:MESSAGE_RECEIVED|{"typeB":"10"}|下线通知|账号在其他设备登录), tap:TITLE (the user taps that
 * notification), wait (1.5 s pass),
 * relaunch. As on a device, a service the app starts is created and one it stops (or that stops
 * itself) is destroyed. After the screen come its notifications, vibration and speech.
 */
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        launch();
        runServices();
        System.out.println(screenText() + device());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("type:")) {
                String text = arg.substring(arg.indexOf('=') + 1);
                // {code:PHONE}: the identify code the SMS stand-in sent to PHONE (printed by the server)
                if (text.startsWith("{code:")) {
                    text = server.state.identifyCodes.get(text.substring(6, text.length() - 1));
                }
                type(arg.substring(0, arg.indexOf('=')), text);
            } else if (step.startsWith("click:")) {
                click(arg);
            } else if (step.equals("back")) {
                back();
            } else if (step.equals("grant")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(front()).getLastRequestedPermission();
                if (asked == null) {
                    grantPermissions();
                } else {
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                }
            } else if (step.startsWith("push:")) {
                PushHub.shared().send("*", arg);
            } else if (step.startsWith("get:")) {
                System.out.println(new Scanner(new URL(new URI("http", "//127.0.0.1:" + server.port() + arg, null).toASCIIString()).openStream(), "UTF-8").useDelimiter("\\A").next());
            } else if (step.startsWith("far:")) {
                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                System.out.println("(the call is to " + call.getRemoteAddress().getUserName() + " on " + call.getRemoteAddress().getDomain() + ")");
                String value = arg.substring(arg.indexOf('=') + 1);
                if (arg.equals("answer")) {
                    call.remoteAnswer(true);
                } else if (arg.startsWith("dtmf=")) {
                    call.remoteDtmf(Integer.parseInt(value));
                } else {
                    call.remoteEnd(LinphoneCall.State.valueOf(arg.substring(0, arg.indexOf('='))), value);
                }
            } else if (step.startsWith("fix:")) {
                String[] fix = arg.split(",");
                fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2]);
            } else if (step.equals("expire")) {
                for (Map<String, Object> user : server.state.list("users")) {
                    user.remove("token");
                }
            } else if (step.startsWith("jpush:")) {
                String[] p = arg.split("\\|", -1);
                receive(new Intent("cn.jpush.android.intent." + p[0]).putExtra(JPushInterface.EXTRA_EXTRA, p[1]).putExtra(JPushInterface.EXTRA_TITLE, p[2])
                        .putExtra(JPushInterface.EXTRA_MESSAGE, p[3]).putExtra(JPushInterface.EXTRA_ALERT, p[3]));
            } else if (step.startsWith("tap:")) {
                for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    if (arg.equals(n.extras.get(Notification.EXTRA_TITLE))) {
                        Intent i = shadowOf(n.contentIntent).getSavedIntent();
                        if (shadowOf(n.contentIntent).isBroadcast()) receive(i); else app.startActivity(i);
                    }
                }
            } else if (step.startsWith("later:")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
            } else if (step.equals("wait")) {
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            } else if (step.equals("relaunch")) {
                for (Activity a : screens) {
                    a.finish();
                }
                screens.clear();
                launch();
            }
            Thread.sleep(300);
            runServices();
            settle();
            System.out.println("> " + step + "\n" + screenText() + device());
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** A broadcast as the host delivers it: to the receivers the app registered and those its manifest declares. */
    private void receive(Intent i) throws Exception {
        app.sendBroadcast(i);
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, i);
        }
    }

    /**
     * The host's part that Robolectric leaves out: creates and starts the services the app started,
     * destroys the stopped ones (by the app or themselves), and tells ActivityManager which run.
     */
    private void runServices() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo r = app.getPackageManager().resolveService(i, 0);
            if (r != null && !services.containsKey(r.serviceInfo.name)) {
                services.put(r.serviceInfo.name, Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), i).create());
            }
            if (r != null) {
                services.get(r.serviceInfo.name).withIntent(i).startCommand(0, 0);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ResolveInfo r = app.getPackageManager().resolveService(i, 0);
            ServiceController<? extends Service> c = r == null ? null : services.remove(r.serviceInfo.name);
            if (c != null) {
                c.destroy();
            }
        }
        services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
        running(services.keySet().toArray(new String[0]));
    }

    private int mSaid = -1, mLogged;

    /** What else the device gives out: notifications, vibration, speech, and log lines of the tags in -Dlog (e.g. -Dlog=DUTY,RESP). */
    private String device() {
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            sb.append("  notification: ").append(n.extras.get(Notification.EXTRA_TITLE)).append(" / ").append(n.extras.get(Notification.EXTRA_TEXT)).append('\n');
        }
        sb.append(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating() ? "  vibrating\n" : "");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance(); // SpeakPlayer's engine, ready at once
        if (tts != null && mSaid < 0) {
            mSaid = 0;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        for (; tts != null && mSaid < shadowOf(tts).getSpokenTextList().size(); mSaid++) {
            sb.append("  says: ").append(shadowOf(tts).getSpokenTextList().get(mSaid)).append('\n');
        }
        List<String> tags = Arrays.asList(System.getProperty("log", "").split(","));
        for (List<ShadowLog.LogItem> logs = ShadowLog.getLogs(); mLogged < logs.size(); mLogged++) {
            if (tags.contains(logs.get(mLogged).tag)) {
                sb.append("  log: ").append(logs.get(mLogged).tag).append(": ").append(logs.get(mLogged).msg).append('\n');
            }
        }
        return sb.toString();
    }
}
