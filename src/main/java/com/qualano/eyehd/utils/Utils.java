/*
 * Static helpers shared across the app: a lasting client id, the SDK's config folder, network
 * state checks, the app's version code, parsing of search times, a key swap for integer-keyed
 * maps, and the screen orientation. Nothing is cached in the class; each call reads from the
 * Context or the application afresh, and only GetIMSI writes anything, to shared preferences.
 */
package com.qualano.eyehd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.qualano.eyehd.app.AndroidApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Utils {
    /** The format of the search screen's "startTime" and "endTime" texts. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * This phone's client id for login and alarm push. The IMSI cannot be read on current
     * Android, so the device's Android id is used, or an id made once and kept.
     */
    public static String GetIMSI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Where the Android id is empty, a random UUID is made on the first call and kept under
        // "clientId", so later calls return the same id.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("eyehd", Context.MODE_PRIVATE);
            id = sp.getString("clientId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("clientId", id).apply();
            }
        }
        return id;
    }

    /** The folder where the SDK keeps its local data. */
    public static String getConfigPath(Context context) {
        File dir = new File(context.getFilesDir(), "config");
        // mkdirs does nothing when the folder already exists, so every call returns the same path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is null, which the three
        // checks below read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure, such as the package not being found, gives 0.
            return 0;
        }
    }

    /** Parses a DATE_FORMAT text; null when it does not parse. */
    public static Date strToDate(String str) {
        try {
            // A new formatter each call, as one SimpleDateFormat shared across threads can give
            // wrong results; Locale.US keeps digits and separators fixed. A null or malformed text
            // throws inside and comes back as null, and the time is read in the default time zone.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static PlayerClient getClient() {
        return AndroidApplication.getInstance().getPc();
    }

    /** Swaps the values at keys a and b; where one is missing, the other key ends up missing. */
    public static <T> void swap(Map<Integer, T> map, int a, int b) {
        // Both keys are removed first, so a null value counts as missing. Example: {1:A, 2:B} with
        // a=1, b=2 gives {1:B, 2:A}; {1:A} with a=1, b=3 gives {3:A}; a equal to b puts the value
        // back unchanged.
        T valueA = map.remove(a);
        T valueB = map.remove(b);
        if (valueB != null) {
            map.put(a, valueB);
        }
        if (valueA != null) {
            map.put(b, valueA);
        }
    }

    public static boolean isContains(Integer[] values, int value) {
        for (Integer v : values) {
            // Each element is unboxed to int before comparing; an empty array gives false.
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPortait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
