// Stands in for the cloud behind RecHttpApi (https://cloud.example): the account sign-in service and
// the server that keeps each account's devices, groups, group timers and feedback, the uploaded
// images, the energy readings of energy plugs and the app files. A small HTTP server on 127.0.0.1
// that keeps all of this in memory and answers from it.
package com.rallador.rec.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    // The device keys Device.fromJson reads; the last four are given back as numbers.
    private static final List<String> DEVICE_KEYS = Arrays.asList("macAddress", "deviceType", "companyCode",
            "authCode", "globalName", "deviceName", "deviceName2", "imageName", "imageName2",
            "type", "orderNumber", "longtitude", "latitude");
    private static final List<String> SIGNED_IN_PATHS = Arrays.asList("/api/account/login",
            "/api/account/deleteUserInfo", "/api/account/push/registration", "/api/feedback/add",
            "/api/feedback/delete", "/api/feedback/list", "/api/device/wifi/list", "/api/device/wifi/edit",
            "/api/device/wifi/delete", "/api/device/watt", "/api/device/energy/day", "/api/device/energy/month",
            "/api/group/add", "/api/group/list", "/api/group/device/list", "/api/nogroup/device/list",
            "/api/group/delete", "/api/group/update/info", "/api/group/device/connection",
            "/api/group/update/timer", "/api/group/list/timer", "/api/group/delete/timer", "/device/image/upload");
    private static final int MAX_GROUP_TIMERS = 32;
    private static final Pattern MAC_IN_JSON = Pattern.compile("\"mac\"\\s*:\\s*\"([^\"]*)\"");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static class Account {
        String password; // MD5 hex, lower case
        String email;
        String uuid = UUID.randomUUID().toString();
        String pushId = "";
        final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // by normalised mac
        final List<Group> groups = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
    }

    private static class Group {
        String id, name, imageName, groupType;
        long pin;
        int orderNumber;
        List<String> macs = new ArrayList<>();
        final TreeMap<Integer, Map<String, Object>> timers = new TreeMap<>();
    }

    private static class Reading {
        final long time;
        final double kwh;

        Reading(long time, double kwh) {
            this.time = time;
            this.kwh = kwh;
        }
    }

    private final int port;
    private HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<Reading>> energy = new HashMap<>(); // by normalised mac
    private final List<String> mailsSent = new ArrayList<>();
    private String appName, appVersion;
    private byte[] appBytes;
    private int nextId = 1;

    /** port 0 takes any free port. */
    public CloudServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- seeding and checking state (tests and the start command)

    /** Forgets everything, as a new server would. */
    public synchronized void reset() {
        accounts.clear();
        images.clear();
        energy.clear();
        mailsSent.clear();
        appName = appVersion = null;
        appBytes = null;
        nextId = 1;
    }

    public synchronized void addAccount(String username, String plainPassword, String email) {
        Account a = new Account();
        a.password = md5(plainPassword);
        a.email = email;
        accounts.put(username, a);
    }

    public synchronized boolean hasAccount(String username) {
        return accounts.containsKey(username);
    }

    public synchronized boolean checkPassword(String username, String plainPassword) {
        Account a = accounts.get(username);
        return a != null && a.password.equalsIgnoreCase(md5(plainPassword));
    }

    /** keyValues: pairs of the device keys of /api/device/wifi/list, e.g. "macAddress", "ACCF23000001", "deviceType", "D1". */
    public synchronized void addDevice(String username, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        editDevice(account(username), p);
    }

    public synchronized List<Map<String, Object>> getDevices(String username) {
        List<Map<String, Object>> list = new ArrayList<>();
        Account a = accounts.get(username);
        if (a != null) {
            for (Map<String, String> d : a.devices.values()) {
                list.add(deviceJson(d));
            }
        }
        return list;
    }

    /** Returns the new group's id. */
    public synchronized String addGroup(String username, String name, long pin, String... macs) {
        Group g = newGroup(account(username), name);
        g.pin = pin;
        g.macs.addAll(Arrays.asList(macs));
        return g.id;
    }

    /** Each group as /api/group/list gives it: id, name, imageName, pin, orderNumber, groupType, device[{mac}]. */
    public synchronized List<Map<String, Object>> getGroups(String username) {
        List<Map<String, Object>> list = new ArrayList<>();
        Account a = accounts.get(username);
        if (a != null) {
            for (Group g : a.groups) {
                list.add(groupJson(g));
            }
        }
        return list;
    }

    /** Each timer: num, flag, startHour, startMin, endHour, endMin. */
    public synchronized List<Map<String, Object>> getGroupTimers(String username, String groupId) {
        Account a = accounts.get(username);
        Group g = a == null ? null : findGroup(a, groupId);
        return g == null ? new ArrayList<Map<String, Object>>() : copies(g.timers.values());
    }

    /** Each entry: id, content, reply, feedbackTime, replyTime (seconds). */
    public synchronized List<Map<String, Object>> getFeedback(String username) {
        Account a = accounts.get(username);
        return a == null ? new ArrayList<Map<String, Object>>() : copies(a.feedback);
    }

    /** The service's answer to a feedback entry. */
    public synchronized void replyFeedback(String username, String id, String reply) {
        for (Map<String, Object> f : account(username).feedback) {
            if (f.get("id").equals(id)) {
                f.put("reply", reply);
                f.put("replyTime", System.currentTimeMillis() / 1000);
            }
        }
    }

    public synchronized byte[] getImage(String name) {
        return images.get(name);
    }

    public synchronized void putImage(String name, byte[] bytes) {
        images.put(name, bytes);
    }

    /** kwh used by the energy plug mac at time (ms). */
    public synchronized void addEnergyReading(String mac, long time, double kwh) {
        List<Reading> list = energy.get(normMac(mac));
        if (list == null) {
            list = new ArrayList<>();
            energy.put(normMac(mac), list);
        }
        list.add(new Reading(time, kwh));
    }

    /** Served as /files/<app>-version.json and /files/<app>-<version>.apk. */
    public synchronized void setLatestApp(String app, String version, byte[] bytes) {
        appName = app;
        appVersion = version;
        appBytes = bytes;
    }

    public synchronized String getPushId(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.pushId;
    }

    /** The addresses the forget-password mails went to, in order. */
    public synchronized List<String> getMailsSent() {
        return new ArrayList<>(mailsSent);
    }

    private Account account(String username) {
        Account a = accounts.get(username);
        if (a == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        return a;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/UploadedFile/")) {
            send(ex, getImage(path.substring("/UploadedFile/".length())), "application/octet-stream");
            return;
        }
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            file = parseMultipart(body, type, p);
        } else {
            p.putAll(parseForm(new String(body, UTF8)));
        }
        Map<String, Object> reply;
        synchronized (this) {
            try {
                reply = answer(path, p, file);
            } catch (NumberFormatException e) {
                reply = fail(1);
            }
        }
        if (reply == null) {
            send(ex, null, null);
        } else {
            StringBuilder sb = new StringBuilder();
            writeJson(sb, reply);
            send(ex, sb.toString().getBytes(UTF8), "application/json;charset=UTF-8");
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = null;
        synchronized (this) {
            if (appBytes != null && name.equals(appName + "-version.json")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("appName", appName);
                m.put("versionName", appVersion);
                m.put("fileName", appName + "-" + appVersion + ".apk");
                m.put("size", appBytes.length);
                StringBuilder sb = new StringBuilder();
                writeJson(sb, m);
                bytes = sb.toString().getBytes(UTF8);
                type = "application/json;charset=UTF-8";
            } else if (appBytes != null && name.equals(appName + "-" + appVersion + ".apk")) {
                bytes = appBytes;
                type = "application/vnd.android.package-archive";
            }
        }
        send(ex, bytes, type);
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The reply to one API call, or null for an unknown path. Runs holding the lock. */
    private Map<String, Object> answer(String path, Map<String, String> p, byte[] file) {
        String username = p.get("username");
        Account a = accounts.get(username);
        if (path.equals("/api/account/signup")) {
            if (isEmpty(username) || isEmpty(p.get("password"))) {
                return fail(1);
            }
            if (a != null) {
                return fail(10);
            }
            a = new Account();
            a.password = p.get("password").toLowerCase(Locale.US);
            a.email = p.get("email");
            accounts.put(username, a);
            return ok();
        } else if (path.equals("/api/account/password/forget")) {
            if (a == null || isEmpty(a.email)) {
                return fail(11);
            }
            mailsSent.add(a.email);
            return ok();
        } else if (path.equals("/api/account/password/reset")) {
            if (a == null || !a.devices.containsKey(normMac(p.get("macAddress")))) {
                return fail(16);
            }
            if (isEmpty(p.get("newPassword"))) {
                return fail(1);
            }
            a.password = p.get("newPassword").toLowerCase(Locale.US);
            return ok();
        } else if (path.equals("/api/account/password/change")) {
            if (a == null || !a.password.equalsIgnoreCase(p.get("old_password"))) {
                return fail(12);
            }
            if (isEmpty(p.get("new_password"))) {
                return fail(1);
            }
            a.password = p.get("new_password").toLowerCase(Locale.US);
            return ok();
        }

        if (!SIGNED_IN_PATHS.contains(path)) {
            return null;
        }
        if (a == null || !a.password.equalsIgnoreCase(p.get("password"))) {
            return fail(12);
        }
        Map<String, Object> reply = ok();
        Group g = findGroup(a, p.get("groupId"));
        if (path.equals("/api/account/login")) {
            reply.put("uuid", a.uuid);
        } else if (path.equals("/api/account/deleteUserInfo")) {
            accounts.remove(username);
        } else if (path.equals("/api/account/push/registration")) {
            a.pushId = p.containsKey("registrationId") ? p.get("registrationId") : "";
        } else if (path.equals("/api/feedback/add")) {
            if (isEmpty(p.get("content"))) {
                return fail(1);
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", String.valueOf(nextId++));
            f.put("content", p.get("content"));
            f.put("reply", "");
            f.put("feedbackTime", System.currentTimeMillis() / 1000);
            f.put("replyTime", 0L);
            a.feedback.add(f);
        } else if (path.equals("/api/feedback/delete")) {
            if (!removeById(a.feedback, p.get("id"))) {
                return fail(1);
            }
        } else if (path.equals("/api/feedback/list")) {
            reply.put("list", copies(a.feedback));
        } else if (path.equals("/api/device/wifi/list")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> d : a.devices.values()) {
                list.add(deviceJson(d));
            }
            reply.put("list", list);
        } else if (path.equals("/api/device/wifi/edit")) {
            if (!editDevice(a, p)) {
                return fail(1);
            }
        } else if (path.equals("/api/device/wifi/delete")) {
            String mac = normMac(p.get("macAddress"));
            a.devices.remove(mac);
            for (Group each : a.groups) {
                for (Iterator<String> it = each.macs.iterator(); it.hasNext(); ) {
                    if (normMac(it.next()).equals(mac)) {
                        it.remove();
                    }
                }
            }
        } else if (path.equals("/api/device/watt")) {
            reply.put("data", energy(p.get("macAddress"), p.get("timeZone"), Calendar.HOUR_OF_DAY, 24));
        } else if (path.equals("/api/device/energy/day")) {
            int days = p.containsKey("days") ? Integer.parseInt(p.get("days")) : 30;
            reply.put("data", energy(p.get("macAddress"), p.get("timeZone"), Calendar.DAY_OF_MONTH, days));
        } else if (path.equals("/api/device/energy/month")) {
            reply.put("data", energy(p.get("macAddress"), p.get("timeZone"), Calendar.MONTH, 12));
        } else if (path.equals("/api/group/add")) {
            String name = p.get("groupName");
            if (isEmpty(name)) {
                return fail(1);
            }
            if (nameTaken(a, name, null)) {
                return fail(21);
            }
            g = newGroup(a, name);
            g.imageName = p.containsKey("imageName") ? p.get("imageName") : "";
            g.pin = p.containsKey("pin") ? Long.parseLong(p.get("pin")) : 0;
            g.groupType = p.containsKey("groupType") ? p.get("groupType") : "0";
            g.macs = macsOf(p.get("devices"));
            reply.put("groupId", g.id);
        } else if (path.equals("/api/group/list")) {
            List<Object> list = new ArrayList<>();
            for (Group each : a.groups) {
                if (!p.containsKey("groupType") || p.get("groupType").equals(each.groupType)) {
                    list.add(groupJson(each));
                }
            }
            reply.put("list", list);
        } else if (path.equals("/api/nogroup/device/list")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> d : a.devices.values()) {
                if (!inAnyGroup(a, d.get("macAddress"))) {
                    list.add(Collections.singletonMap("macAddress", d.get("macAddress")));
                }
            }
            reply.put("data", Collections.singletonMap("noGroup", list));
        } else if (path.equals("/device/image/upload")) {
            String name = p.get("imageName");
            if (file == null || isEmpty(name)) {
                return fail(15);
            }
            images.put(name, file);
        } else if (g == null) {
            // the rest name a group of this account
            return fail(1);
        } else if (path.equals("/api/group/device/list")) {
            List<Object> list = new ArrayList<>();
            for (String mac : g.macs) {
                list.add(Collections.singletonMap("macAddress", mac));
            }
            reply.put("data", Collections.singletonMap("group", list));
        } else if (path.equals("/api/group/delete")) {
            a.groups.remove(g);
        } else if (path.equals("/api/group/update/info")) {
            String name = p.get("groupName");
            if (isEmpty(name)) {
                return fail(1);
            }
            if (nameTaken(a, name, g)) {
                return fail(21);
            }
            g.name = name;
            if (p.containsKey("pin")) {
                g.pin = Long.parseLong(p.get("pin"));
            }
            if (p.containsKey("groupImage")) {
                g.imageName = p.get("groupImage");
            }
        } else if (path.equals("/api/group/device/connection")) {
            g.macs = macsOf(p.get("devices"));
        } else if (path.equals("/api/group/update/timer")) {
            int num;
            if (p.containsKey("num")) {
                num = Integer.parseInt(p.get("num"));
                if (!g.timers.containsKey(num)) {
                    return fail(1);
                }
            } else {
                num = 0;
                while (g.timers.containsKey(num)) {
                    num++;
                }
                if (num >= MAX_GROUP_TIMERS) {
                    return fail(1);
                }
            }
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("num", num);
            for (String key : Arrays.asList("flag", "startHour", "startMin", "endHour", "endMin")) {
                t.put(key, Integer.parseInt(p.get(key)));
            }
            g.timers.put(num, t);
            reply.put("num", num);
        } else if (path.equals("/api/group/list/timer")) {
            reply.put("list", copies(g.timers.values()));
        } else if (path.equals("/api/group/delete/timer")) {
            if (g.timers.remove(Integer.parseInt(p.get("num"))) == null) {
                return fail(1);
            }
        }
        return reply;
    }

    // ---- state helpers

    private boolean editDevice(Account a, Map<String, String> p) {
        String mac = normMac(p.get("macAddress"));
        if (mac.isEmpty()) {
            return false;
        }
        Map<String, String> d = a.devices.get(mac);
        if (d == null) {
            d = new LinkedHashMap<>();
            a.devices.put(mac, d);
        }
        for (String key : DEVICE_KEYS) {
            if (p.containsKey(key)) {
                d.put(key, p.get(key));
            }
        }
        return true;
    }

    private static Map<String, Object> deviceJson(Map<String, String> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : DEVICE_KEYS) {
            String v = d.containsKey(key) ? d.get(key) : "";
            Object value = v;
            try {
                if (key.equals("type") || key.equals("orderNumber")) {
                    value = Long.parseLong(v);
                } else if (key.equals("longtitude") || key.equals("latitude")) {
                    double x = Double.parseDouble(v);
                    if (!Double.isNaN(x) && !Double.isInfinite(x)) {
                        value = x;
                    }
                }
            } catch (NumberFormatException e) {
                // kept as text
            }
            m.put(key, value);
        }
        return m;
    }

    private Group newGroup(Account a, String name) {
        Group g = new Group();
        g.id = String.valueOf(nextId++);
        g.name = name;
        g.imageName = "";
        g.groupType = "0";
        g.orderNumber = a.groups.size();
        a.groups.add(g);
        return g;
    }

    private static Map<String, Object> groupJson(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("imageName", g.imageName);
        m.put("pin", g.pin);
        m.put("orderNumber", g.orderNumber);
        m.put("groupType", g.groupType);
        List<Object> devices = new ArrayList<>();
        for (String mac : g.macs) {
            devices.add(Collections.singletonMap("mac", mac));
        }
        m.put("device", devices);
        return m;
    }

    private static Group findGroup(Account a, String id) {
        for (Group g : a.groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static boolean nameTaken(Account a, String name, Group self) {
        for (Group g : a.groups) {
            if (g != self && g.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inAnyGroup(Account a, String mac) {
        for (Group g : a.groups) {
            for (String each : g.macs) {
                if (normMac(each).equals(normMac(mac))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** devices is the app's JSON array [{"mac":..,"pin":0},...], or "". */
    private static List<String> macsOf(String devices) {
        List<String> macs = new ArrayList<>();
        if (devices != null) {
            Matcher m = MAC_IN_JSON.matcher(devices);
            while (m.find()) {
                macs.add(m.group(1));
            }
        }
        return macs;
    }

    private static boolean removeById(List<Map<String, Object>> list, String id) {
        for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
            if (it.next().get("id").equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the readings of mac over the last count hours, days or months (field), oldest first, in
     * timeZone ("GMT+h"; this machine's zone when not sent). Each entry is {"<hour 0-23 | day of
     * month | month 1-12>":"<kWh>"}.
     */
    private List<Object> energy(String mac, String timeZone, int field, int count) {
        Calendar cal = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        if (field != Calendar.HOUR_OF_DAY) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (field == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        cal.add(field, 1 - count);
        List<Reading> readings = energy.containsKey(normMac(mac)) ? energy.get(normMac(mac)) : new ArrayList<Reading>();
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = cal.get(field) + (field == Calendar.MONTH ? 1 : 0);
            long start = cal.getTimeInMillis();
            cal.add(field, 1);
            double sum = 0;
            for (Reading r : readings) {
                if (r.time >= start && r.time < cal.getTimeInMillis()) {
                    sum += r.kwh;
                }
            }
            String value = BigDecimal.valueOf(sum).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            data.add(Collections.singletonMap(String.valueOf(key), value));
        }
        return data;
    }

    private static List<Map<String, Object>> copies(Iterable<Map<String, Object>> maps) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : maps) {
            list.add(new LinkedHashMap<>(m));
        }
        return list;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        return m;
    }

    private static Map<String, Object> fail(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("code", code);
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String normMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.US);
    }

    /** The same 32-hex digest the app sends (compared case-insensitively). */
    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request parsing and JSON writing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    p.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return p;
    }

    /**
     * Puts the text fields into p and returns the bytes of the file part (null if none); without an
     * imageName field the file part's name stands for it.
     */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            return null;
        }
        String text = new String(body, LATIN1); // one char per byte
        String delimiter = "--" + bm.group(1);
        byte[] file = null;
        String fileName = null;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            String content = text.substring(headersEnd + 4, next);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) {
                file = content.getBytes(LATIN1);
                fileName = new String(fm.group(1).getBytes(LATIN1), UTF8);
            } else if (name.find()) {
                p.put(name.group(1), new String(content.getBytes(LATIN1), UTF8));
            }
            pos = next + 2;
        }
        if (isEmpty(p.get("imageName")) && fileName != null) {
            p.put("imageName", fileName);
        }
        return file;
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
