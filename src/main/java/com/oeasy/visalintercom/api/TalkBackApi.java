/*
 * Fetches this unit's intercom settings over HTTP and writes them through SettingsUtils. The unit
 * id must already be stored, because it is sent as the query parameter.
 */
package com.oeasy.visalintercom.api;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.R;

import org.json.JSONObject;

/**
 * 对讲配置接口
 */
public class TalkBackApi {
    private final Context mContext;

    private TalkBackApi(Context context) {
        mContext = context;
    }

    /** 不缓存实例：只持有应用的 Context，每次按调用者的应用取 */
    public static TalkBackApi getInstance(Context context) {
        return new TalkBackApi(context.getApplicationContext());
    }

    /**
     * 取本单元的对讲配置（SIP 服务器、端口、类型、运维服务器、超时）并保存，成功返回 true。
     * 同步网络请求，在工作线程调用。
     */
    public boolean refreshIPSettings() {
        try {
            // The true argument URL-encodes the unitId parameter, and both timeouts are 3 seconds.
            // A timeout, a body that is not JSON or a missing field lands in the catch and returns
            // false.
            String body = HttpRequest.get(mContext.getString(R.string.intercom_config_url), true,
                    "unitId", SettingsUtils.getUnitId(mContext))
                    .connectTimeout(3 * 1000).readTimeout(3 * 1000).body();
            JSONObject rs = new JSONObject(body);
            // optString turns a numeric 200 into "200", so the code matches whether the JSON holds
            // a string or a number.
            if (!"200".equals(rs.optString("code"))) {
                Log.i("intercom", "TalkBackApi refreshIPSettings failed:" + rs.optString("desc"));
                return false;
            }
            JSONObject data = rs.getJSONObject("data");
            // The values are saved one by one, so a field missing partway through leaves the
            // earlier values already saved.
            SettingsUtils.setSipServer(mContext, data.getString("sipServer"));
            SettingsUtils.setSipServerPort(mContext, data.getString("sipPort"));
            SettingsUtils.setSipType(mContext, data.getString("sipType"));
            SettingsUtils.setYwServer(mContext, data.getString("ywServer"));
            SettingsUtils.setPropTimeOut(mContext, data.getString("timeout"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
