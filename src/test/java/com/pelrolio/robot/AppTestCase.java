package com.pelrolio.robot;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.common.tools.OEHelper;
import com.pelrolio.robot.data.ProviderModule;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.CarHomeItem;
import com.pelrolio.robot.models.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start example: the app under Robolectric with a fresh stand-in
 * server (stubs/server) on the port its settings name, and a small driver that follows the app
 * from screen to screen as a user would (type, click, back), handing activity results on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    protected App app;
    protected DataManager data;
    /** The screens started so far, the one in front last. */
    protected final List<Activity> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = (App) RuntimeEnvironment.getApplication();
        data = ProviderModule.getDataManager(app);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Robolectric makes a new App for each test, but the support library's LocalBroadcastManager
        // keeps the first App as its context: drop it, so the next test's App gets its own.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // startService creates no service here, so a ServiceManager.startTalkBack (run whenever a
        // user is saved with the permissions granted) would leave its thread waiting for
        // LinphoneService forever: end it quietly.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("ServiceManager$ServiceWaitThread")) {
                t.setUncaughtExceptionHandler((th, e) -> { });
                t.interrupt();
            }
        }
        // Let the app's background work of this test end within it, so that nothing it posts to
        // the main looper runs in the next test's set-up. That work may fail on what the test has
        // already torn down (a destroyed service); the test's own checks are done by then.
        long end = System.currentTimeMillis() + 5000;
        do {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException afterTheTest) {
                // ignored, see above
            }
            Thread.sleep(20);
        } while (appThreadBusy() && System.currentTimeMillis() < end);
    }

    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : e.getValue()) {
                    String name = frame.getClassName();
                    // the push connection's reader waits for lines for good; what it delivers counts
                    if ((name.startsWith("com.pelrolio.") || name.startsWith("com.oeasy."))
                            && !name.startsWith("com.pelrolio.robot.push.PushManager")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs the main looper until cond holds; background requests finish in their own time. */
    public static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(OEHelper.getTalkBackAppPermission());
    }

    /** Tells ActivityManager that the services of these class names run. */
    protected void running(String... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String s : services) {
            list.add(new ActivityManager.RunningServiceInfo());
            list.get(list.size() - 1).service = new ComponentName(app, s);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** Whether the app started (stop: stopped) that service since the last look. */
    protected boolean started(Class<?> service, boolean stop) {
        boolean seen = false;
        for (Intent i; (i = stop ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; ) {
            seen |= service.getName().equals(i.getComponent().getClassName());
        }
        return seen;
    }

    /** Logs in on the server as the login page does and stores the user and its park. */
    protected User signIn(String account, String password) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/login?account=" + account
                + "&password=" + Utils.encryptPassword(password)).openStream();
        Map<?, ?> reply = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Map.class);
        User user = new Gson().fromJson(new Gson().toJson(reply.get("data")), User.class);
        user.setPassword(Utils.encryptPassword(password));
        data.saveUnitInfo(user.getUnitModel());
        user.setUnitModel(null);
        data.saveUserInfo(user);
        Map<String, Object> park = server.state.find("parks", "unitId", data.getUnitId());
        if (park != null) {
            CarHomeItem item = new CarHomeItem();
            item.parkId = String.valueOf(park.get("parkId"));
            data.saveParkInfo(item);
        }
        return user;
    }

    /** The device gets a GPS fix at lat/lng, in city (null: a place the geocoder names no city for). */
    protected void fix(double lat, double lng, String city) {
        HostGeocoder.sCity = city;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts the app's launcher screen, as the host does. */
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    protected Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = build(type, intent);
        screens.add(activity);
        settle();
        return front();
    }

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Creates and shows a screen; settle takes it through pause, stop and destroy once it finishes. */
    private Activity build(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    protected Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Lets the app run, then opens the screens it started, closes the ones it finished and hands a
     * finished screen's result to the one that started it for a result.
     */
    protected void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity a = screens.get(i);
                if (a.isFinishing() || a.isDestroyed()) {
                    screens.remove(i);
                    ShadowActivity shadow = shadowOf(a);
                    if (i > 0) {
                        try {
                            shadowOf(screens.get(i - 1)).receiveResult(a.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without asking for a result
                        }
                    }
                    ActivityController<?> c = controllers.remove(a);
                    if (c != null && !a.isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    changed = true;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            ComponentName target = next == null ? null : next.resolveActivity(app.getPackageManager());
            if (target != null && app.getPackageName().equals(target.getPackageName())) {
                Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
                // as the host does: a cleared task ends the screens before it; a running singleTask
                // screen takes the intent itself and ends the screens above it
                boolean single = app.getPackageManager().getActivityInfo(target, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
                Activity running = null;
                for (Activity a : screens) {
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || running != null) {
                        a.finish();
                    } else if (single && a.getClass() == type && controllers.containsKey(a)) {
                        running = a;
                    }
                }
                if (running != null) {
                    controllers.get(running).newIntent(next);
                } else {
                    screens.add(build(type, next));
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The dialog showing in front of the screen, or null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view in front with the given id name (R.id), or the first one showing that text. */
    protected View find(String idOrText) {
        View root = (dialog() != null ? dialog().getWindow() : front().getWindow()).getDecorView();
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View found = id != 0 ? root.findViewById(id) : null;
        return found != null ? found : findText(root, idOrText);
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = findText(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    protected void type(String id, String text) throws Exception {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** Clicks the view; a list row that takes no click itself is clicked through its list. */
    protected void click(String idOrText) throws Exception {
        View v = find(idOrText);
        if (v == null) {
            fail("nothing to click: " + idOrText + "\n" + screenText());
        }
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!row.isClickable() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        settle();
    }

    protected void back() throws Exception {
        front().onBackPressed();
        settle();
    }

    private int toastsSeen;

    /**
     * What the screen in front shows: its name, then each visible text, one a line, then the toasts
     * shown since the last call.
     */
    protected String screenText() {
        StringBuilder sb = new StringBuilder("[" + front().getClass().getSimpleName() + "]\n");
        collect(front().getWindow().getDecorView(), sb);
        if (dialog() != null) {
            sb.append("  dialog:\n");
            collect(dialog().getWindow().getDecorView(), sb);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            try {
                Field text = ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                sb.append("  toast: ").append(text.get(Shadow.extract(toasts.get(toastsSeen)))).append('\n');
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // a view pager shows only its current page (pages are laid out side by side, a width apart)
        if (v.getParent() instanceof ViewPager && ((ViewPager) v.getParent()).getWidth() > 0
                && v.getLeft() / ((ViewPager) v.getParent()).getWidth() != ((ViewPager) v.getParent()).getCurrentItem()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String kind = v instanceof EditText ? "field" : v instanceof android.widget.Button ? "button" : "text";
            if (!text.isEmpty() || t.getHint() != null) {
                sb.append("  ").append(kind).append(": ").append(text.isEmpty() ? "(" + t.getHint() + ")" : text)
                        .append(t.isSelected() ? "  (selected)" : "").append('\n');
            }
            if (t.getError() != null) {
                sb.append("    error: ").append(t.getError()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
