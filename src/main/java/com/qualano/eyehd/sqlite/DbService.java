/*
 * Wraps one SQLite file of four tables behind a per-application singleton whose methods are all
 * synchronized, so calls from different threads run one at a time. Folder methods scope rows by
 * username, taken either from the session user in SpUtil or from the caller. Devices are stored as
 * Base64 text from SpUtil.serialize and read back with deSerialize. Each call asks for the
 * database again, which is why a closed helper reopens.
 */
package com.qualano.eyehd.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.DeviceFolder;
import com.qualano.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: alarms already read, favourite folders with their channels, and the
 * last known details of each device. Folders belong to the user of the session. The database
 * opens again by itself after close().
 */
public class DbService extends SQLiteOpenHelper {
    private static DbService instance;
    private final Context context;

    private DbService(Context context) {
        super(context, "eyehd.db", null, 1);
        this.context = context;
    }

    /** The database of the running application. */
    public static synchronized DbService getInstance(Context context) {
        // A new helper is made when none exists or when a different application context is passed.
        // Only the application context is kept, so no activity is held.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DbService(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // alarm_read is keyed on the id, so each alarm is marked read once.
        db.execSQL("CREATE TABLE alarm_read (alarm_id TEXT PRIMARY KEY)");
        // The key pairs user and name, so two users may each have a folder of the same name.
        db.execSQL("CREATE TABLE folder (username TEXT, name TEXT, PRIMARY KEY (username, name))");
        // No key here: the same channel can be stored twice in one folder, and each copy is its
        // own row.
        db.execSQL("CREATE TABLE collected_device (username TEXT, folder TEXT, device TEXT)");
        db.execSQL("CREATE TABLE device (device_id TEXT PRIMARY KEY, device TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Read on each call, so a change of session user applies to the next query.
     */
    private String user() {
        return SpUtil.getInstance(context).getUserName();
    }

    /** The id when the alarm has been read, else null. */
    public synchronized String getAlarm(String alarmId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT alarm_id FROM alarm_read WHERE alarm_id = ?", new String[]{alarmId});
        try {
            // The cursor is closed in finally, even when reading it throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void addAlarm(String alarmId) {
        ContentValues v = new ContentValues();
        v.put("alarm_id", alarmId);
        // Marking an id that is already stored leaves the table unchanged.
        getWritableDatabase().insertWithOnConflict("alarm_read", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** 1 when the folder was added, 0 when the user already has one of that name. */
    public synchronized int addFolder(String name) {
        ContentValues v = new ContentValues();
        v.put("username", user());
        v.put("name", name);
        // insertWithOnConflict returns -1 when the row is ignored or the insert fails; both give
        // 0.
        return getWritableDatabase().insertWithOnConflict("folder", null, v, SQLiteDatabase.CONFLICT_IGNORE) == -1 ? 0 : 1;
    }

    public synchronized List<DeviceFolder> getFolders() {
        List<DeviceFolder> list = new ArrayList<DeviceFolder>();
        // ORDER BY rowid returns folders in the order they were added.
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM folder WHERE username = ? ORDER BY rowid", new String[]{user()});
        while (c.moveToNext()) {
            list.add(new DeviceFolder(c.getString(0)));
        }
        c.close();
        return list;
    }

    public synchronized void deleteFolder(String folderName, String username) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("folder", "username = ? AND name = ?", new String[]{username, folderName});
        // Both the folder row and its stored channels are removed, for the given user only.
        db.delete("collected_device", "username = ? AND folder = ?", new String[]{username, folderName});
    }

    public synchronized void batchAddDevice(List<Device> devices, String folderName) {
        SQLiteDatabase db = getWritableDatabase();
        // Each row is a separate insert, not one transaction, so a failure partway keeps the rows
        // already written.
        for (Device dev : devices) {
            ContentValues v = new ContentValues();
            v.put("username", user());
            v.put("folder", folderName);
            // If serialization fails, the device column is stored as null.
            v.put("device", SpUtil.getInstance(context).serialize(dev));
            db.insert("collected_device", null, v);
        }
    }

    public synchronized List<Device> getCollectedDevFromFolder(String username, String folderName) {
        List<Device> list = new ArrayList<Device>();
        Cursor c = getReadableDatabase().rawQuery("SELECT device FROM collected_device WHERE username = ? AND folder = ? ORDER BY rowid",
                new String[]{username, folderName});
        while (c.moveToNext()) {
            // A null or unreadable device text comes back as a null entry in the list.
            list.add((Device) SpUtil.getInstance(context).deSerialize(c.getString(0)));
        }
        c.close();
        return list;
    }

    /** Keeps the full details of a device, replacing what was kept for its id. */
    public synchronized void addDeviceAll(Device dev) {
        ContentValues v = new ContentValues();
        v.put("device_id", dev.getDeviceId());
        v.put("device", SpUtil.getInstance(context).serialize(dev));
        // REPLACE deletes the older row with the same device_id and inserts this one.
        getWritableDatabase().insertWithOnConflict("device", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
