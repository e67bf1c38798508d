// Stand-in for one of the maker's Wi-Fi devices (plug, two-way plug, dimmer, bulb, PIR spot light,
// reverse switch, router restarter, energy plug) as the network library meets it on the LAN: what it
// is, where it is, and the state the library's commands set, kept as the device keeps it. Plain data:
// NetworkLibStandIn does the work. Stored entries (alarms, countdowns, ...) are kept in the form the
// library's commands and replies use, each with its "pinIndex".
package com.rallador.rec.host;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInDevice {
    public final String mac, deviceType, companyCode, authCode, name, name2, ip;
    public final int childType;
    public String firmware, latestFirmware;
    /** On the home LAN (and so reachable through the cloud too); a device in pairing mode is not. */
    public boolean online, pairing, locked;
    /** Where the phone that added it stood: the home's coordinates (see the data file's "home"). */
    public double latitude, longitude;
    /** The network a pairing device was told about (smart-link search or AP mode). */
    public String learntSsid, learntPassword;

    /** Outputs, one per pin. */
    public final boolean[] on;
    /** Dimmer progress or bulb brightness (0-127), dimmer range and presets, bulb colour temperature. */
    public int level, minLevel, maxLevel, preLevel1, preLevel2, temp;
    /** Reverse switch: 0 stopped, 1 up, 2 down; travel (count) time in seconds; direction. */
    public int motion, countTime, direction;
    public int routerRestarts;
    /** Energy plug: mains and the load on it; energyKwh counts up while pin 0 is on. */
    public double voltage, frequency, loadWatts, powerFactor, energyKwh;
    private long onSince;

    // Settings the commands set; resetToFactory() clears them.
    public final List<JSONObject> alarms = new ArrayList<>(), groupAlarms = new ArrayList<>(),
            antiTheft = new ArrayList<>(), countdowns = new ArrayList<>(), sunOffsets = new ArrayList<>();
    public final boolean[] push;
    public int pirMode, panicMode, checkTime, groupStatus;
    public JSONObject sensor;

    /** From one entry of the data file's "devices" (see standin-devices.json). */
    public StandInDevice(JSONObject d) {
        mac = d.getString("mac").toUpperCase();
        deviceType = d.getString("deviceType");
        childType = d.getIntValue("childType");
        companyCode = d.getString("companyCode");
        authCode = d.getString("authCode");
        name = d.getString("name");
        name2 = d.getString("name2");
        ip = d.getString("ip");
        firmware = d.getString("firmware");
        latestFirmware = d.containsKey("latestFirmware") ? d.getString("latestFirmware") : firmware;
        online = d.getBooleanValue("online");
        pairing = d.getBooleanValue("pairing");
        int pins = Arrays.asList("D2", "DB", "DD", "A2").contains(deviceType)
                || ("CE".equals(deviceType) && childType == 1) ? 2 : 1;
        on = new boolean[pins];
        push = new boolean[pins];
        for (int i = 0; i < pins && d.containsKey("on"); i++) {
            on[i] = d.getJSONArray("on").getBooleanValue(i);
        }
        level = d.containsKey("level") ? d.getIntValue("level") : 50;
        minLevel = d.getIntValue("minLevel");
        maxLevel = d.containsKey("maxLevel") ? d.getIntValue("maxLevel") : 100;
        temp = d.containsKey("temp") ? d.getIntValue("temp") : 50;
        voltage = d.getDoubleValue("voltage");
        frequency = d.getDoubleValue("frequency");
        loadWatts = d.getDoubleValue("loadWatts");
        powerFactor = d.getDoubleValue("powerFactor");
        energyKwh = d.getDoubleValue("energyKwh");
        onSince = on[0] ? System.currentTimeMillis() : 0;
        resetToFactory();
    }

    /** Clears what the commands set: timers, countdowns, anti-theft, sun offsets, PIR, ... and unlocks. */
    public void resetToFactory() {
        alarms.clear();
        groupAlarms.clear();
        antiTheft.clear();
        countdowns.clear();
        sunOffsets.clear();
        Arrays.fill(push, true);
        pirMode = 0;
        panicMode = 0;
        checkTime = 4;
        groupStatus = 0;
        countTime = 0;
        direction = 0;
        preLevel1 = 0;
        preLevel2 = 0;
        locked = false;
        sensor = JSONObject.parseObject("{\"sensorMode\":0,\"sensorLux\":0,\"sensorSensitivity\":0,"
                + "\"sensorDuration\":0,\"sensorDusk\":0,\"sensorTime\":0}");
    }

    /** Switches a pin (0x0f: every pin), keeping the energy count. */
    public void setOn(int pin, boolean value) {
        for (int i = 0; i < on.length; i++) {
            if (pin == 0x0f || pin == i) {
                if (i == 0 && on[0] != value) {
                    energyKwh = energyKwh();
                    onSince = value ? System.currentTimeMillis() : 0;
                }
                on[i] = value;
            }
        }
    }

    /** Energy used so far, in kWh. */
    public double energyKwh() {
        return on[0] ? energyKwh + loadWatts * (System.currentTimeMillis() - onSince) / 3.6e9 : energyKwh;
    }

    /** The access point a device in pairing mode opens (AddDeviceActivity matches it to the MAC). */
    public String accessPointName() {
        return "REC_AP_" + mac.substring(6);
    }

    /** Key/value pairs for CloudServer.addDevice: the device as the account's device list has it. */
    public String[] cloudFields() {
        return new String[] {"macAddress", mac, "deviceType", deviceType, "type", String.valueOf(childType),
                "companyCode", companyCode, "authCode", authCode, "deviceName", name,
                "deviceName2", name2 == null ? "" : name2, "latitude", String.valueOf(latitude),
                "longtitude", String.valueOf(longitude)};
    }
}
