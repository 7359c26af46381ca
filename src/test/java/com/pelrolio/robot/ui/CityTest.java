/*
 * Covers the city page. After a new guard logs in, it lists the located city, then the hot cities,
 * then all the others. Tapping a city lists its units, and picking a unit stores the unit and park
 * ids and opens the main screen. The search field filters by pinyin or name, and clearing it
 * brings the full list back; the search helper types a key and collects the city names the result
 * list holds.
 */
package com.pelrolio.robot.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fragmentmaster.app.MasterActivity;
import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.models.bean.LocationBean;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.fragment.location.CityFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class CityTest extends AppTestCase {

    private String name(ListView list, int position) {
        return ((LocationBean) list.getAdapter().getItem(position)).getCityName();
    }

    private List<String> search(String key) throws Exception {
        ListView result = (ListView) find("lv_search_result");
        // Clearing the field first returns the page to its full list, as the last test checks, so
        // each key is applied to an empty field.
        type("txtSearchKey", "");
        type("txtSearchKey", key);
        await("results for " + key, () -> result.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < result.getAdapter().getCount(); i++) {
            names.add(name(result, i));
        }
        return names;
    }

    @Test
    public void aNewUserPicksTheLocatedCityThenAUnitAndGoesToMain() throws Exception {
        // guard01 signs in first so the phone holds another user's data; the message setting is
        // then turned off, and the new user's login must turn it back on.
        signIn("guard01", "123456"); // the phone's previous user
        data.clearUserInfo();
        data.setMsgSet(false);
        grantPermissions();
        // The AMap stub geocodes this fix, so 深圳市 becomes the located city.
        fix(22.54, 114.06, "深圳市");
        launch();
        type("et_username", "guard02");
        type("et_password", "654321");
        click("bt_login");
        await("cities with the located one", () -> {
            settle();
            View list = find("lv_city");
            return list instanceof ListView && ((ListView) list).getAdapter() != null
                    && ((ListView) list).getAdapter().getCount() == 1 + 11 + 42;
        });
        assertTrue(data.getMsgSet());
        // The unit id stays empty until a unit is picked.
        assertEquals("", data.getUnitId());
        assertTrue(PermissionManager.hasPermission("channel_1"));
        assertFalse(PermissionManager.hasPermission("channel_2"));
        assertTrue(screenText().contains("text: 定位城市\n  text: 深圳市\n  text: 热门城市\n  text: 北京市\n"));
        assertEquals("鞍山市", name((ListView) find("lv_city"), 12));

        search("shanghai");
        click("上海市");
        // 上海市 has no units, so the empty view shows; back returns to the city list.
        await("no units", () -> find("tv_unit_empty").getVisibility() == View.VISIBLE);
        back();
        click("深圳市");
        await("units", () -> screenText().contains("海景苑"));
        String screen = screenText();
        // Only Shenzhen's units show; 朝阳家园 must not appear.
        assertTrue(screen, screen.contains("text: 深圳市") && screen.contains("阳光花园") && !screen.contains("朝阳家园"));
        click("海景苑");
        await("main screen", () -> {
            settle();
            return front() instanceof MainActivity;
        });
        // Picking 海景苑 stores unit 2 and its park 102.
        assertEquals("2", data.getUnitId());
        assertEquals("102", data.getCurParkId());
    }

    @Test
    public void searchTakesPinyinOrNamePrefixHitsFirstEachByLength() throws Exception {
        // MasterActivity hosts CityFragment alone, named by this extra, with no login first.
        open(new Intent(app, MasterActivity.class).putExtra("com.fragmentmaster.app.FRAGMENT_CLASS", CityFragment.class.getName()));
        await("cities", () -> ((ListView) find("lv_city")).getAdapter() != null);
        List<String> hits = search("H");
        // Prefix hits come first, ordered by name length: the four three-character names, then
        // 哈尔滨市; 石家庄市, a hit that does not start with H, comes last.
        assertEquals(asList("海口市", "杭州市", "合肥市", "惠州市", "哈尔滨市"), hits.subList(0, 5));
        assertEquals("石家庄市", hits.get(hits.size() - 1));
        // For 海, 海口市 starts with the key and comes first, then the two names that only contain it.
        assertEquals(asList("海口市", "上海市", "珠海市"), search("海"));
        type("txtSearchKey", "");
        assertEquals(View.VISIBLE, find("lv_city").getVisibility());
        assertEquals(View.GONE, find("lv_search_result").getVisibility());
    }
}
