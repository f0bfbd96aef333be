/*
 * Stand-in for the camera SDK's client (com.Player.Core.PlayerClient) and the camera cloud
 * platform behind it. It keeps the accounts, each account's devices (a device's channels follow
 * from its channel count) and the camera functions' state in platform.json under the
 * configuration path that login hands it, so they last across restarts. A local ("free") login
 * keeps its devices there too, under an account of its own. The platform also keeps each account's
 * alarm messages, which the cameras report (see ReportAlarms), each channel's alarm settings, and
 * for each phone that a channel pushes to the messages not yet fetched (GetPushAlarm).
 */
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmMessage;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerClient {
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 4;
    private static final String LOCAL_ACCOUNT = "nologinuser";
    /** The client of the cloud account logged in last, which the cameras report their alarms to. */
    private static PlayerClient online;

    private File file;
    private JSONObject data;
    private JSONObject account;
    private String lastError = "";

    /** Logs the user in; 0 on success, else a negative code with GetLastError() telling why. */
    public synchronized int Login(String configPath, String user, String pwd) {
        JSONObject users = open(configPath).optJSONObject("users");
        JSONObject acc = users.optJSONObject(user);
        if (acc == null || LOCAL_ACCOUNT.equals(user)) {
            return fail(-1, "User " + user + " does not exist");
        }
        if (!acc.optString("pwd").equals(pwd)) {
            return fail(-2, "Wrong password");
        }
        account = acc;
        online = this;
        return 0;
    }

    /** Opens the local account, which needs no password. */
    public synchronized int LocalLogin(String configPath) {
        JSONObject users = open(configPath).optJSONObject("users");
        account = users.optJSONObject(LOCAL_ACCOUNT);
        online = null;
        if (account == null) {
            account = newAccount("");
            put(users, LOCAL_ACCOUNT, account);
            save();
        }
        return 0;
    }

    public synchronized void Logout() {
        account = null;
        if (online == this) {
            online = null;
        }
    }

    /** Creates an account; -3 when the name is taken. */
    public synchronized int Register(String configPath, String user, String pwd) {
        JSONObject users = open(configPath).optJSONObject("users");
        if (users.has(user) || LOCAL_ACCOUNT.equals(user)) {
            return fail(-3, "User name " + user + " already exists");
        }
        put(users, user, newAccount(pwd));
        save();
        return 0;
    }

    /** Gives an existing account a new password; -1 when there is no such user. */
    public synchronized int ResetPassword(String configPath, String user, String pwd) {
        JSONObject acc = open(configPath).optJSONObject("users").optJSONObject(user);
        if (acc == null || LOCAL_ACCOUNT.equals(user)) {
            return fail(-1, "User " + user + " does not exist");
        }
        put(acc, "pwd", pwd);
        save();
        return 0;
    }

    public String GetLastError() {
        return lastError;
    }

    /** The account's devices when parentId is null, else the channels of that device. */
    public synchronized List<TDevNodeInfor> GetNodeList(String parentId) {
        List<TDevNodeInfor> list = new ArrayList<TDevNodeInfor>();
        if (account == null) {
            return list;
        }
        JSONArray devices = account.optJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.optJSONObject(i);
            if (parentId == null) {
                list.add(toNode(d));
            } else if (parentId.equals(d.optString("id"))) {
                for (int c = 1; c <= Math.max(1, d.optInt("channels")); c++) {
                    list.add(channel(d, c));
                }
            }
        }
        return list;
    }

    /** A device or a channel by id, or null. */
    public synchronized TDevNodeInfor GetNodeInfo(String nodeId) {
        for (TDevNodeInfor dev : GetNodeList(null)) {
            if (dev.sNodeId.equals(nodeId)) {
                return dev;
            }
            for (TDevNodeInfor ch : GetNodeList(dev.sNodeId)) {
                if (ch.sNodeId.equals(nodeId)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /** Adds a device to the account and returns its new id, or null when nobody is logged in. */
    public synchronized String AddNode(TDevNodeInfor node) {
        if (account == null) {
            fail(-4, "Not logged in");
            return null;
        }
        int next = data.optInt("nextId", 1);
        put(data, "nextId", next + 1);
        node.sNodeId = "D" + next;
        account.optJSONArray("devices").put(toJson(node));
        save();
        return node.sNodeId;
    }

    /** Replaces the data of the device with node's id. */
    public synchronized int ModifyNode(TDevNodeInfor node) {
        int i = indexOf(node.sNodeId);
        if (i < 0) {
            return fail(-5, "No such device");
        }
        try {
            account.optJSONArray("devices").put(i, toJson(node));
        } catch (JSONException e) {
            return fail(-5, e.getMessage());
        }
        save();
        return 0;
    }

    public synchronized int DeleteNode(String nodeId) {
        int i = indexOf(nodeId);
        if (i < 0) {
            return fail(-5, "No such device");
        }
        account.optJSONArray("devices").remove(i);
        save();
        return 0;
    }

    /**
     * The camera's custom functions. Only the smart light is answered: 1952 its ability (a
     * little-endian int, 1 = has a light), 1953 sets the mode in in[0] and answers it, 1954 answers
     * the mode. null for anything else or an unknown device.
     */
    public synchronized byte[] CallCustomFunc(String devNo, int cmd, byte[] in) {
        if (account == null || devNo == null || GetNodeInfo(devNo) == null) {
            return null;
        }
        JSONObject lights = account.optJSONObject("lights");
        switch (cmd) {
            case 1952:
                return new byte[]{1, 0, 0, 0};
            case 1953:
                put(lights, devNo, in[0]);
                save();
                return new byte[]{in[0]};
            case 1954:
                return new byte[]{(byte) lights.optInt(devNo, 0)};
            default:
                return null;
        }
    }

    /**
     * The account's alarm messages, newest first: of channel devId (every channel when empty),
     * from start to end (to the second; no bound when null), of the type code (every type when 0).
     * A message carries its channel's current name while the channel exists.
     */
    public synchronized List<TAlarmMessage> QueryAlarm(String devId, Date_Time start, Date_Time end, int type) {
        List<TAlarmMessage> list = new ArrayList<TAlarmMessage>();
        JSONArray alarms = account == null ? new JSONArray() : array("alarms");
        for (int i = alarms.length() - 1; i >= 0; i--) {
            JSONObject a = alarms.optJSONObject(i);
            long time = a.optLong("time");
            if ((devId == null || devId.isEmpty() || devId.equals(a.optString("dev")))
                    && (start == null || time >= millis(start)) && (end == null || time < millis(end) + 1000)
                    && (type == 0 || type == a.optInt("type"))) {
                TAlarmMessage m = new TAlarmMessage();
                m.sAlarmId = a.optString("id");
                m.sDevId = a.optString("dev");
                TDevNodeInfor node = GetNodeInfo(m.sDevId);
                m.sDevName = node == null ? a.optString("name") : node.sNodeName;
                m.iAlarmType = a.optInt("type");
                m.lTime = time;
                list.add(m);
            }
        }
        return list;
    }

    /** Deletes the account's alarm messages with these ids, or all of them when ids is null. */
    public synchronized int DeleteAlarm(List<String> ids) {
        if (account == null) {
            return fail(-4, "Not logged in");
        }
        JSONArray alarms = array("alarms");
        for (int i = alarms.length() - 1; i >= 0; i--) {
            if (ids == null || ids.contains(alarms.optJSONObject(i).optString("id"))) {
                alarms.remove(i);
            }
        }
        save();
        return 0;
    }

    /**
     * The alarm settings of channel devId, or null for an unknown channel. A channel that was never
     * set reports motion (type 2) and notifies nobody.
     */
    public synchronized TAlarmSetInfor GetAlarmSetInfor(String devId) {
        if (account == null || devId == null || GetNodeInfo(devId) == null) {
            return null;
        }
        JSONObject o = settings(devId);
        TAlarmSetInfor info = new TAlarmSetInfor();
        try {
            for (Field f : TAlarmSetInfor.class.getFields()) {
                f.set(info, o.get(f.getName()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /** Sets the comma list of the alarm type codes that channel devId reports. */
    public synchronized int SetAlarmTypeTable(String devId, String table) {
        if (GetAlarmSetInfor(devId) == null) {
            return fail(-5, "No such device");
        }
        put(settings(devId), "sAlarmTypeTable", table);
        save();
        return 0;
    }

    /**
     * Adds a notify target (a type with its parameter, such as phone push with the phone's id) to
     * the first free of the channel's six slots, or with add false removes it; -6 when all six are
     * taken.
     */
    public synchronized int SetAlarmNotify(String devId, int type, String param, boolean add) {
        if (GetAlarmSetInfor(devId) == null) {
            return fail(-5, "No such device");
        }
        JSONObject o = settings(devId);
        int free = 0;
        for (int i = 6; i >= 1; i--) {
            if (o.optInt("iNotifyType_" + i) == type && o.optString("sNotifyParam_" + i).equals(param)) {
                put(o, "iNotifyType_" + i, 0);
                put(o, "sNotifyParam_" + i, "");
            }
            if (o.optInt("iNotifyType_" + i) == 0) {
                free = i;
            }
        }
        if (add && free == 0) {
            return fail(-6, "No free notify slot");
        }
        if (add) {
            put(o, "iNotifyType_" + free, type);
            put(o, "sNotifyParam_" + free, param);
        }
        save();
        return 0;
    }

    /** The alarm messages pushed to the phone clientId since its last call, oldest first. */
    public synchronized List<TAlarmMessage> GetPushAlarm(String clientId) {
        List<TAlarmMessage> list = new ArrayList<TAlarmMessage>();
        if (account == null) {
            return list;
        }
        JSONArray queue = obj("push").optJSONArray(clientId);
        if (queue == null) {
            return list;
        }
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < queue.length(); i++) {
            ids.add(queue.optString(i));
        }
        List<TAlarmMessage> all = QueryAlarm(null, null, null, 0);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (ids.contains(all.get(i).sAlarmId)) {
                list.add(all.get(i));
            }
        }
        obj("push").remove(clientId);
        save();
        return list;
    }

    /**
     * A camera's report: channel devId of a P2P device of the logged-in cloud account raised an
     * alarm of each type its table holds, now. Each message goes to the account's messages and to
     * the push queue of every phone the channel notifies.
     */
    static void ReportAlarms(String devId) {
        PlayerClient pc = online;
        if (pc != null) {
            pc.report(devId);
        }
    }

    private synchronized void report(String devId) {
        TAlarmSetInfor info = GetAlarmSetInfor(devId);
        if (info == null || GetNodeInfo(devId).iConnMode != 0 || info.sAlarmTypeTable.isEmpty()) {
            return;
        }
        JSONObject o = settings(devId);
        for (String type : info.sAlarmTypeTable.split(",")) {
            int next = data.optInt("nextAlarmId", 1);
            put(data, "nextAlarmId", next + 1);
            JSONObject a = new JSONObject();
            put(a, "id", "A" + next);
            put(a, "dev", devId);
            put(a, "name", GetNodeInfo(devId).sNodeName);
            put(a, "type", Integer.parseInt(type.trim()));
            put(a, "time", System.currentTimeMillis());
            array("alarms").put(a);
            for (int i = 1; i <= 6; i++) {
                if (o.optInt("iNotifyType_" + i) == NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH) {
                    String phone = o.optString("sNotifyParam_" + i);
                    JSONArray queue = obj("push").optJSONArray(phone);
                    put(obj("push"), phone, (queue == null ? new JSONArray() : queue).put("A" + next));
                }
            }
        }
        save();
    }

    /** The stored settings of devId, made with every field of a default TAlarmSetInfor. */
    private JSONObject settings(String devId) {
        JSONObject o = obj("alarmSet").optJSONObject(devId);
        if (o == null) {
            o = new JSONObject();
            TAlarmSetInfor info = new TAlarmSetInfor();
            info.sAlarmTypeTable = "2";
            try {
                for (Field f : TAlarmSetInfor.class.getFields()) {
                    put(o, f.getName(), f.get(info));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            put(obj("alarmSet"), devId, o);
        }
        return o;
    }

    /** The account's object under key, made when missing. */
    private JSONObject obj(String key) {
        if (account.optJSONObject(key) == null) {
            put(account, key, new JSONObject());
        }
        return account.optJSONObject(key);
    }

    /** The account's array under key, made when missing. */
    private JSONArray array(String key) {
        if (account.optJSONArray(key) == null) {
            put(account, key, new JSONArray());
        }
        return account.optJSONArray(key);
    }

    private static long millis(Date_Time t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return c.getTimeInMillis();
    }

    private JSONObject open(String configPath) {
        file = new File(configPath, "platform.json");
        data = new JSONObject();
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                while (n < buf.length) {
                    n += in.read(buf, n, buf.length - n);
                }
                in.close();
                data = new JSONObject(new String(buf, "UTF-8"));
            } catch (Exception e) {
                data = new JSONObject();
            }
        }
        if (!data.has("users")) {
            put(data, "users", new JSONObject());
        }
        return data;
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            lastError = String.valueOf(e.getMessage());
        }
    }

    private JSONObject newAccount(String pwd) {
        JSONObject acc = new JSONObject();
        put(acc, "pwd", pwd);
        put(acc, "devices", new JSONArray());
        put(acc, "lights", new JSONObject());
        return acc;
    }

    private int indexOf(String id) {
        JSONArray devices = account == null ? new JSONArray() : account.optJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int fail(int code, String msg) {
        lastError = msg;
        return code;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject toJson(TDevNodeInfor n) {
        JSONObject o = new JSONObject();
        put(o, "id", n.sNodeId);
        put(o, "name", n.sNodeName);
        put(o, "mode", n.iConnMode);
        put(o, "serial", n.sSerial == null ? "" : n.sSerial);
        put(o, "address", n.sAddress == null ? "" : n.sAddress);
        put(o, "port", n.iPort);
        put(o, "vendor", n.iVendorId);
        put(o, "channels", n.iChannels);
        put(o, "user", n.sUser == null ? "" : n.sUser);
        put(o, "pwd", n.sPassword == null ? "" : n.sPassword);
        put(o, "stream", n.iStream);
        return o;
    }

    private static TDevNodeInfor toNode(JSONObject o) {
        TDevNodeInfor n = new TDevNodeInfor();
        n.sNodeId = o.optString("id");
        n.sNodeName = o.optString("name");
        n.iNodeType = 0;
        n.iConnMode = o.optInt("mode");
        n.sSerial = o.optString("serial");
        n.sAddress = o.optString("address");
        n.iPort = o.optInt("port");
        n.iVendorId = o.optInt("vendor");
        n.iChannels = o.optInt("channels");
        n.sUser = o.optString("user");
        n.sPassword = o.optString("pwd");
        n.iStream = o.optInt("stream");
        return n;
    }

    private static TDevNodeInfor channel(JSONObject device, int number) {
        TDevNodeInfor n = toNode(device);
        n.sParentId = n.sNodeId;
        n.sNodeId = n.sNodeId + "-" + number;
        n.sNodeName = n.sNodeName + " CH" + number;
        n.iNodeType = 1;
        n.iChannels = 1;
        return n;
    }
}
