/*
 * Stand-in for the camera SDK's client (com.Player.Core.PlayerClient) and the camera cloud
 * platform behind it. It keeps the accounts, each account's devices (a device's channels follow
 * from its channel count) and the camera functions' state in platform.json under the
 * configuration path that login hands it, so they last across restarts. A local ("free") login
 * keeps its devices there too, under an account of its own.
 */
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayerClient {
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 4;
    private static final String LOCAL_ACCOUNT = "nologinuser";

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
        return 0;
    }

    /** Opens the local account, which needs no password. */
    public synchronized int LocalLogin(String configPath) {
        JSONObject users = open(configPath).optJSONObject("users");
        account = users.optJSONObject(LOCAL_ACCOUNT);
        if (account == null) {
            account = newAccount("");
            put(users, LOCAL_ACCOUNT, account);
            save();
        }
        return 0;
    }

    public synchronized void Logout() {
        account = null;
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
