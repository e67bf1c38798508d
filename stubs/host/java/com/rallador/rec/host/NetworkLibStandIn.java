// Stand-in for the maker's native library "networkLib": takes the JSON commands that
// NetworkLibApi sends, answers {"result":true} to a well-formed one and, on its own thread as the
// library would, sends the replies back through lum_nativeSendJsonToApp. It holds the devices of
// the LAN (StandInDevice, loaded from /standin-devices.json) and answers from their state; devices it
// doesn't know (not added with apiID 36 nor found by a search) or that are offline don't answer.
package com.rallador.rec.host;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallador.rec.netlib.api.NetworkLibApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetworkLibStandIn {
    private static final String OK = "{\"result\":true}";
    /** How long a device in pairing mode takes to join the network and answer a smart-link search. */
    private static final long JOIN_MILLIS = 2000;
    /** Between two firmware upgrade progress reports. */
    private static final long STEP_MILLIS = 300;
    /** How long the library takes to reach the devices the app adds (36) before they report. */
    private static final long CONNECT_MILLIS = 300;

    private static NetworkLibStandIn instance = new NetworkLibStandIn();

    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, StandInDevice> devices = new LinkedHashMap<>();
    private final Set<String> known = new HashSet<>();
    // the D5 motors' current runs, by MAC (see move)
    private final Map<String, Object> moves = new HashMap<>();
    private List<JSONObject> networks = new ArrayList<>();
    private double latitude, longitude;
    private ScheduledExecutorService replies;
    private ShadowNetworkLibApi app;
    // the phone's network as the app told it (apiID 4): 1 Wi-Fi, 0 other, 2 none
    private int networkType = 1;
    // the smart-link search under way
    private boolean searching, searchFound;
    private ScheduledFuture<?> searchEnd;
    // the devices last added (36) being reached
    private ScheduledFuture<?> connecting;

    public static NetworkLibStandIn get() {
        return instance;
    }

    /**
     * A fresh library with the data file's devices, as after a new install (tests call it between
     * runs). It stays tied to the running app and keeps the phone's network the app last told it.
     */
    public static void reset() {
        NetworkLibStandIn old = instance;
        old.deinit();
        instance = new NetworkLibStandIn();
        instance.app = old.app;
        instance.networkType = old.networkType;
    }

    private NetworkLibStandIn() {
        replies = newExecutor();
        load("/standin-devices.json");
    }

    private static ScheduledExecutorService newExecutor() {
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "networkLib");
                t.setDaemon(true);
                return t;
            }
        });
    }

    synchronized void init(ShadowNetworkLibApi app) {
        this.app = app;
        if (replies == null) {
            replies = newExecutor();
        }
    }

    synchronized void deinit() {
        if (replies != null) {
            replies.shutdownNow();
            replies = null;
        }
    }

    // ---- tests and the start command

    /** False once the app has de-initialised the library (until it inits it again). */
    public synchronized boolean isRunning() {
        return replies != null;
    }

    /** Replaces the devices, networks and home with those of a data file on the class path. */
    public synchronized void load(String resource) {
        InputStream in = NetworkLibStandIn.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalArgumentException("no " + resource);
        }
        JSONObject data;
        try (Scanner s = new Scanner(in, "UTF-8")) {
            data = JSON.parseObject(s.useDelimiter("\\A").next());
        }
        devices.clear();
        known.clear();
        networks = data.getJSONArray("networks").toJavaList(JSONObject.class);
        latitude = data.getJSONObject("home").getDoubleValue("latitude");
        longitude = data.getJSONObject("home").getDoubleValue("longitude");
        for (Object d : data.getJSONArray("devices")) {
            StandInDevice device = new StandInDevice((JSONObject) d);
            device.latitude = latitude;
            device.longitude = longitude;
            addDevice(device);
        }
    }

    public synchronized void addDevice(StandInDevice device) {
        devices.put(device.mac, device);
    }

    public synchronized StandInDevice device(String mac) {
        return mac == null ? null : devices.get(mac.toUpperCase());
    }

    public synchronized List<StandInDevice> devices() {
        return new ArrayList<>(devices.values());
    }

    /** The device joins or leaves the LAN; the library reports it online or offline (6) as it sees it. */
    public synchronized void setOnline(String mac, boolean online) {
        StandInDevice d = device(mac);
        d.online = online;
        if (known.contains(d.mac) && !d.pairing && networkType != 2) {
            reply(6, common(d, 6));
            if (online) {
                reportStatus(d);
            }
        } else if (online && searching) {
            findNewDevices(2);
        }
    }

    /** The device restarts: gone from the LAN, then back, reporting its status. */
    public synchronized void restart(String mac) {
        if (device(mac).online) {
            setOnline(mac, false);
            setOnline(mac, true);
        }
    }

    /** The device reports its current status (9), e.g. after a test changed it as a hand would. */
    public synchronized void report(String mac) {
        StandInDevice d = device(mac);
        if (reachable(d)) {
            reportStatus(d);
        }
    }

    /**
     * The device sends a push event (eventType/eventData1 as MApplication.getNotifyContent reads them,
     * eventFlag = pin) if push is on for that pin: to the library on the LAN (34) and to the cloud's
     * push channel. Returns that push message (for NetLibApi.cmdAnalysisPushMsg, answered with 35),
     * or null when the device sends nothing.
     */
    public synchronized String pushEvent(String mac, int eventType, int data1, int data2, int flag) {
        return event(device(mac), eventType, data1, data2, flag);
    }

    /**
     * Waits until the replies sent so far, and the reports of the devices last added (36), have been
     * handled by the app (NetworkLibHandler's thread).
     */
    public void awaitReplies() throws InterruptedException {
        ScheduledExecutorService executor;
        ScheduledFuture<?> added;
        synchronized (this) {
            executor = replies;
            added = connecting;
        }
        if (executor == null) {
            return;
        }
        if (added != null) {
            try {
                added.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException | TimeoutException | CancellationException e) {
                // the reports went out as far as they could
            }
        }
        final Handler appHandler = ReflectionHelpers.getField(NetworkLibApi.getInstance(), "messageReceivedHandler");
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                appHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /** The commands received so far, oldest first. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** The commands received so far with this apiID. */
    public synchronized List<JSONObject> received(int apiID) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject command : received) {
            if (command.getIntValue("apiID") == apiID) {
                list.add(command);
            }
        }
        return list;
    }

    // ---- the library

    synchronized String push(ShadowNetworkLibApi app, String json) {
        this.app = app;
        JSONObject command;
        try {
            command = JSON.parseObject(json);
        } catch (RuntimeException e) {
            command = null;
        }
        if (command == null || !command.containsKey("apiID")) {
            return "{\"result\":false,\"exception\":\"Param json is illegal\"}";
        }
        received.add(command);
        return handle(command);
    }

    private String handle(JSONObject c) {
        int api = c.getIntValue("apiID");
        switch (api) {
            case 53:
            case 54:
                return convertTime(c, api == 53);
            case 2:
            case 23:
                search(c, api);
                return OK;
            case 3:
                stopSearch();
                return OK;
            case 4:
                setNetworkType(c.getIntValue("networkType"));
                return OK;
            case 35:
                // a push message as pushEvent gives it (the cloud's push channel carries it)
                JSONObject event;
                try {
                    event = JSON.parseObject(c.getString("pushData"));
                } catch (RuntimeException e) {
                    event = null;
                }
                if (event != null) {
                    event.put("apiID", 35);
                    reply(35, event);
                }
                return OK;
            case 36:
                connect(c.getJSONArray("list"));
                return OK;
            case 128:
            case 129:
            case 130:
                accessPoint(c, api);
                return OK;
        }
        StandInDevice d = device(c.getString("macAddr"));
        if (api == 37 && d != null) {
            known.remove(d.mac);
        } else if (api == 12 && d != null && known.contains(d.mac)) {
            reply(12, common(d, 12));
        } else if (reachable(d)) {
            command(d, c, api);
        }
        return OK;
    }

    /** apiID 36: the library knows the devices at once; those it reaches report online (6) and their status. */
    private void connect(JSONArray list) {
        final List<StandInDevice> added = new ArrayList<>();
        for (Object o : list) {
            StandInDevice found = device(((JSONObject) o).getString("macAddr"));
            if (found != null) {
                known.add(found.mac);
                added.add(found);
            }
        }
        connecting = later(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkLibStandIn.this) {
                    for (StandInDevice d : added) {
                        if (reachable(d)) {
                            reply(6, common(d, 6));
                            reportStatus(d);
                        }
                    }
                }
            }
        }, CONNECT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** A command for a device the library reaches. */
    private void command(StandInDevice d, JSONObject c, int api) {
        int pin = c.getIntValue("pinIndex");
        String type = d.deviceType;
        JSONObject r = common(d, api);
        switch (api) {
            case 7:
                control(d, c);
                return;
            case 8:
                if (pin < d.on.length || pin == 0x0f) {
                    reply(8, status(d, 8, pin, c.getIntValue("freLevel")));
                }
                return;
            case 10:
                d.locked = true;
                reply(10, common(d, 10));
                return;
            case 24:
                d.locked = false;
                done(d, 24, 0);
                return;
            case 25:
                d.resetToFactory();
                done(d, 25, 0);
                return;
            case 11:
                r.put("deviceName", d.name);
                r.put("swVersion", d.firmware);
                JSONArray flags = new JSONArray();
                for (int i = 0; i < d.push.length; i++) {
                    JSONObject flag = new JSONObject();
                    flag.put("pinIndex", i);
                    flag.put("pushStatus", d.push[i] ? 1 : 0);
                    flags.add(flag);
                }
                r.put("pushFlag", flags);
                break;
            case 22:
                if (pin >= d.push.length) {
                    return;
                }
                d.push[pin] = c.getIntValue("pushStatus") == 1;
                r.put("pinIndex", pin);
                r.put("pushStatus", d.push[pin] ? 1 : 0);
                break;
            case 28:
                int ip = 0;
                String[] parts = d.ip.split("\\.");
                for (int i = 0; i < 4; i++) {
                    ip |= Integer.parseInt(parts[i]) << (8 * i);
                }
                r.put("ipAddr", ip);
                break;
            case 48:
                d.groupStatus = c.getIntValue("groupStatus");
                return;
            case 13:
                List<JSONObject> table = c.getIntValue("groupStatus") == 1 ? d.groupAlarms : d.alarms;
                done(d, 13, put(table, entry(c), "D5".equals(type) ? 20 : 32));
                return;
            case 16:
                done(d, 16, put(d.antiTheft, entry(c), 10));
                return;
            case 19:
                setCountdown(d, c);
                return;
            case 45:
                remove(d.sunOffsets, pin, null);
                d.sunOffsets.add(entry(c));
                done(d, 45, 0);
                return;
            case 15:
            case 47:
            case 18:
                remove(api == 18 ? d.antiTheft : api == 47 ? d.groupAlarms : d.alarms, pin,
                        c.getJSONArray("index").toJavaList(Integer.class));
                return;
            case 21:
                remove(d.countdowns, pin, Arrays.asList(c.getIntValue("index")));
                return;
            case 14:
            case 17:
            case 20:
            case 46:
            case 55:
                List<JSONObject> data = new ArrayList<>();
                List<JSONObject> from = api == 14 ? d.alarms : api == 17 ? d.antiTheft
                        : api == 20 ? d.countdowns : d.sunOffsets;
                for (JSONObject e : from) {
                    if (e.getIntValue("pinIndex") == pin) {
                        data.add(api == 20 ? remaining(e) : api == 55 ? sunTimes(e) : e);
                    }
                }
                r.put("pinIndex", pin);
                r.put("data", data);
                break;
            case 31:
                if (!"DE".equals(type)) {
                    return;
                }
                double load = d.on[0] ? d.loadWatts : 0;
                r.put("voltage", d.voltage);
                r.put("frequent", d.frequency);
                r.put("power", load);
                r.put("PF", load > 0 ? d.powerFactor : 0);
                r.put("current", load > 0 ? load / (d.voltage * d.powerFactor) : 0);
                r.put("energy", d.energyKwh());
                break;
            case 33:
                r.put("swVersion", d.latestFirmware);
                r.put("swUrl", firmwareUrl(d));
                break;
            case 32:
                upgrade(d, c.getString("swUrl"));
                return;
            case 56:
            case 57:
                if (!"CF".equals(type) && !"CE".equals(type)) {
                    return;
                }
                if (api == 56) {
                    d.checkTime = c.getIntValue("checkTime");
                    r.put("result", 0);
                } else {
                    r.put("checkTime", d.checkTime);
                }
                break;
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                if (!"D4".equals(type)) {
                    return;
                }
                pir(d, c, api);
                return;
            default:
                return;
        }
        reply(api, r);
    }

    /** Switches outputs (apiID 7) as each kind of device reads the levels (see status()). */
    private void control(StandInDevice d, JSONObject c) {
        int pin = c.getIntValue("pinIndex");
        int bright = c.getIntValue("brightLevel");
        int fre = c.getIntValue("freLevel");
        String type = d.deviceType;
        if (pin != 0x0f && pin >= d.on.length) {
            return;
        }
        if ("D5".equals(type)) {
            if (fre == 3) {
                d.countTime = bright;
            } else if (fre == 4) {
                d.direction = bright;
            } else {
                move(d, fre, bright);
            }
        } else if ("D8".equals(type) || "A3".equals(type)) {
            d.setOn(pin, (bright & 0x80) != 0);
            d.level = bright & 0x7f;
            d.minLevel = fre;
            d.maxLevel = c.getIntValue("resLevel");
            if (d.childType == 1) {
                d.preLevel1 = c.getIntValue("preLevel1");
                d.preLevel2 = c.getIntValue("preLevel2");
            }
        } else if ("D9".equals(type) || "D4".equals(type)) {
            d.setOn(pin, (bright & 0x80) != 0);
            d.level = bright & 0x7f;
            if (d.childType == 0) {
                d.temp = fre;
            }
        } else if (("CF".equals(type) || "CE".equals(type)) && pin == 0 && bright == 0xff) {
            // the restarter cuts the router's power and gives it back
            d.routerRestarts++;
            d.setOn(0, true);
            event(d, 11, 0, 0, 0);
            event(d, 12, 0, 0, 0);
        } else if (bright == 0xff || bright == 0) {
            d.setOn(pin, bright == 0xff);
        }
        reply(7, status(d, 7, pin, fre));
    }

    /**
     * The status fields of a pin: plugs 0x00/0xff; D8/A3 bit 7 on plus level, freLevel/resLevel the
     * range; D9/D4 bit 7 on plus brightness, freLevel the colour temperature, resLevel 0xff; D5 by
     * the request type fre: 3 the count time, 4 the direction, else the motion.
     */
    private JSONObject status(StandInDevice d, int api, int pin, int fre) {
        JSONObject r = common(d, api);
        boolean on = d.on[pin == 0x0f ? 0 : pin];
        int bright = on ? 0xff : 0;
        int res = 0;
        String type = d.deviceType;
        if ("D5".equals(type)) {
            bright = fre == 3 ? d.countTime : fre == 4 ? d.direction : d.motion;
        } else if ("D8".equals(type) || "A3".equals(type)) {
            bright = (on ? 0x80 : 0) | d.level;
            fre = d.minLevel;
            res = d.maxLevel;
            r.put("preLevel1", d.preLevel1);
            r.put("preLevel2", d.preLevel2);
        } else if ("D9".equals(type) || "D4".equals(type)) {
            bright = (on ? 0x80 : 0) | d.level;
            fre = d.temp;
            res = 0xff;
        } else {
            fre = 0;
        }
        r.put("pinIndex", pin);
        r.put("brightLevel", bright);
        r.put("freLevel", fre);
        r.put("resLevel", res);
        return r;
    }

    /** What a device reports (9) when the library finds it or it changed: every pin, D5 its two settings. */
    private void reportStatus(StandInDevice d) {
        if ("D5".equals(d.deviceType)) {
            reply(9, status(d, 9, 0, 3));
            reply(9, status(d, 9, 0, 4));
        } else {
            for (int pin = 0; pin < d.on.length; pin++) {
                reply(9, status(d, 9, pin, 0));
            }
        }
    }

    private void pir(StandInDevice d, JSONObject c, int api) {
        JSONObject r = common(d, api);
        if (api == 39) {
            d.pirMode = c.getIntValue("mode");
            done(d, 39, 0);
            // the spot light reports its new mode as a status whose resLevel isn't 0xff
            JSONObject mode = common(d, 9);
            mode.put("pinIndex", 0);
            mode.put("brightLevel", d.pirMode);
            mode.put("freLevel", 0);
            mode.put("resLevel", 0);
            reply(9, mode);
            return;
        } else if (api == 40) {
            r.put("mode", d.pirMode);
        } else if (api == 41) {
            for (String key : d.sensor.keySet()) {
                d.sensor.put(key, c.getIntValue(key));
            }
            r.put("result", 0);
        } else if (api == 42) {
            r.putAll(d.sensor);
        } else if (api == 43) {
            d.panicMode = c.getIntValue("panicMode");
            r.put("result", 0);
        } else {
            r.put("panicMode", d.panicMode);
        }
        reply(api, r);
    }

    private void setCountdown(final StandInDevice d, JSONObject c) {
        final JSONObject e = entry(c);
        final int pin = c.getIntValue("pinIndex");
        int seconds = c.getIntValue("countDownTime");
        e.remove("countDownTime");
        e.put("countdownTime", seconds);
        e.put("endsAt", System.currentTimeMillis() + seconds * 1000L);
        // one countdown per pin
        remove(d.countdowns, pin, null);
        d.countdowns.add(e);
        done(d, 19, 0);
        if (e.getIntValue("bActivated") != 1) {
            return;
        }
        later(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkLibStandIn.this) {
                    if (!d.countdowns.remove(e)) {
                        return;
                    }
                    if ("D5".equals(d.deviceType)) {
                        move(d, e.getIntValue("freLevel"), e.getIntValue("brightLevel"));
                    } else {
                        boolean on = e.getIntValue("brightLevel") != 0;
                        d.setOn(pin, on);
                        if (reachable(d)) {
                            reply(9, status(d, 9, pin, 0));
                        }
                        event(d, 2, on ? 1 : 0, 0, pin);
                    }
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /** The D5 motor runs up (1) or down (2), or stops (0); a run stops by itself after its travel time. */
    private void move(final StandInDevice d, final int motion, int seconds) {
        final Object run = new Object();
        moves.put(d.mac, run);
        d.motion = motion;
        if (motion == 1 || motion == 2) {
            later(new Runnable() {
                @Override
                public void run() {
                    synchronized (NetworkLibStandIn.this) {
                        if (moves.get(d.mac) == run) {
                            d.motion = 0;
                        }
                    }
                }
            }, seconds, TimeUnit.SECONDS);
        }
    }

    /** A countdown as queried: the seconds still to run. */
    private static JSONObject remaining(JSONObject e) {
        JSONObject r = (JSONObject) e.clone();
        long left = (r.getLongValue("endsAt") - System.currentTimeMillis() + 999) / 1000;
        r.remove("endsAt");
        r.put("countdownTime", Math.max(0, left));
        return r;
    }

    private static String firmwareUrl(StandInDevice d) {
        return "https://cloud.example/firmware/" + d.deviceType + "-" + d.latestFirmware + ".bin";
    }

    /** Downloads the version on offer, reporting progress (result 0, process %), then runs it. */
    private void upgrade(final StandInDevice d, String url) {
        if (!firmwareUrl(d).equals(url)) {
            JSONObject r = common(d, 32);
            r.put("result", 0xff);
            r.put("process", 0xff);
            reply(32, r);
            event(d, 7, 255, 0, 0);
            return;
        }
        for (int step = 0; step <= 5; step++) {
            final int process = step * 20;
            later(new Runnable() {
                @Override
                public void run() {
                    synchronized (NetworkLibStandIn.this) {
                        if (process == 100) {
                            d.firmware = d.latestFirmware;
                        }
                        if (reachable(d)) {
                            JSONObject r = common(d, 32);
                            r.put("result", 0);
                            r.put("process", process);
                            reply(32, r);
                        }
                        if (process == 100) {
                            event(d, 7, 1, 0, 0);
                        }
                    }
                }
            }, step * STEP_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /** A stored sun timer with the offsets turned into today's times (apiID 55). */
    private JSONObject sunTimes(JSONObject e) {
        Calendar now = Calendar.getInstance();
        double g = 2 * Math.PI / 365 * (now.get(Calendar.DAY_OF_YEAR) - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double lat = Math.toRadians(latitude);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
                - Math.tan(lat) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        int zone = (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 60000;
        int sunrise = (int) Math.round(720 - 4 * (longitude + ha) - eqTime) + zone;
        int sunset = (int) Math.round(720 - 4 * (longitude - ha) - eqTime) + zone;

        JSONObject r = (JSONObject) e.clone();
        boolean sunsetOn = e.getIntValue("sunsetActivated") == 1;
        boolean sunriseOn = e.getIntValue("sunriseActivated") == 1;
        int start = sunset + offset(e, "sunset");
        putTime(r, "sunset", sunsetOn, start);
        putTime(r, "sunrise", sunriseOn, sunrise + offset(e, "sunrise"));
        if (sunsetOn && !sunriseOn) {
            // no sunrise side: the light goes off when the hold time after sunset is over
            putTime(r, "sunsetHold", true,
                    start + e.getIntValue("sunsetHoldHour") * 60 + e.getIntValue("sunsetHoldMinute"));
        }
        return r;
    }

    /** Offset type 0 is before, 1 after. */
    private static int offset(JSONObject e, String side) {
        int minutes = e.getIntValue(side + "Hour") * 60 + e.getIntValue(side + "Minute");
        return e.getIntValue(side + "OffsetType") == 1 ? minutes : -minutes;
    }

    /** A minute of the day as hour/minute; 255/255 when that side is not used. */
    private static void putTime(JSONObject r, String side, boolean used, int minute) {
        int m = Math.floorMod(minute, 24 * 60);
        r.put(side + "Hour", used ? m / 60 : 255);
        r.put(side + "Minute", used ? m % 60 : 255);
    }

    /**
     * parseTimeToUTC (53) / parseTimeToLocal (54): start and stop hours shifted by the JVM default
     * zone's offset (whole hours: the minutes are not passed), the repeat days (bits 0-6) moved with
     * the day the start (or else the stop) lands on. 255 means "no time" and stays.
     */
    private static String convertTime(JSONObject c, boolean toUtc) {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
        if (toUtc) {
            offset = -offset;
        }
        int start = c.getIntValue("startHour");
        int stop = c.getIntValue("stopHour");
        int repeat = c.getIntValue("repeat") & 0xff;
        int hour = start != 255 ? start : stop;
        int days = hour == 255 ? 0 : Math.floorDiv(hour + offset, 24);
        int moved = repeat & 0x80;
        for (int i = 0; i < 7; i++) {
            if ((repeat & (1 << i)) != 0) {
                moved |= 1 << Math.floorMod(i + days, 7);
            }
        }
        JSONObject r = new JSONObject();
        r.put("startHour", start == 255 ? 255 : Math.floorMod(start + offset, 24));
        r.put("stopHour", stop == 255 ? 255 : Math.floorMod(stop + offset, 24));
        r.put("repeat", moved);
        return r.toJSONString();
    }

    // ---- search and AP mode

    /**
     * apiID 2 (smart-link): devices in pairing mode learn the SSID and password; those that can join
     * that network do and, with the devices on the LAN the library doesn't know yet, are found (2).
     * If nothing is found within waitSeconds a timeout is reported. apiID 23 looks once on the LAN.
     */
    private void search(JSONObject c, int api) {
        if (api == 23) {
            findNewDevices(api);
            return;
        }
        stopSearch();
        for (StandInDevice d : devices.values()) {
            if (d.pairing) {
                d.learntSsid = c.getString("utf8OfSSID");
                d.learntPassword = c.getString("password");
                join(d);
            }
        }
        searching = true;
        searchFound = false;
        later(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkLibStandIn.this) {
                    if (searching) {
                        findNewDevices(2);
                    }
                }
            }
        }, JOIN_MILLIS, TimeUnit.MILLISECONDS);
        searchEnd = later(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkLibStandIn.this) {
                    if (searching && !searchFound) {
                        // handleSearchDevice drops a result without MAC or type: the search's own
                        // broadcast address and "no type" stand in
                        JSONObject r = new JSONObject();
                        r.put("apiID", 2);
                        r.put("macAddr", "FFFFFFFFFFFF");
                        r.put("deviceType", "00");
                        r.put("timeout", true);
                        reply(2, r);
                    }
                    searching = false;
                }
            }
        }, c.getIntValue("waitSeconds"), TimeUnit.SECONDS);
    }

    /** Tests: the smart-link search's wait runs out now rather than after its waitSeconds. */
    public synchronized void endSearchWait() {
        if (searchEnd instanceof Runnable) {
            ((Runnable) searchEnd).run();
        }
    }

    private void stopSearch() {
        searching = false;
        if (searchEnd != null) {
            searchEnd.cancel(false);
        }
    }

    private void findNewDevices(int api) {
        for (StandInDevice d : devices.values()) {
            if (d.online && !d.pairing && !known.contains(d.mac) && networkType != 2) {
                known.add(d.mac);
                searchFound = true;
                JSONObject r = common(d, api);
                r.put("deviceType", d.deviceType);
                r.put("childType", d.childType);
                r.put("companyCode", d.companyCode);
                r.put("authCode", d.authCode);
                r.put("timeout", false);
                reply(2, r);
            }
        }
    }

    /** A pairing device joins the network it learnt if it is one around and the password fits. */
    private boolean join(StandInDevice d) {
        for (JSONObject n : networks) {
            if (n.getString("apSsid").equals(d.learntSsid) && n.getString("password").equals(d.learntPassword)) {
                d.pairing = false;
                d.online = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 128/129/130 go to the device whose access point the phone has joined (Android's Wi-Fi SSID is
     * REC_AP_ plus the end of its MAC): its scan of the networks, the network to join, and its
     * restart into station mode, where it joins that network. Result 0 ok, 1 no device answered.
     */
    private void accessPoint(JSONObject c, int api) {
        StandInDevice ap = null;
        String ssid = phoneSsid();
        for (StandInDevice d : devices.values()) {
            if (d.pairing && d.accessPointName().equals(ssid)) {
                ap = d;
            }
        }
        JSONObject r = new JSONObject();
        r.put("apiID", api);
        r.put("result", ap == null ? 1 : 0);
        if (api == 128) {
            JSONArray list = new JSONArray();
            for (int i = 0; ap != null && i < networks.size(); i++) {
                JSONObject n = new JSONObject();
                n.put("apSsid", networks.get(i).getString("apSsid"));
                n.put("apEncrypt", networks.get(i).getIntValue("apEncrypt"));
                list.add(n);
            }
            r.put("apList", list);
        } else if (api == 129 && ap != null) {
            ap.learntSsid = c.getString("apSsid");
            ap.learntPassword = c.getString("apPassword");
        }
        reply(api, r);
        if (api == 130 && ap != null && join(ap) && searching) {
            findNewDevices(2);
        }
    }

    private static String phoneSsid() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        return ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** apiID 4: without a network the known devices drop off; with one back they report again. */
    private void setNetworkType(int type) {
        if (type == networkType) {
            return;
        }
        networkType = type;
        for (StandInDevice d : devices.values()) {
            if (known.contains(d.mac) && d.online && !d.pairing) {
                reply(6, common(d, 6));
                if (reachable(d)) {
                    reportStatus(d);
                }
            }
        }
    }

    // ---- helpers

    /** Known to the library, on the LAN and the phone has a network: the device answers. */
    private boolean reachable(StandInDevice d) {
        return d != null && known.contains(d.mac) && d.online && !d.pairing && networkType != 2;
    }

    /** The fields every device reply has. UDP needs the phone on the Wi-Fi; TCP goes through the cloud. */
    private JSONObject common(StandInDevice d, int api) {
        boolean reach = reachable(d);
        JSONObject r = new JSONObject();
        r.put("apiID", api);
        r.put("macAddr", d.mac);
        r.put("bLocked", d.locked);
        r.put("tcpOnline", reach);
        r.put("udpOnline", reach && networkType == 1);
        r.put("serverOnline", networkType != 2);
        return r;
    }

    private void done(StandInDevice d, int api, int result) {
        JSONObject r = common(d, api);
        r.put("result", result);
        reply(api, r);
    }

    /** A stored entry: the command's own fields without the addressing. */
    private static JSONObject entry(JSONObject c) {
        JSONObject e = (JSONObject) c.clone();
        e.remove("apiID");
        e.remove("apiDescription");
        e.remove("macAddr");
        return e;
    }

    /** Replaces the entry with the same pin and index, or adds it (index 255: the first free one). 0xff: full. */
    private static int put(List<JSONObject> table, JSONObject e, int limit) {
        int pin = e.getIntValue("pinIndex");
        Set<Integer> used = new HashSet<>();
        for (int i = 0; i < table.size(); i++) {
            JSONObject old = table.get(i);
            if (old.getIntValue("pinIndex") == pin) {
                if (old.getIntValue("index") == e.getIntValue("index")) {
                    table.set(i, e);
                    return 0;
                }
                used.add(old.getIntValue("index"));
            }
        }
        if (used.size() >= limit) {
            return 0xff;
        }
        if (e.getIntValue("index") == 255) {
            int index = 1;
            while (used.contains(index)) {
                index++;
            }
            e.put("index", index);
        }
        table.add(e);
        return 0;
    }

    /** Removes a pin's entries with these indexes (null: all of the pin's). */
    private static void remove(List<JSONObject> table, int pin, List<Integer> indexes) {
        for (Iterator<JSONObject> it = table.iterator(); it.hasNext(); ) {
            JSONObject e = it.next();
            if (e.getIntValue("pinIndex") == pin && (indexes == null || indexes.contains(e.getIntValue("index")))) {
                it.remove();
            }
        }
    }

    /** See pushEvent. */
    private String event(StandInDevice d, int eventType, int data1, int data2, int flag) {
        if (d == null || !d.online || !d.push[flag >= 0 && flag < d.push.length ? flag : 0]) {
            return null;
        }
        JSONObject e = new JSONObject();
        e.put("macAddr", d.mac);
        e.put("eventType", eventType);
        e.put("eventData1", data1);
        e.put("eventData2", data2);
        e.put("eventFlag", flag);
        e.put("eventTime", System.currentTimeMillis() / 1000);
        if (reachable(d)) {
            JSONObject r = common(d, 34);
            r.putAll(e);
            reply(34, r);
        }
        return e.toJSONString();
    }

    /** Runs a task on the library's thread after a while (not after deinit). */
    private ScheduledFuture<?> later(Runnable task, long delay, TimeUnit unit) {
        return replies == null ? null : replies.schedule(task, delay, unit);
    }

    /** Sends a reply to the app on the library's own thread. */
    synchronized void reply(final int what, final Object body) {
        final ShadowNetworkLibApi target = app;
        if (replies == null || target == null) {
            return;
        }
        final String json = JSON.toJSONString(body);
        replies.execute(new Runnable() {
            @Override
            public void run() {
                target.sendJsonToApp(what, json);
            }
        });
    }
}
