/*
 * Robolectric tests for the push library's call notice, its duplicate call-id filter and its JSON
 * helpers. The first test drives one NoticeManager through a series of call notices. It collects
 * each ringtone player the shadow creates, so the player for the n-th startNotice is rings.get(n -
 * 1). The second test feeds fresh ids through the filter. The third converts a Bundle and a Map
 * and pins the exact output, including how nulls and empty nested values come out.
 */
package com.alnora.android.push;

import android.app.*;
import android.content.*;
import android.media.*;
import android.os.Bundle;

import com.alnora.android.push.notice.NoticeManager;
import com.alnora.android.push.utils.JsonUtils;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.services.DutyService;
import com.pelrolio.robot.ui.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

public class PushLibraryTest extends AppTestCase {

    @Test
    public void aCallRingsUntilItsNotificationIsDeletedOrTimesOutAndAClickOpensTheApp() throws Exception {
        // Registers a 60-second default ringtone with the media player shadow and raises the ring
        // stream, so the notice has media to play and the stream is not muted.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService("audio")).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> rings = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(shadow));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService("notification"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService("alarm"));
        NoticeManager notice = NoticeManager.getNoticeManager();

        // Read just before the notice starts, so the timeout alarm can be checked at about ten
        // seconds later with one second of slack.
        long now = System.currentTimeMillis();
        notice.startNotice(app);
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("可视对讲|可视对讲呼叫中，点击查看", shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(STARTED, rings.get(0).getState());
        assertEquals(now + 10000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        n.contentIntent.send();
        settle();
        assertTrue(front() instanceof LoginActivity); // the app opens
        Intent duty = shadowOf(app).getNextStartedService();
        assertEquals(DutyService.class.getName(), app.getPackageManager().resolveService(duty, 0).serviceInfo.name);
        assertEquals("1", duty.getStringExtra("sourceType"));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(1, notes.size());

        // Deleting the notification is what stops the first ring and clears the notification.
        n.deleteIntent.send();
        settle();
        assertEquals(END, rings.get(0).getState());
        assertEquals(0, notes.size());

        // Second call: firing the scheduled timeout ends ring 1 and removes the notification, the
        // same as a delete.
        notice.startNotice(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals(END, rings.get(1).getState());
        assertEquals(0, notes.size());

        // Third call: stopNotice on its own ends the ring, removes the notification and cancels
        // the pending timeout.
        notice.startNotice(app);
        notice.stopNotice();
        assertEquals(END, rings.get(2).getState());
        assertEquals(0, notes.size());
        assertNull(alarms.peekNextScheduledAlarm());

        notice.startNotice(app);
        notice.startNotice(app); // a second call while the first still rings replaces it
        assertEquals(END, rings.get(3).getState());
        notice.stopNotice();
        assertEquals(END, rings.get(4).getState());
    }

    @Test
    public void aCallIdAmongTheLastSixIsRefused() {
        NoticeManager notice = NoticeManager.getNoticeManager();
        // The nanoTime prefix gives ids that no earlier use of the manager can have recorded.
        String call = "call" + System.nanoTime() + "-";
        for (int i = 1; i <= 6; i++) {
            assertTrue(notice.isHanldeCall(call + i));
        }
        // Ids 1 to 6 now fill the window, so a repeat of either the oldest or the newest is
        // refused.
        assertFalse(notice.isHanldeCall(call + 1) || notice.isHanldeCall(call + 6));
        assertTrue(notice.isHanldeCall(call + 7)); // the oldest, 1, drops out
        // After 7 the window holds 2 to 7. Accepting 1 pushes out 2, leaving 3 to 7 plus 1, so 3
        // is still refused.
        assertTrue(notice.isHanldeCall(call + 1));
        assertFalse(notice.isHanldeCall(call + 3));
    }

    @Test
    public void jsonOfABundleAndOfAMap() throws Exception {
        // The bundle mixes scalars, an int array, a string list, a null and an empty nested bundle
        // to pin how each kind is written.
        Bundle b = new Bundle();
        b.putString("name", "张伟");
        b.putInt("n", 3);
        b.putBoolean("on", true);
        b.putIntArray("ids", new int[]{1, 2});
        b.putStringArrayList("tags", new ArrayList<>(Arrays.asList("a", "b")));
        b.putString("none", null);
        b.putBundle("inner", new Bundle());
        JSONObject j = new JSONObject(JsonUtils.getJson(b));
        assertEquals("张伟 3 true [1,2] [\"a\",\"b\"]", j.get("name") + " " + j.get("n") + " " + j.get("on") + " " + j.get("ids") + " " + j.get("tags"));
        // A null value is kept as JSON null, while the nested bundle is left out entirely.
        assertTrue(j.has("none") && j.isNull("none") && !j.has("inner"));
        assertNull(JsonUtils.getJson(null));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", 7);
        // A string value already wrapped in quotes is written with those quotes dropped. The empty
        // map becomes null, and the LinkedHashMap fixes the key order the expected string depends
        // on.
        map.put("name", "\"A区\"");
        map.put("car", Collections.singletonMap("plate", "\"粤B\""));
        map.put("rows", Arrays.asList(Collections.singletonMap("n", 1), Collections.singletonMap("n", 2)));
        map.put("empty", new HashMap<>());
        assertEquals("{\"id\":7,\"name\":\"A区\",\"car\":{\"plate\":\"粤B\"},\"rows\":[{\"n\":1},{\"n\":2}],\"empty\":null}", JsonUtils.setJson(map).toString());
        // An empty map passed as the whole input gives null rather than an empty JSON object.
        assertNull(JsonUtils.setJson(new HashMap()));
    }
}
