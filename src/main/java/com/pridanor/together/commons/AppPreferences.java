/*
 * Reads and writes app settings through Android SharedPreferences. Most accessors share one
 * private file and use a key the caller chooses, while the badge counters use a separate private
 * file per group name. Every write uses commit, so it reaches storage before the call returns, and
 * its success result is ignored. Reads return a fixed default when the key is absent.
 */
package com.pridanor.together.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Flags and values live in one preferences file, under the key the
 * caller names; the per-member badge counters (getUserInt/setUserInt) live in one file per group.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "together";

    /**
     * These are the group files that clearNewMessages wipes; a counter stored under any other
     * group survives sign-out.
     */
    private static final String[] NEW_MESSAGE_GROUPS = {"newmsg", "new_communication", "new_wifi"};

    /**
     * Kept so the per-group files can be opened on demand; the main file is opened once, in the
     * constructor.
     */
    private Context context;

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSecurityKey() {
        return prefs.getString("security_key", "");
    }

    public void setSecurityKey(String securityKey) {
        prefs.edit().putString("security_key", securityKey).commit();
    }

    /**
     * Because the caller names the key, accessors with different names that get the same key share
     * one entry; e.g. isFoot and isInternational with one key return the same boolean.
     */
    public String getAccount(String key) {
        return prefs.getString(key, "");
    }

    public void setAccount(String key, String account) {
        prefs.edit().putString(key, account).commit();
    }

    public boolean isRememberPwd(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setRememberPwd(String key, boolean remember) {
        prefs.edit().putBoolean(key, remember).commit();
    }

    public boolean isLoginOut(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setLoginOut(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean isInternational(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setInternational(String key, boolean international) {
        prefs.edit().putBoolean(key, international).commit();
    }

    public boolean isFoot(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setFoot(String key, boolean foot) {
        prefs.edit().putBoolean(key, foot).commit();
    }

    /**
     * Returns 0 when the key has never been set.
     */
    public int getBackgroundState(String key) {
        return prefs.getInt(key, 0);
    }

    public void setBackgroundState(String key, int state) {
        prefs.edit().putInt(key, state).commit();
    }

    public String getConfJson() {
        return prefs.getString("conf_json", "");
    }

    public void setConfJson(String json) {
        prefs.edit().putString("conf_json", json).commit();
    }

    public void setDeviceId(int deviceId) {
        prefs.edit().putInt("device_id", deviceId).commit();
    }

    public boolean hasPermissions(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setPermissions(String key, boolean granted) {
        prefs.edit().putBoolean(key, granted).commit();
    }

    public long getMakeTime(String key) {
        return prefs.getLong(key, 0);
    }

    public void setMakeTime(String key, long time) {
        prefs.edit().putLong(key, time).commit();
    }

    /**
     * channel 0 is the MiPush alias (the user id), 1 the Huawei push token.
     */
    public void savePushInfo(int channel, String token) {
        // Stored as "push_0" or "push_1", so each channel keeps only its latest token.
        prefs.edit().putString("push_" + channel, token).commit();
    }

    /**
     * Each group is its own preferences file, so the same key in two groups holds two separate
     * counters; defValue comes back when the key is absent.
     */
    public int getUserInt(String group, String key, int defValue) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public void setUserInt(String group, String key, int value) {
        context.getSharedPreferences(group, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Drops the new-message badges of the signed-out user.
     */
    public void clearNewMessages() {
        // Each group file is cleared whole, not just one member's keys, and the main file is left
        // untouched.
        for (String group : NEW_MESSAGE_GROUPS) {
            context.getSharedPreferences(group, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }
}
