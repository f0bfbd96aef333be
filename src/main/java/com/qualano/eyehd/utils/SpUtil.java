/*
 * Keeps all settings in one private SharedPreferences file through a per-application singleton.
 * Every getter supplies its own default when a key is absent. Every setter writes one key with
 * apply, so the change is in memory at once and reaches disk in the background. Per-user values
 * add a suffix to the key, and serialize and deSerialize turn Serializable objects into Base64
 * text for string keys and for DbService.
 */
package com.qualano.eyehd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's stored settings and login state.
 */
public class SpUtil {
    private static SpUtil instance;
    /**
     * The application context, compared in getInstance to decide whether to rebuild.
     */
    private final Context app;
    private final SharedPreferences sp;

    private SpUtil(Context app) {
        this.app = app;
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = app.getSharedPreferences("eyehd", Context.MODE_PRIVATE);
    }

    /** The settings of the running application. */
    public static synchronized SpUtil getInstance(Context context) {
        // A new instance is made when the application context differs, and only the application
        // context is kept.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new SpUtil(context.getApplicationContext());
        }
        return instance;
    }

    private void put(String key, String value) {
        // apply does not wait for the disk write, but a later read through this object already
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** The user of the current session; "nologinuser" after a local login. */
    public String getUserName() {
        // Empty until a user name is stored.
        return sp.getString("userName", "");
    }

    public void setUserName(String name) {
        put("userName", name);
    }

    /** The last user who logged in at the platform. */
    public String getLocalUserName() {
        return sp.getString("localUserName", "");
    }

    public void setLocalUserName(String name) {
        put("localUserName", name);
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public boolean getRemenberPass() {
        return sp.getBoolean("remenberPass", false);
    }

    public void setRemenberPass(boolean remember) {
        put("remenberPass", remember);
    }

    public boolean getAutoLogin() {
        return sp.getBoolean("autoLogin", false);
    }

    public void setAutoLogin(boolean auto) {
        put("autoLogin", auto);
    }

    /** Set when the user logs out, so the login screen does not log in by itself. */
    public boolean getIsClickedCancel() {
        return sp.getBoolean("isClickedCancel", false);
    }

    public void setIsClickedCancel(boolean cancel) {
        put("isClickedCancel", cancel);
    }

    public boolean isLocalLogin() {
        return sp.getBoolean("localLogin", false);
    }

    public void setLocalLogin(boolean local) {
        put("localLogin", local);
    }

    public void setIsLogin(boolean isLogin) {
        put("isLogin", isLogin);
    }

    public String getPasswordProtect() {
        // Defaults to null when nothing is stored.
        return sp.getString("passwordProtect", null);
    }

    public boolean getVibration() {
        // Vibration and sound default to on and no-disturb to off, so a new install notifies
        // fully.
        return sp.getBoolean("vibration", true);
    }

    public void setVibration(boolean on) {
        put("vibration", on);
    }

    public boolean getNotificationSound() {
        return sp.getBoolean("notificationSound", true);
    }

    public void setNotificationSound(boolean on) {
        put("notificationSound", on);
    }

    public boolean getNoDisturb() {
        return sp.getBoolean("noDisturb", false);
    }

    public void setNoDisturb(boolean on) {
        put("noDisturb", on);
    }

    public void setApkName(String name) {
        put("apkName", name);
    }

    public boolean getIsNeedVersionUpdate() {
        return sp.getBoolean("isNeedVersionUpdate", false);
    }

    public void setIsNeedVersionUpdate(boolean need) {
        put("isNeedVersionUpdate", need);
    }

    /** Where the version check reads the update description; a web server on this machine unless set. */
    public String getVersionUrl() {
        // The stored value wins once setVersionUrl has been called; the default serves only while
        // unset.
        return sp.getString("versionUrl", "http://127.0.0.1:8080/eyehd/version.json");
    }

    public void setVersionUrl(String url) {
        put("versionUrl", url);
    }

    /** The PTZ step length sent with each direction command. */
    public int getCloudStep() {
        // Defaults to 5.
        return sp.getInt("cloudStep", 5);
    }

    /** The saved view ("picture") names, serialized. */
    public String getChannelPic() {
        return sp.getString("channelPic", null);
    }

    public void setChannelPic(String data) {
        put("channelPic", data);
    }

    public void setDeviceMessage(String data, String name) {
        // Per-user keys add the name as a suffix: name demo gives deviceMessage_demo.
        put("deviceMessage_" + name, data);
    }

    public String getDeviceMessage(String name) {
        return sp.getString("deviceMessage_" + name, null);
    }

    public void setisStopAll(boolean isStopAll, String name) {
        // Kept per user by the same suffix rule.
        put("isStopAll_" + name, isStopAll);
    }

    public boolean getisStopAll(String name) {
        return sp.getBoolean("isStopAll_" + name, false);
    }

    public void setCurrentWindowNum(int num, String name) {
        put("windowNum_" + name, num);
    }

    public int getCurrentWindowNum(String name) {
        // Four windows until a count is stored for that user.
        return sp.getInt("windowNum_" + name, 4);
    }

    /** Java serialization as Base64 text; null for null. */
    public String serialize(Object obj) {
        // The object and everything it references must be Serializable; otherwise the exception is
        // logged and null is returned.
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            // NO_WRAP gives a single line with no breaks, and decoding must use the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("serialize " + e);
            return null;
        }
    }

    public Object deSerialize(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Bad Base64, a changed class or any other read failure is logged and gives null, so
            // callers get null rather than an exception.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            LogUtils.e("deSerialize " + e);
            return null;
        }
    }
}
