/*
 * Reads the citys.txt asset line by line into LocationBean objects in file order, keeping either
 * every valid row or only rows marked hot.
 */
package com.pelrolio.robot.common.tools;

import android.content.Context;
import android.util.Log;

import com.pelrolio.robot.models.bean.LocationBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据：读取 assets/citys.txt，每行 "拼音,城市名,区号,是否热门"，按拼音排序
 */
public class AtzoneHandle {
    private static final String CITY_FILE = "citys.txt";

    public static List<LocationBean> getHotCityData(Context context) {
        return readCitys(context, true);
    }

    public static List<LocationBean> getAllCityData(Context context) {
        return readCitys(context, false);
    }

    private static List<LocationBean> readCitys(Context context, boolean onlyHot) {
        List<LocationBean> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(CITY_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] items = line.trim().split(",");
                // Rows with fewer than four comma-separated fields, or starting with #, are
                // skipped; for example a,b,c is dropped while a,b,c,1 is kept.
                if (items.length < 4 || line.startsWith("#")) {
                    continue;
                }
                // In hot mode only rows whose fourth field is exactly 1 are kept; that field is
                // not stored in the bean.
                if (!onlyHot || "1".equals(items[3])) {
                    list.add(new LocationBean(items[0], items[1], items[2]));
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the rows read so far are returned, so callers get a partial or empty
            // list instead of an exception.
            Log.e("AtzoneHandle", "read citys failed", e);
        }
        return list;
    }
}
