/*
 * Checks that sign-in and base-data updates set the JPush alias to the user's token and the tags
 * to the unit. With a token, a base-data update refreshes permissions and starts the duty service
 * and then the talkback. Without a token, it keeps the alias empty, puts the unit tag back and
 * starts nothing. @After stops the talkback and resets the static init flag, since both outlive a
 * test.
 */
package com.pelrolio.robot.receivers;

import android.content.Intent;
import android.content.SharedPreferences;

import com.oeasy.visalintercom.LinphoneService;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.services.DutyService;

import org.junit.After;
import org.junit.Test;
import org.linphone.LinphonePreferences;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.*;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServiceUpdateReceiverTest extends AppTestCase {
    private ServiceController<LinphoneService> linphone;

    @After
    public void stopTalkBack() {
        ServiceManager.stopLinServer(app);
        if (linphone != null) linphone.destroy();
        ServiceManager.initInfoFlag = false;
    }

    @Test
    public void updatesSetThePushAliasAndUnitTagAndBaseDataWithATokenStartsTheServices() throws Exception {
        final SharedPreferences jpush = app.getSharedPreferences("jpush_client", 0);
        final Set<String> unitTag = Collections.singleton("1");
        // The receiver works on a static pool. Requiring an empty queue and no active task keeps
        // later steps from racing with updates still queued.
        final ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) ServiceUpdateReceiver.mThreadPool;
        final User user = signIn("guard01", "123456");
        await("alias and tag", () -> user.getToken().equals(jpush.getString("alias", null)) && unitTag.equals(jpush.getStringSet("tags", null))
                && pool.getQueue().isEmpty() && pool.getActiveCount() == 0);

        grantPermissions();
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_BASEDATA);
        final List<String> started = new ArrayList<>();
        await("permissions and services", () -> {
            // The started services are drained one at a time, in start order, until none is left.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
            return PermissionManager.hasPermission("channel_3") && started.size() == 2;
        });
        assertEquals(Arrays.asList(DutyService.class.getName(), LinphoneService.class.getName()), started);
        // Creating the service makes it register the talkback account, which is what the next wait
        // watches.
        linphone = Robolectric.buildService(LinphoneService.class).create();
        await("talkback ready", () -> LinphonePreferences.instance().getAccountCount() > 0);

        data.clearUserInfo();
        await("alias cleared", () -> "".equals(jpush.getString("alias", null)));
        // A stale alias and empty tags are set first, so the next update is seen to overwrite
        // both.
        JPushInterface.setAlias(app, "stale");
        JPushInterface.setTags(app, Collections.<String>emptySet());
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_BASEDATA);
        await("base data without a token", () -> "".equals(jpush.getString("alias", null)) && unitTag.equals(jpush.getStringSet("tags", null)));
        // Without a token, no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
