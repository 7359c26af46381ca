/*
 * Persists the logged-in user, the current unit and park, and on/off settings in one private
 * SharedPreferences file, storing objects as Gson JSON strings. Save methods write with commit, so
 * the value is on disk when they return. User and unit saves then broadcast a change through
 * ServiceUpdateReceiver. Getters parse the JSON on every call rather than caching, so they always
 * reflect the latest write. The convenience getters turn a missing object or field into an empty
 * string.
 */
package com.pelrolio.robot.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelrolio.robot.models.bean.CarHomeItem;
import com.pelrolio.robot.models.bean.UnitModel;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.receivers.ServiceUpdateReceiver;

/**
 * 本地数据（SharedPreferences）：登录用户、小区、车场和各项设置
 */
public class DataManager {

    public static final String PREF_NAME = "robot_data";
    private static final String KEY_USER = "pref_user_info";
    private static final String KEY_UNIT = "pref_unit_info";
    private static final String KEY_PARK = "pref_park_info";
    private static final String KEY_LAST_ACCOUNT = "pref_last_account";
    private static final String KEY_LAST_PASSWORD = "pref_last_password";
    private static final String KEY_LAST_USER_ID = "pref_last_user_id";
    private static final String KEY_MSG_SET = "pref_msg_set";
    private static final String KEY_TASK_SET = "pref_task_set";
    private static final String KEY_COMMENT_SET = "pref_comment_set";
    private static final String KEY_VIBRATE_SET = "pref_vibrate_set";
    private static final String KEY_GESTURE_PASSWORD = "pref_gesture_password";

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public DataManager(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    //保存用户信息，并记住最后登录的账号、密码（加密后的，不存明文）和用户 id
    public void saveUserInfo(User user) {
        // All four keys are written in one edit, so the stored user and the remembered login
        // fields change together.
        mPrefs.edit()
                .putString(KEY_USER, mGson.toJson(user))
                .putString(KEY_LAST_ACCOUNT, user.getAccount())
                .putString(KEY_LAST_PASSWORD, user.getPassword())
                .putString(KEY_LAST_USER_ID, user.getUserId())
                .commit();
        // The broadcast goes after commit, so a receiver that reads the user back sees the new
        // value.
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_USERINFO);
    }

    public User getUserInfo() {
        // Returns null when no user is stored, since Gson parses a null string to null.
        return mGson.fromJson(mPrefs.getString(KEY_USER, null), User.class);
    }

    //退出登录：只清除用户信息，保留最后登录的账号、密码和用户 id
    public void clearUserInfo() {
        // After this, getToken returns an empty string and isLogin becomes false.
        mPrefs.edit().remove(KEY_USER).commit();
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_USERINFO);
    }

    public boolean isLogin() {
        // Logged in means a stored user with a non-empty token; no user or a null token gives ""
        // and so false.
        return getToken().length() > 0;
    }

    public String getToken() {
        User user = getUserInfo();
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public String getUserName() {
        User user = getUserInfo();
        // A stored user whose name is null yields null here, not an empty string.
        return user == null ? "" : user.getName();
    }

    public String getUserAccount() {
        User user = getUserInfo();
        return user == null ? "" : user.getAccount();
    }

    public String getLastAccount() {
        return mPrefs.getString(KEY_LAST_ACCOUNT, "");
    }

    public String getLastPassword() {
        return mPrefs.getString(KEY_LAST_PASSWORD, "");
    }

    public String getLastUserId() {
        return mPrefs.getString(KEY_LAST_USER_ID, "");
    }

    //保存当前小区，null 表示清除
    public void saveUnitInfo(UnitModel unit) {
        // Passing null to putString removes the key, so afterwards getCurUnitInfo returns null and
        // getUnitId returns "".
        mPrefs.edit().putString(KEY_UNIT, unit == null ? null : mGson.toJson(unit)).commit();
        ServiceUpdateReceiver.notifyContentChange(ServiceUpdateReceiver.ACTION_UPDATE_UNITINFO);
    }

    public UnitModel getCurUnitInfo() {
        return mGson.fromJson(mPrefs.getString(KEY_UNIT, null), UnitModel.class);
    }

    public String getUnitId() {
        UnitModel unit = getCurUnitInfo();
        return unit == null || unit.getId() == null ? "" : unit.getId();
    }

    public void saveParkInfo(CarHomeItem park) {
        // Unlike saveUnitInfo, no change broadcast is sent for the park.
        mPrefs.edit().putString(KEY_PARK, park == null ? null : mGson.toJson(park)).commit();
    }

    public String getCurParkId() {
        // Only parkId is read back; no stored park and a null parkId both give "".
        CarHomeItem park = mGson.fromJson(mPrefs.getString(KEY_PARK, null), CarHomeItem.class);
        return park == null || park.parkId == null ? "" : park.parkId;
    }

    public boolean getMsgSet() {
        // All four switches default to true, so on a fresh install every one is on.
        return mPrefs.getBoolean(KEY_MSG_SET, true);
    }

    public void setMsgSet(boolean on) {
        setPrefBoolean(KEY_MSG_SET, on);
    }

    public boolean getTaskSet() {
        return mPrefs.getBoolean(KEY_TASK_SET, true);
    }

    public void setTaskSet(boolean on) {
        setPrefBoolean(KEY_TASK_SET, on);
    }

    public boolean getCommentSet() {
        return mPrefs.getBoolean(KEY_COMMENT_SET, true);
    }

    public void setCommentSet(boolean on) {
        setPrefBoolean(KEY_COMMENT_SET, on);
    }

    public boolean getVibrateSet() {
        return mPrefs.getBoolean(KEY_VIBRATE_SET, true);
    }

    public void setPrefGesturePassword(String password) {
        setPrefEntry(KEY_GESTURE_PASSWORD, password);
    }

    /**
     * Generic string store, also used by setPrefGesturePassword; the caller chooses the key name.
     */
    public void setPrefEntry(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public String getPrefEntry(String key) {
        // A missing key reads as an empty string, never null.
        return mPrefs.getString(key, "");
    }

    public void setPrefBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * SharedPreferences keeps listeners only weakly, so the caller must hold its own reference for
     * callbacks to keep arriving.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
