/*
 * Turns each result or report that the network library decodes into app state and UI callbacks.
 * Most handlers find the device in DeviceCache by MAC address and copy the result's TCP/UDP online
 * flags, lock status and payload onto it. They write it back with updateDevice and then call every
 * matching listener held by UIListenerMananger. Discovery and online-change reports also send
 * follow-up queries through NetLibApi, whose answers come back into other handlers here, so a
 * device's cached state is filled in over several steps. Timer, countdown and sun-timer results
 * also feed LatestTimerUtil, and push events are stored through PushRecordDao and may post a
 * system notification.
 */
package com.rallador.rec.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.LatestTimerUtil;
import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.EnergyParameter;
import com.rallador.rec.entity.LatestTimerInfo;
import com.rallador.rec.entity.PIRInfo;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.entity.SunTimerOffset;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.netlib.result.APInfo;
import com.rallador.rec.netlib.result.CmdAnalysisPushMsgResult;
import com.rallador.rec.netlib.result.CmdCommonResult;
import com.rallador.rec.netlib.result.CmdDeviceInfoResult;
import com.rallador.rec.netlib.result.CmdDeviceStatusResult;
import com.rallador.rec.netlib.result.CmdExceptionResult;
import com.rallador.rec.netlib.result.CmdFirmwareUpgradeResult;
import com.rallador.rec.netlib.result.CmdGetAlarmResult;
import com.rallador.rec.netlib.result.CmdGetAntiTheftResult;
import com.rallador.rec.netlib.result.CmdGetApListResult;
import com.rallador.rec.netlib.result.CmdGetCountDownResult;
import com.rallador.rec.netlib.result.CmdGetDeviceIpResult;
import com.rallador.rec.netlib.result.CmdGetFirmwareVersionResult;
import com.rallador.rec.netlib.result.CmdGetPIRModeResult;
import com.rallador.rec.netlib.result.CmdGetPIRPanicModeResult;
import com.rallador.rec.netlib.result.CmdGetPIRSensorParamResult;
import com.rallador.rec.netlib.result.CmdGetRouterResult;
import com.rallador.rec.netlib.result.CmdGetSunAlarmOffsetResult;
import com.rallador.rec.netlib.result.CmdLockDeviceResult;
import com.rallador.rec.netlib.result.CmdOnlineStatusResult;
import com.rallador.rec.netlib.result.CmdPushMsgResult;
import com.rallador.rec.netlib.result.CmdQueryCurrentEnergyResult;
import com.rallador.rec.netlib.result.CmdResetFactorySettingResult;
import com.rallador.rec.netlib.result.CmdResetToStaModeResult;
import com.rallador.rec.netlib.result.CmdSearchDeviceResult;
import com.rallador.rec.netlib.result.CmdSetAlarmResult;
import com.rallador.rec.netlib.result.CmdSetApSSIDResult;
import com.rallador.rec.netlib.result.CmdSetCountDownResult;
import com.rallador.rec.netlib.result.CmdSetPIRModeResult;
import com.rallador.rec.netlib.result.CmdSetPIRPanicModeResult;
import com.rallador.rec.netlib.result.CmdSetPIRSensorParamResult;
import com.rallador.rec.netlib.result.CmdSetPushFlagResult;
import com.rallador.rec.netlib.result.CmdSetSunAlarmOffsetResult;
import com.rallador.rec.netlib.result.DeviceAlarmInfo;
import com.rallador.rec.netlib.result.DeviceAntiTheftInfo;
import com.rallador.rec.netlib.result.DeviceCountDownInfo;
import com.rallador.rec.netlib.result.PushStatus;
import com.rallador.rec.netlib.result.SunTimerInfo;
import com.rallador.rec.receiver.NotificationReceiver;
import com.rallador.rec.ui.listener.APConfigListener;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.rec.ui.listener.CountDownDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.rec.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.rec.ui.listener.DeviceResetFactorySettingListener;
import com.rallador.rec.ui.listener.EnergyChangeUIListener;
import com.rallador.rec.ui.listener.FindDeviceListener;
import com.rallador.rec.ui.listener.PIRDataChangeUIListener;
import com.rallador.rec.ui.listener.PushFlagListener;
import com.rallador.rec.ui.listener.PushRecordChangeUIListener;
import com.rallador.rec.ui.listener.RouterDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***********************************************************
 * Descriptions:此类主要是进行结果回调的处理，为了使基本的数据逻辑层与ui分离
 **********************************************************/

public class NetLibResultHandler {

    /**
     * Single shared instance, created on the first getInstance call and reused by every later
     * caller.
     */
    private static NetLibResultHandler instance;

    /**
     * Request code for the notification PendingIntent. It starts at zero and is incremented after
     * each use in handleCmdAnalysisPushMsgCallback, so each notification gets its own
     * PendingIntent.
     */
    private int requestCode = 0x000000;
    // 操作设备数据的dao
    private DeviceDao deviceDao;
    // 根据设备名称获取设备图片的dao
    private DeviceImageDao imageDao;
    // 操作推送数据的dao
    private PushRecordDao pushRecordDao;
    /**
     * Preference wrapper whose push flag decides whether handleCmdAnalysisPushMsgCallback does any
     * work.
     */
    private PreferenceUtil ps;

    /**
     * The DAOs and preferences are built once here. The preferences need the application context,
     * so MApplication must already be running before the first getInstance call.
     */
    private NetLibResultHandler() {
        deviceDao = new DeviceDao();
        imageDao = new DeviceImageDao();
        pushRecordDao = new PushRecordDao();
        ps = new PreferenceUtil(MApplication.getInstance().getApplicationContext());
    }

    /**
     * Returns the shared handler and builds it on the first call, so the constructor's DAOs exist
     * before any handler runs.
     */
    public static NetLibResultHandler getInstance() {
        if (instance == null) {
            instance = new NetLibResultHandler();
        }
        return instance;
    }

    // 处理扫描到设备的消息
    public void handleSearchDevice(CmdSearchDeviceResult result) {
        // A result with no device type or no MAC address is dropped before anything else, and no
        // find listener hears about it.
        if (result == null || StringUtil.isEmpty(result.getDeviceType()) || StringUtil.isEmpty(result.getMacAddr())) {
            return;
        }

        // A timed-out search carries no device to store, so for it only the find listeners at the
        // end run.
        if (!result.isTimeout()) {
            // A fresh Device is built from the search result with all names and image names blank;
            // handleQueryDeviceInfo fills the names later, when the device-info answer arrives.
            // Longitude and latitude are copied from the cache's current values.
            Device device = new Device();
            device.setChildType(result.getChildType());
            device.setDeviceType(result.getDeviceType());
            device.setMacAddr(result.getMacAddr());
            device.setCompanyCode(result.getCompanyCode());
            device.setAuthCode(result.getAuthCode());
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            device.setDeviceName("");
            device.setDeviceName2("");
            device.setImageName("");
            device.setImageName2("");
            device.setGlobalName("");
            device.setLongtitude(DeviceCache.getInstance().getLongitude());
            device.setLatitude(DeviceCache.getInstance().getLatitude());

            // The cache is asked whether this MAC is already known, so the device is added either
            // as new or as an existing device; what each add does beyond that is up to
            // DeviceCache.
            Device cacheDevice = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (null == cacheDevice) {
                DeviceCache.getInstance().addNewDevice(device);
            } else {
                DeviceCache.getInstance().addExistDevice(device);
            }
            // Lock and device-info requests go out first. The status, alarm, sun-alarm, sun-offset
            // and countdown queries that follow are answered later by handleQueryDeviceStatus,
            // handleQueryAlarm, handleQuerySunAlarm, handleQuerySunAlarmOffset and
            // handleQueryCountDown.
            NetLibApi.getInstance().lockDevice(device);
            NetLibApi.getInstance().getDeviceInfo(device);

            // Types D2, DB, DD and A2 are queried on pin 0 and pin 1; every other type only on pin
            // 0. On each pin queryAlarm is sent before querySunAlarm. This order matters because
            // handleQueryAlarm replaces the whole alarm list, while handleQuerySunAlarm inserts
            // into the list it finds.
            if ("D2".equals(device.getDeviceType()) || "DB".equals(device.getDeviceType())
                    || "DD".equals(device.getDeviceType()) || "A2".equals(device.getDeviceType())) {
                NetLibApi.getInstance().getDeviceStatus(device, 0);
                NetLibApi.getInstance().getDeviceStatus(device, 1);
                NetLibApi.getInstance().queryAlarm(device, 0);
                NetLibApi.getInstance().querySunAlarm(device, 0);
                NetLibApi.getInstance().querySunAlarmOffset(device, 0);
                NetLibApi.getInstance().queryCountDown(device, 0);
                NetLibApi.getInstance().queryAlarm(device, 1);
                NetLibApi.getInstance().querySunAlarm(device, 1);
                NetLibApi.getInstance().querySunAlarmOffset(device, 1);
                NetLibApi.getInstance().queryCountDown(device, 1);
            } else {
                NetLibApi.getInstance().getDeviceStatus(device, 0);
                NetLibApi.getInstance().queryAlarm(device, 0);
                NetLibApi.getInstance().querySunAlarm(device, 0);
                NetLibApi.getInstance().querySunAlarmOffset(device, 0);
                NetLibApi.getInstance().queryCountDown(device, 0);
            }
        }
        // Find listeners are called for found and for timed-out searches alike, each receiving the
        // timeout flag together with the MAC from the result.
        List<FindDeviceListener> list = UIListenerMananger.getInstance().getFindListeners();
        for (FindDeviceListener listener : list) {
            listener.onFindDevice(result.isTimeout(), result.getMacAddr());
        }
    }

    // 处理锁定设备结果
    public void handleLockDeviceResult(CmdLockDeviceResult result) {
        // Lock results only refresh the connectivity and lock status of a cached device; an
        // unknown MAC is ignored and no listener is called.
        if (result == null) {
            return;
        }

        Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            DeviceCache.getInstance().updateDevice(device);
        }
    }

    // 处理控制设备结果
    public void handleControlDevice(CmdDeviceStatusResult result) {
        // A control reply carries the same status payload as a query, so it goes through the same
        // parsing and the same listener calls.
        handleQueryDeviceStatus(result);
    }

    // 处理开关状态查询结果
    public void handleQueryDeviceStatus(CmdDeviceStatusResult result) {
        if (result == null) {
            return;
        }

        // An unknown MAC skips the cache update, but the device-data listeners below are still
        // told the MAC and API id.
        Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            // pinIndex chooses the channel that the decoded on/off state belongs to; 0x0f stands
            // for both channels at once.
            int pinIndex = result.getPinIndex();
            // Starts as closed, so branches that never set it write closed for the pin. These are
            // D5, and plain types reporting a level other than 0x00 or 0xff.
            boolean openState = false;
            // For D8 and A3 the bright level packs the switch state in bit 7 and the brightness in
            // bits 0 to 6. Example: level 0xC8 (200) gives 200 & 0x80 = 128, which is open, and
            // 200 & 0x7f = 72 as the dimmer progress. freLevel and resLevel are stored as the
            // dimmer minimum and maximum.
            if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
                int status = result.getBrightLevel();
                openState = (status & 0x80) != 0;
                int brightValue = status & 0x7f;
                device.setDimmerProgress(brightValue);
                device.setDimmerMinValue(result.getFreLevel());
                device.setDimmerMaxValue(result.getResLevel());
                // The two custom percentages are copied only for child type 0x01, and only when
                // the reply's API id is not 0x09.
                if (result.getApiID() != 0x09 && device.childType == 0x01) {
                    device.setDimmerCustomPercent1(result.getPreLevel1());
                    device.setDimmerCustomPercent2(result.getPreLevel2());
                }
            } else if ("D5".equals(device.getDeviceType())) {
                // For D5, freLevel chooses which setting brightLevel carries: 0x03 stores it as
                // the reverse count time and 0x04 as the reverse direction. Any other freLevel
                // changes neither.
                int brightValue = result.getBrightLevel();
                int freValue = result.getFreLevel();
                if (freValue == 0x03) {
                    device.setReverseCountTime(brightValue);
                }
                if (freValue == 0x04) {
                    device.setReverseDirection(brightValue);
                }
            } else if ("D4".equals(device.getDeviceType())) {
                // For D4, a resLevel of 0xff means the reply carries bulb data packed like the
                // dimmer: bit 7 is the state, the low seven bits the brightness, and freLevel the
                // bulb temp level. Any other resLevel keeps the cached channel-0 state and stores
                // brightLevel as the spot light mode.
                int resValue = result.getResLevel();
                int brightValue = result.getBrightLevel();
                if (resValue == 0xff) {
                    int status = brightValue;
                    openState = (status & 0x80) != 0;
                    int brightValue2 = status & 0x7f;
                    device.setBulbBrightness(brightValue2);
                    device.setBulbTempLevel(result.getFreLevel());
                } else {
                    openState = device.getOpenState()[0];
                    device.setSpotLightMode(brightValue);
                }
            } else if ("D9".equals(device.getDeviceType())) {
                // D9 uses the same packing; for example 0x85 gives open with brightness 5.
                int status = result.getBrightLevel();
                openState = (status & 0x80) != 0;
                int brightValue = status & 0x7f;
                device.setBulbBrightness(brightValue);
                device.setBulbTempLevel(result.getFreLevel());
            } else {
                // All remaining types report plain switching: 0x00 is closed and 0xff is open.
                if (result.getBrightLevel() == 0x00) {
                    openState = false;
                } else if (result.getBrightLevel() == 0xff) {
                    openState = true;
                }
            }
            // A pin of 0x0f writes the state to both channels and clears both wait flags. Any
            // other index is written only when it fits both arrays, so an out-of-range pin changes
            // only the online and lock fields.
            if (pinIndex == 0x0f) {
                device.getOpenState()[0] = openState;
                device.getOpenState()[1] = openState;
                device.getIsWaitForSwitch()[0] = false;
                device.getIsWaitForSwitch()[1] = false;
            } else if (pinIndex >= 0 && pinIndex < device.getOpenState().length
                    && pinIndex < device.getIsWaitForSwitch().length) {
                device.getOpenState()[pinIndex] = openState;
                device.getIsWaitForSwitch()[pinIndex] = false;
            }
            DeviceCache.getInstance().updateDevice(device);
        }
        List<DeviceDataChangeUIListener> listeners = UIListenerMananger.getInstance().getDeviceDataChangeListeners();
        for (DeviceDataChangeUIListener listener : listeners) {
            listener.notifyDeviceData(result.getMacAddr(), result.getApiID());
        }
    }

    // 处理设备状态变化上报
    public void handleDeviceStatusReport(CmdDeviceStatusResult result) {
        handleQueryDeviceStatus(result);
    }

    // 处理设备ip查询结果
    public void handleQueryDeviceIp(CmdGetDeviceIpResult result) {
        if (result == null) {
            return;
        }
        Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            // The raw IP is formatted by AppUtil and saved to the database through a new DeviceDao
            // before the cache is updated, so of the fields set here only the IP is persisted.
            device.setIp(AppUtil.formatIp(result.getIpAddr()));
            new DeviceDao().updateDeviceIp(device);
            DeviceCache.getInstance().updateDevice(device);
        }
        List<DeviceDataChangeUIListener> listeners = UIListenerMananger.getInstance().getDeviceDataChangeListeners();
        for (DeviceDataChangeUIListener listener : listeners) {
            listener.notifyDeviceData(result.getMacAddr(), result.getApiID());
        }
    }

    // 处理上下线结果上报
    public void handleOnlineChangeReport(CmdOnlineStatusResult result) {
        if (result == null) {
            return;
        }
        // An online-change report for an uncached MAC triggers no follow-up queries, but listeners
        // below still hear about it.
        Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            DeviceCache.getInstance().updateDevice(device);
            // Only a UDP-online device gets an IP query; its answer arrives in
            // handleQueryDeviceIp.
            if (device.isUdpOnline()) {
                NetLibApi.getInstance().queryDeviceIp(device);
            }

            // Each online change re-reads the device's state. Two-channel types query status,
            // alarms, countdowns and sun alarms on both pins; unlike handleSearchDevice, the sun
            // alarm offsets are not queried again here.
            if ("D2".equals(device.getDeviceType()) || "DB".equals(device.getDeviceType())
                    || "DD".equals(device.getDeviceType()) || "A2".equals(device.getDeviceType())) {
                NetLibApi.getInstance().getDeviceStatus(device, 0);
                NetLibApi.getInstance().getDeviceStatus(device, 1);
                NetLibApi.getInstance().queryAlarm(device, 0);
                NetLibApi.getInstance().queryAlarm(device, 1);
                NetLibApi.getInstance().queryCountDown(device, 0);
                NetLibApi.getInstance().queryCountDown(device, 1);
                NetLibApi.getInstance().querySunAlarm(device, 0);
                NetLibApi.getInstance().querySunAlarm(device, 1);
            } else if ("CE".equals(device.getDeviceType()) && device.getChildType() == 0x01) {
                // CE with child type 0x01 asks for status on both pins, but for alarms only on pin
                // 0.
                NetLibApi.getInstance().getDeviceStatus(device, 0);
                NetLibApi.getInstance().getDeviceStatus(device, 1);
                NetLibApi.getInstance().queryAlarm(device, 0);
            } else {
                // All other types query the pin-0 sun alarm. D4 then reads its PIR mode, panic
                // mode and sensor parameters, which the handleGetPIR methods answer. The rest
                // query pin-0 status, alarms and countdown.
                NetLibApi.getInstance().querySunAlarm(device, 0);
                if ("D4".equals(device.getDeviceType())) {
                    NetLibApi.getInstance().getPIRMode(device);
                    NetLibApi.getInstance().getPIRPanicMode(device);
                    NetLibApi.getInstance().getPIRSensorParam(device);
                } else {
                    NetLibApi.getInstance().getDeviceStatus(device, 0);
                    NetLibApi.getInstance().queryAlarm(device, 0);
                    NetLibApi.getInstance().queryCountDown(device, 0);
                }
            }
        }
        // Device-data listeners are called with the MAC and API id whether or not the device was
        // cached.
        List<DeviceDataChangeUIListener> listeners = UIListenerMananger.getInstance().getDeviceDataChangeListeners();
        for (DeviceDataChangeUIListener listener : listeners) {
            listener.notifyDeviceData(result.getMacAddr(), result.getApiID());
        }
    }

    // 处理设备信息查询结果
    public void handleQueryDeviceInfo(CmdDeviceInfoResult result) {
        if (result == null)
            return;
        Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            // The software version from the info reply is cached here;
            // handleGetFirmwareVersionResult does not touch this field.
            device.setCurrentVersion(result.getSwVersion());
            List<PushStatus> pushList = result.getPushFlag();
            // Each reported push flag is written into the device's push array at its pin index,
            // with status 1 meaning on. An entry whose pin falls outside the array is skipped, and
            // pins missing from the report keep their old value.
            if (pushList != null && pushList.size() > 0) {
                boolean[] pushOpenStates = device.getPushOpenState();
                for (int i = 0; i < pushList.size(); i++) {
                    int pushPin = pushList.get(i).getPinIndex();
                    if (pushPin >= 0 && pushPin < pushOpenStates.length) {
                        pushOpenStates[pushPin] = pushList.get(i).getPushStatus() == 1;
                    }
                }
                device.setPushOpenState(pushOpenStates);
            }

            String deviceName = result.getDeviceName();

            // The reported name is taken, and saved to the database, only while the device has no
            // name yet, so later info replies never overwrite a name that is already set. Example:
            // a reported "Lamp" gives the names "Lamp" and "Lamp2".
            if (StringUtil.isEmpty(device.deviceName)) {
                device.setDeviceName(deviceName);
                device.setDeviceName2(deviceName + "2");
                new DeviceDao().updateDevice(device);
            }
            // The cache is updated on every info reply, even when the name was left alone and
            // nothing was saved to the database.
            DeviceCache.getInstance().updateDevice(device);
        }
        List<DeviceDataChangeUIListener> listeners = UIListenerMananger.getInstance().getDeviceDataChangeListeners();
        for (DeviceDataChangeUIListener listener : listeners) {
            listener.notifyDeviceData(result.getMacAddr(), result.getApiID());
        }
    }

    // 处理查询定时器结果
    public void handleQueryAlarm(CmdGetAlarmResult result) {
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                // A new list replaces the device's alarm list wholesale. Any sun timer that
                // handleQuerySunAlarm inserted earlier is therefore dropped until the sun alarm is
                // queried again.
                List<Timer> tList = new ArrayList<>();
                int pinIndex = result.getPinIndex();
                List<DeviceAlarmInfo> alarmList = result.getData();
                // LatestTimerUtil entries of type 0 for this MAC and pin are cleared before
                // rebuilding. Afterwards it holds only this reply's alarms, plus sun timers that
                // handleQuerySunAlarm adds later. Type 0 is used for alarm and sun timers and type
                // 1 for countdowns.
                LatestTimerUtil.getInstance().clearTimerList(result.getMacAddr(), pinIndex,
                        0);
                if (alarmList != null && alarmList.size() > 0) {
                    for (DeviceAlarmInfo alarmResult : alarmList) {
                        if (alarmResult != null) {
                            Timer t = new Timer();
                            t.setIndex(alarmResult.getIndex());
                            t.setPinIndex(pinIndex);
                            t.setRepeat(alarmResult.getRepeat());
                            t.setbActivated(alarmResult.getbActivated());
                            t.setStartHour(alarmResult.getStartHour());
                            t.setStartMinute(alarmResult.getStartMinute());
                            t.setStopHour(alarmResult.getStopHour());
                            t.setStopMinute(alarmResult.getStopMinute());
                            // Start and stop hold times are kept only for D5 devices; for other
                            // types they stay at the Timer defaults.
                            if ("D5".equals(device.deviceType)) {
                                t.setStartHoldTime(alarmResult.getStartHoldTime());
                                t.setStopHoldTime(alarmResult.getStopHoldTime());
                            }
                            tList.add(t);

                            // Each alarm adds up to two LatestTimerUtil entries, one for its start
                            // time and one for its stop time; a time whose hour or minute is 255
                            // is not added. For D5 with reverse direction 1 the states flip: start
                            // registers 0 and stop registers 255.
                            if ("D5".equals(device.deviceType)) {
                                if (t.getStartHour() != 255 && t.getStartMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    if (device.getReverseDirection() == 1) {
                                        timer.setOpenState(0);
                                    } else {
                                        timer.setOpenState(255);
                                    }
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(alarmResult.getStartHour());
                                    timer.setMinute(alarmResult.getStartMinute());
                                    timer.setActivated(alarmResult.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }

                                if (t.getStopHour() != 255 && t.getStopMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    if (device.getReverseDirection() == 1) {
                                        timer.setOpenState(255);
                                    } else {
                                        timer.setOpenState(0);
                                    }
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(alarmResult.getStopHour());
                                    timer.setMinute(alarmResult.getStopMinute());
                                    timer.setActivated(alarmResult.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }
                            } else {
                                // For non-D5 devices, start always registers 255 and stop 0.
                                // Example: an alarm from 18:30 to 23:00 adds an entry at 18:30
                                // with state 255 and one at 23:00 with state 0.
                                if (t.getStartHour() != 255 && t.getStartMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    timer.setOpenState(255);
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(alarmResult.getStartHour());
                                    timer.setMinute(alarmResult.getStartMinute());
                                    timer.setActivated(alarmResult.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }

                                if (t.getStopHour() != 255 && t.getStopMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    timer.setOpenState(0);
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(alarmResult.getStopHour());
                                    timer.setMinute(alarmResult.getStopMinute());
                                    timer.setActivated(alarmResult.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }
                            }
                        }
                    }
                }
                // Sorted through sortList by start time, then stop time, before being stored on
                // the device.
                sortList(tList);
                device.setAlarmList(tList);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        // Alarm listeners are told the MAC whether or not the device was in the cache.
        List<AlarmDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAlarmListeners();
        for (AlarmDataChangeUIListener listener : listeners) {
            listener.queryAlarm(result.getMacAddr());
        }
    }

    // 处理设置定时器返回结果
    public void handleSetAlarm(CmdSetAlarmResult result) {
        if (result != null) {
            // Set replies carry no timer data, so only connectivity and lock are refreshed and the
            // alarm list changes only on the next queryAlarm answer. Listeners receive the result
            // code.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<AlarmDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAlarmListeners();
        for (AlarmDataChangeUIListener listener : listeners) {
            listener.setAlarm(result.getMacAddr(), result.getResult());
        }
    }

    // 处理查询防盗结果
    public void handleQueryAntiTheft(CmdGetAntiTheftResult result) {
        if (result != null) {
            // Anti-theft entries are built like alarms but are not added to LatestTimerUtil. The
            // sorted list replaces the device's anti-theft list, and an empty or missing reply
            // leaves that list empty.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                List<Timer> tList = new ArrayList<>();
                int pinIndex = result.getPinIndex();
                List<DeviceAntiTheftInfo> alarmList = result.getData();
                if (alarmList != null && alarmList.size() > 0) {
                    for (DeviceAntiTheftInfo alarmResult : alarmList) {
                        if (alarmResult != null) {
                            Timer t = new Timer();
                            t.setIndex(alarmResult.getIndex());
                            t.setPinIndex(pinIndex);
                            t.setRepeat(alarmResult.getRepeat());
                            t.setbActivated(alarmResult.getbActivated());
                            t.setStartHour(alarmResult.getStartHour());
                            t.setStartMinute(alarmResult.getStartMinute());
                            t.setStopHour(alarmResult.getStopHour());
                            t.setStopMinute(alarmResult.getStopMinute());
                            tList.add(t);
                        }
                    }
                }
                sortList(tList);
                device.setAntiTheftList(tList);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<AntiTheftDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAntiTheftListeners();
        for (AntiTheftDataChangeUIListener listener : listeners) {
            listener.queryAntiTheft(result.getMacAddr());
        }
    }

    // 处理设置防盗返回结果
    public void handleSetAntiTheft(CmdCommonResult result) {
        if (result != null) {
            // Like the alarm setter, this only refreshes connectivity and lock and passes the
            // result code on to anti-theft listeners; the anti-theft list itself is unchanged.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<AntiTheftDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAntiTheftListeners();
        for (AntiTheftDataChangeUIListener listener : listeners) {
            listener.setAntiTheft(result.getMacAddr(), result.getResult());
        }
    }

    // 处理查询定时关灯返回结果
    public void handleQueryCountDown(CmdGetCountDownResult result) {
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                List<CountDown> timerInfoList = new ArrayList<>();
                int pinIndex = result.getPinIndex();
                List<DeviceCountDownInfo> countDownLists = result.getData();
                // Only type-1 countdown entries for this MAC and pin are cleared, so the alarm and
                // sun entries from the other handlers stay in LatestTimerUtil.
                LatestTimerUtil.getInstance().clearTimerList(result.getMacAddr(), pinIndex,
                        1);
                if (countDownLists != null && countDownLists.size() > 0) {
                    for (DeviceCountDownInfo countDownInfo : countDownLists) {
                        if (countDownInfo != null) {
                            CountDown countDown = new CountDown();
                            // The index is narrowed to a byte, so an index above 127 is stored as
                            // a negative number.
                            countDown.setNum((byte) countDownInfo.getIndex());
                            countDown.setRepeat(countDownInfo.getRepeat());
                            countDown.setActivated(countDownInfo.getbActivated());
                            countDown.setStopTime(countDownInfo.getCountdownTime());
                            // For D5, brightLevel carries the hold time and freLevel the open
                            // state; other types use brightLevel as the open state.
                            if ("D5".equals(device.getDeviceType())) {
                                countDown.setHoldTime(countDownInfo.getBrightLevel());
                                countDown.setOpenState(countDownInfo.getFreLevel());
                            } else {
                                countDown.setOpenState(countDownInfo.getBrightLevel());
                            }
                            countDown.setPinIndex(pinIndex);
                            timerInfoList.add(countDown);

                            // The countdown's end time is worked out from the current clock.
                            // totalMinute is the current minute times 60 plus the countdown time,
                            // and it is passed to DateTimeUtil.calculateCountDownOffset; element 0
                            // of the answer is added to the current hour and element 1 replaces
                            // the minute. Example: at 14:05 with a countdown time of 600,
                            // totalMinute is 5 × 60 + 600 = 900.
                            Calendar calendar = Calendar.getInstance();
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            int totalMinute = minute * 60
                                    + countDownInfo.getCountdownTime();
                            long[] time = DateTimeUtil.calculateCountDownOffset(totalMinute);
                            hour = hour + (int) time[0];
                            minute = (int) time[1];
                            // An entry whose computed hour is 24 or more is not added to
                            // LatestTimerUtil, though it still stays in the device's countdown
                            // list.
                            if (hour < 24) {
                                if ("D5".equals(device.deviceType)) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(countDownInfo.getIndex());
                                    timer.setType(1);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    // For D5, freLevel 1 opens and 2 closes, swapped with
                                    // reverse direction 1 (as CountDownAdapter shows it). Open
                                    // registers 255, close 0.
                                    int openFre = device.getReverseDirection() == 1 ? 2 : 1;
                                    timer.setOpenState(countDownInfo.getFreLevel() == openFre ? 255 : 0);
                                    timer.setHour(hour);
                                    timer.setMinute(minute);
                                    timer.setRepeat(countDownInfo.getRepeat());
                                    timer.setActivated(countDownInfo.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                } else {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(countDownInfo.getIndex());
                                    timer.setType(1);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    // Non-D5 devices register the raw bright level as the open
                                    // state, unlike D5, which maps it to 255 or 0.
                                    timer.setOpenState(countDownInfo.getBrightLevel());
                                    timer.setHour(hour);
                                    timer.setMinute(minute);
                                    timer.setRepeat(countDownInfo.getRepeat());
                                    timer.setActivated(countDownInfo.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }
                            }
                        }
                    }
                }
                // The rebuilt list replaces the device's countdown list even when the reply had no
                // entries.
                device.setCountDownList(timerInfoList);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<CountDownDataChangeUIListener> listeners = UIListenerMananger.getInstance().getCountDownListeners();
        for (CountDownDataChangeUIListener listener : listeners) {
            listener.queryCountDown(result.getMacAddr());
        }
    }

    // 处理设置定时关灯返回结果
    public void handleSetCountDownResult(CmdSetCountDownResult result) {
        if (result != null) {
            // Unlike the alarm and anti-theft setters, this one calls its listeners only inside
            // the null check; the countdown list itself is left as it was.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                DeviceCache.getInstance().updateDevice(device);
            }
            List<CountDownDataChangeUIListener> listeners = UIListenerMananger.getInstance().getCountDownListeners();
            for (CountDownDataChangeUIListener listener : listeners) {
                listener.setCountDown(result.getMacAddr(), result.getResult());
            }
        }
    }

    // 处理设置开关机推送返回结果
    public void handleSetPushFlag(CmdSetPushFlagResult result) {
        if (result != null) {
            // The reported push status is written at the pin, with 1 meaning on and anything else
            // off. A pin outside the array leaves the flags unchanged, but the device is still
            // written back and the listeners are still called.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                boolean[] pushOpenStates = device.getPushOpenState();
                int pushPin = result.getPinIndex();
                if (pushPin >= 0 && pushPin < pushOpenStates.length) {
                    pushOpenStates[pushPin] = result.getPushStatus() == 1;
                }
                device.setPushOpenState(pushOpenStates);
                DeviceCache.getInstance().updateDevice(device);
            }
            List<PushFlagListener> listeners = UIListenerMananger.getInstance().getPushListeners();
            for (PushFlagListener listener : listeners) {
                listener.setPush(result.getMacAddr());
            }
        }
    }

    /**
     * Refreshes connectivity and lock for a cached device and reports the MAC and result code to
     * the reset listeners; the rest of the cached device data is left as it is.
     */
    public void handleResetFactorySettingResult(CmdResetFactorySettingResult result) {
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                DeviceCache.getInstance().updateDevice(device);
            }

            List<DeviceResetFactorySettingListener> listeners = UIListenerMananger.getInstance()
                    .getResetFactoryListeners();
            for (DeviceResetFactorySettingListener listener : listeners) {
                listener.onResetFactorySetting(result.getMacAddr(), result.getResult());
            }
        }
    }

    /**
     * Passes the reported version and URL straight to listeners, without storing either on the
     * cached device.
     */
    public void handleGetFirmwareVersionResult(CmdGetFirmwareVersionResult result) {
        if (result != null) {
            String macAddr = result.getMacAddr();
            String swVersion = result.getSwVersion();
            String swUrl = result.getSwUrl();

            List<DeviceGetFirmwareVersionUIListener> listeners = UIListenerMananger.getInstance()
                    .getFirmwareVersionListeners();
            for (DeviceGetFirmwareVersionUIListener listener : listeners) {
                listener.onGetFirmwareVersion(macAddr, swVersion, swUrl);
            }
        }
    }

    /**
     * 设备进行固件升级，通过回调返回结果
     */
    public void handleFirmwareUpgradeResult(CmdFirmwareUpgradeResult result) {
        if (result != null) {
            // Result 0x00 reports success with the progress value. Result 0xff with progress 0xff
            // reports failure, and 0xff with any other progress reports the upgrade as still
            // running. Any other result code reaches no listener.
            List<DeviceFirmwareUpgradeUIListener> list = UIListenerMananger.getInstance().getFirmwareUpgradeListeners();
            for (DeviceFirmwareUpgradeUIListener listener : list) {

                if (result.getResult() == 0x00) {
                    listener.firmwareUpgradeSuccess(result.getMacAddr(), result.getProcess());
                } else if (result.getResult() == 0xff) {
                    if (result.getProcess() == 0xff) {
                        listener.firmwareUpgradeFailed(result.getMacAddr());
                    } else {
                        listener.firmwareUpgrading(result.getMacAddr());
                    }
                }
            }
        }
    }

    // 处理设备异常结果
    public void handleExceptionResult(CmdExceptionResult result) {
        // Only exception id 0 is handled: it sends the port-bind broadcast through the
        // application, and every other id is ignored.
        if (result != null && result.getExceptionId() == 0) {
            Intent intent = new Intent("com.rallador.rec.sdk.demo.ui.receiver.action.PORT_BIND");
            MApplication.getInstance().sendBroadcast(intent);
        }
    }

    // 处理查询能量返回结果
    public void handleCmdQueryEnergyResult(CmdQueryCurrentEnergyResult result) {
        if (result != null) {
            // A fresh EnergyParameter replaces the previous reading each time. The six values are
            // copied as given, with no unit conversion here, and listeners are told the MAC even
            // when the device is not cached.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                EnergyParameter energy = new EnergyParameter();
                energy.setCurrent(result.getCurrent());
                energy.setEnergy(result.getEnergy());
                energy.setFrequent(result.getFrequent());
                energy.setPF(result.getPF());
                energy.setPower(result.getPower());
                energy.setVoltage(result.getVoltage());

                device.setEnergy(energy);
                DeviceCache.getInstance().updateDevice(device);
            }

            List<EnergyChangeUIListener> listeners = UIListenerMananger.getInstance().getEnergyChangeListeners();
            for (EnergyChangeUIListener listener : listeners) {
                listener.energyChange(result.getMacAddr());
            }
        }
    }

    // 处理设备主动上报推送
    public void handleCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result) {
        // 推送开关打开时才处理
        if (ps.getPushFlag()) {
            // With the push preference off nothing happens at all, not even the record or listener
            // update; an empty MAC also stops here.
            String deviceId = result.getMacAddr();
            if (StringUtil.isEmpty(deviceId)) {
                return;
            }
            int msgType = result.getEventType();
            int msgParam = result.getEventData1();
            // parseEventType maps the event type and first data value to a PushRecord event
            // constant, and gives 0 for unknown pairs.
            int cmd = parseEventType(msgType, msgParam);
            // The event flag is the channel position; it picks the device name below and is part
            // of the record's key.
            int position = result.getEventFlag();

            NotificationManager notificationManager = (NotificationManager) MApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // Every push uses this same notification id, so each new notification replaces the one
            // already shown instead of stacking. The id is also stored on the record.
            int notifyId = 122133123;

            if (!StringUtil.isEmpty(deviceId)) {
                // The device is read from the database, not the cache, so a device that was never
                // saved gets neither a record nor a notification.
                Device device = deviceDao.getByMac(deviceId);
                if (device != null) {
                    long eventTime = result.getEventTime();
                    PushRecord cacheRecord = new PushRecord();
                    cacheRecord.setMac(deviceId);
                    cacheRecord.setCmd(cmd);
                    cacheRecord.setPushTime(eventTime);
                    cacheRecord.setPushId(notifyId);
                    cacheRecord.setPosition(position);

                    // 查询出数据库里是否含有这个键值对应的数据，如果有更新，没有则添加
                    PushRecord record = pushRecordDao.getPushRecord(deviceId, position, eventTime);
                    // Records are keyed by MAC, position and event time. A repeat of the same
                    // event updates the command and push id of the stored row instead of adding a
                    // second one.
                    if (null == record) {
                        pushRecordDao.addPushRecord(cacheRecord);
                    } else {
                        record.setCmd(cmd);
                        record.setPushId(notifyId);
                        pushRecordDao.updatePushRecord(record, true);
                    }
                    Intent intent = null;
                    // From API 26 the intent names NotificationReceiver explicitly; older versions
                    // use an action-string broadcast. Both carry the MAC and position as extras.
                    if (Build.VERSION.SDK_INT >= 26) {
                        intent = new Intent(MApplication.getInstance().getApplicationContext(),
                                NotificationReceiver.class);
                    } else {
                        intent = new Intent("com.qq.xg.receiver.action.PUSH");
                    }
                    intent.putExtra("mac", deviceId);
                    intent.putExtra("index", position);
                    // requestCode++ gives each PendingIntent its own request code, so
                    // FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notification's
                    // intent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            MApplication.getInstance().getApplicationContext(), requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // 判断是哪一路上报的
                    String name = "";
                    // Position 0 uses the first device name; any other position uses the second
                    // name.
                    if (position == 0x00) {
                        name = device.getDeviceName();
                    } else {
                        name = device.getDeviceName2();
                    }
                    // API 26 and later require a notification channel. It is created on every
                    // push, with high importance, red lights and vibration, before the
                    // notification is built on it.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // 针对 8.0 及以上设置通知渠道
                        String channelID = "1";
                        String channelName = "lumitek";
                        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notification = new Notification.Builder(MApplication.getInstance())
                                .setChannelId(channelID)
                                .setContentTitle(MApplication.getInstance().getResources().getString(R.string.app_name))
                                .setContentText(
                                        name + ":" + MApplication.getInstance().getNotifyContent(cacheRecord.getCmd()))
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.small_icon)
                                .setColor(Color.alpha(0))
                                .setLargeIcon(BitmapFactory.decodeResource(MApplication.getInstance().getResources(),
                                        R.drawable.icon))
                                .setContentIntent(pendingIntent)
                                .build();
                    } else {
                        // Older versions build the notification through NotificationCompat with
                        // the same title, text, icons and content intent, but without a channel.
                        notification = new NotificationCompat.Builder(MApplication.getInstance())
                                .setContentTitle(MApplication.getInstance().getResources().getString(R.string.app_name))
                                .setContentText(
                                        name + ":" + MApplication.getInstance().getNotifyContent(cacheRecord.getCmd()))
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_LIGHTS)
                                .setSmallIcon(R.drawable.small_icon)
                                .setColor(Color.alpha(0))
                                .setLargeIcon(BitmapFactory.decodeResource(MApplication.getInstance().getResources(),
                                        R.drawable.icon))
                                .setContentIntent(pendingIntent).build();
                    }
                    // If the notification service cannot be obtained, the notification is built
                    // but never shown.
                    if (notificationManager != null) {
                        notificationManager.notify(notifyId, notification);
                    }
                }
            }

            // Push-record listeners get the MAC and position even when the device was not found in
            // the database.
            List<PushRecordChangeUIListener> listeners = UIListenerMananger.getInstance().getPushRecordListeners();
            for (PushRecordChangeUIListener listener : listeners) {
                listener.notifyPushRecord(deviceId, position);
            }
        }
    }

    /**
     * 设备端的主动上报不判断推送是否打开，直接保存到本地数据库，不在通知栏显示
     */
    public void handleCmdPushMsgReport(CmdPushMsgResult result) {
        String deviceId = result.getMacAddr();
        if (StringUtil.isEmpty(deviceId)) {
            return;
        }
        int msgType = result.getEventType();
        int msgParam = result.getEventData1();
        // Uses the same type-to-event mapping as the notifying handler, so stored commands match
        // in both paths.
        int cmd = parseEventType(msgType, msgParam);
        int position = result.getEventFlag();
        result.getEventData2();

        // A device missing from the database is ignored entirely, and push-record listeners are
        // not called for it.
        Device device = deviceDao.getByMac(deviceId);
        if (device == null) {
            return;
        }
        long eventTime = result.getEventTime();
        PushRecord cacheRecord = new PushRecord();
        cacheRecord.setMac(deviceId);
        cacheRecord.setCmd(cmd);
        cacheRecord.setPushTime(eventTime);
        // A push id of -1 sets these records apart from those written with the fixed notification
        // id in handleCmdAnalysisPushMsgCallback.
        cacheRecord.setPushId(-1);
        cacheRecord.setPosition(position);

        // 数据库里没有这个键值对应的数据时才添加
        PushRecord record = pushRecordDao.getPushRecord(deviceId, position, eventTime);
        // An existing record with the same MAC, position and event time is left as it is, so a
        // report never overwrites a record that a notification already wrote.
        if (null == record) {
            pushRecordDao.addPushRecord(cacheRecord);
        }

        List<PushRecordChangeUIListener> listeners = UIListenerMananger.getInstance().getPushRecordListeners();
        for (PushRecordChangeUIListener listener : listeners) {
            listener.notifyPushRecord(deviceId, position);
        }
    }

    /**
     * 获取指定的AP列表返回结果Callback
     */
    public void handleGetApListResult(CmdGetApListResult result) {
        if (result != null) {
            List<APConfigListener> apConfigListeners = UIListenerMananger.getInstance().getApConfigListeners();
            for (APConfigListener listener : apConfigListeners) {
                // The filtered list is rebuilt for each listener, so listeners never share one
                // list. Entries that are null or have an empty SSID are dropped. A null or empty
                // input reaches listeners as null, while an input whose entries are all dropped
                // reaches them as an empty list.
                List<APInfo> list = result.getApList();
                List<APInfo> list2 = null;
                if (null != list && list.size() > 0) {
                    list2 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && !StringUtil.isEmpty(list.get(i).getApSsid())) {
                            list2.add(list.get(i));
                        }
                    }
                }
                listener.onGetApList(result.getResult(), list2);
            }
        }
    }

    /**
     * 设置AP SSID参数返回结果Callback
     */
    public void handleSetApSSIDResult(CmdSetApSSIDResult result) {
        if (result != null) {
            // Only the result code is passed on; nothing about the device is cached.
            List<APConfigListener> apConfigListeners = UIListenerMananger.getInstance().getApConfigListeners();
            for (APConfigListener listener : apConfigListeners) {
                listener.onSetApSSID(result.getResult());
            }
        }
    }

    /**
     * 重启到STA模式返回结果Callback
     */
    public void handleResetToStaModeResult(CmdResetToStaModeResult result) {
        if (result != null) {
            if (result != null) {
                // The result code of the switch back to station mode is passed to AP listeners and
                // nothing is cached.
                List<APConfigListener> apConfigListeners = UIListenerMananger.getInstance().getApConfigListeners();
                for (APConfigListener listener : apConfigListeners) {
                    listener.onResetToStaMode(result.getResult());
                }
            }
        }
    }

    /**
     * 设置路由器信息Callback
     */
    public void handleRouterResult(CmdCommonResult result) {
        if (result != null) {
            // The router set reply gives listeners only the result code, with no MAC, so they
            // cannot tell which device it came from.
            List<RouterDataChangeUIListener> listeners = UIListenerMananger.getInstance().getRouterDataChangeListeners();
            for (RouterDataChangeUIListener listener : listeners) {
                listener.onSetRouterData(result.getResult());
            }
        }
    }

    /**
     * 获取路由器检查时长Callback
     */
    public void handleGetRouterResult(CmdGetRouterResult result) {
        if (result != null) {
            if (result != null) {
                // The check time is stored only for a cached device, and listeners are called only
                // in that case, so an unknown MAC produces no callback.
                Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
                if (device != null) {
                    device.setRouterCheckTime(result.getCheckTime());
                    DeviceCache.getInstance().updateDevice(device);

                    List<RouterDataChangeUIListener> listeners = UIListenerMananger.getInstance()
                            .getRouterDataChangeListeners();
                    for (RouterDataChangeUIListener listener : listeners) {
                        listener.onGetRouterData(result.getMacAddr());
                    }
                }


            }
        }
    }

    /**
     * Maps an event type and parameter to a PushRecord constant. Types 1 to 5 use param 1 for the
     * open or online event and 0 for the close or offline one. Type 7 uses 1 for success and 255
     * for failure, and types 9 to 12 ignore the parameter. Any other pair, such as type 4 with
     * param 2 or type 6, returns 0; for example, type 2 with param 0 gives EVENT_COUNT_DOWN_CLOSE.
     */
    private int parseEventType(int type, int param) {
        int cmd = 0;
        if (type == 1) {
            if (param == 1) {
                cmd = PushRecord.EVENT_TIMER_OPEN;
            }
            if (param == 0) {
                cmd = PushRecord.EVENT_TIMER_CLOSE;
            }
        }
        if (type == 2) {
            if (param == 1) {
                cmd = PushRecord.EVENT_COUNT_DOWN_OPEN;
            }
            if (param == 0) {
                cmd = PushRecord.EVENT_COUNT_DOWN_CLOSE;
            }
        }
        if (type == 3) {
            if (param == 1) {
                cmd = PushRecord.EVENT_ANTI_THIEF_OPEN;
            }
            if (param == 0) {
                cmd = PushRecord.EVENT_ANTI_THIEF_CLOSE;
            }
        }
        if (type == 4) {
            if (param == 1) {
                cmd = PushRecord.EVENT_DEVICE_OPEN;
            }
            if (param == 0) {
                cmd = PushRecord.EVENT_DEVICE_CLOSE;
            }
        }
        if (type == 5) {
            if (param == 1) {
                cmd = PushRecord.EVENT_DEVICE_ONLINE;
            }
            if (param == 0) {
                cmd = PushRecord.EVENT_DEVICE_OFFLINE;
            }
        }
        if (type == 7) {
            if (param == 1) {
                cmd = PushRecord.EVENT_FIRMWARE_UPDATE_SUCCESS;
            }
            if (param == 255) {
                cmd = PushRecord.EVENT_FIRMWARE_UPDATE_FAIL;
            }
        }
        if (type == 9) {
            cmd = PushRecord.EVENT_PIR_SENSOR_TRIGGER;
        }
        if (type == 10) {
            cmd = PushRecord.EVENT_PIR_DUSK_TRIGGER;
        }
        if (type == 11) {
            cmd = PushRecord.EVENT_ROUTER_RESTART;
        }
        if (type == 12) {
            cmd = PushRecord.EVENT_ROUTER_RESTART_SUCCESS;
        }
        return cmd;
    }

    /**
     * 设置感应灯工作模式Callback
     */
    public void handleSetPIRModeResult(CmdSetPIRModeResult result) {
        if (result != null) {
            // Set replies only pass the MAC and result code to PIR listeners; the mode itself is
            // refreshed only by a later getPIRMode answer.
            List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
            for (PIRDataChangeUIListener listener : listeners) {
                listener.setPIRMode(result.getMacAddr(), result.getResult());
            }

        }
    }

    /**
     * 查询感应灯工作模式Callback
     */
    public void handleGetPIRModeResult(CmdGetPIRModeResult result) {
        if (result != null) {
            String macAddr = result.getMacAddr();
            // An empty MAC stops here. The mode is stored as the spot light mode, the same field
            // that D4 status replies set in handleQueryDeviceStatus when resLevel is not 0xff.
            // Listeners are called only for a cached device.
            if (StringUtil.isEmpty(macAddr)) {
                return;
            }
            Device device = DeviceCache.getInstance().getDevice(macAddr);
            if (device != null) {
                device.setSpotLightMode(result.getMode());
                DeviceCache.getInstance().updateDevice(device);
                List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
                for (PIRDataChangeUIListener listener : listeners) {
                    listener.getPIRMode(result.getMacAddr());
                }
            }

        }
    }

    /**
     * 设置感应灯传感器参数Callback
     */
    public void handleSetPIRSensorParamResult(CmdSetPIRSensorParamResult result) {
        if (result != null) {
            // Only the result code is forwarded; the cached sensor parameters change only when
            // handleGetPIRSensorParamResult runs.
            List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
            for (PIRDataChangeUIListener listener : listeners) {
                listener.setPIRSensorParam(result.getMacAddr(), result.getResult());
            }

        }
    }

    /**
     * 查询感应灯传感器参数
     */
    public void handleGetPIRSensorParamResult(CmdGetPIRSensorParamResult result) {
        String macAddr = result.getMacAddr();
        if (StringUtil.isEmpty(macAddr)) {
            return;
        }
        // The six sensor values go into a new PIRInfo that replaces the device's previous one.
        // Listeners are called only when the device is cached.
        Device device = DeviceCache.getInstance().getDevice(macAddr);
        if (device != null) {
            PIRInfo info = new PIRInfo();
            info.setSensorMode(result.getSensorMode());
            info.setSensorLux(result.getSensorLux());
            info.setSensorSensitivity(result.getSensorSensitivity());
            info.setSensorDuration(result.getSensorDuration());
            info.setSensorDusk(result.getSensorDusk());
            info.setSensorTime(result.getSensorTime());
            device.setSpotLightInfo(info);
            DeviceCache.getInstance().updateDevice(device);

            List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
            for (PIRDataChangeUIListener listener : listeners) {
                listener.getPIRSensorParam(result.getMacAddr());
            }

        }
    }

    /**
     * 设置感应灯警戒模式Callback
     */
    public void handleSetPIRPanicModeResult(CmdSetPIRPanicModeResult result) {
        if (result != null) {
            // Forwards the panic-mode set result code and MAC, without touching the cached panic
            // mode.
            List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
            for (PIRDataChangeUIListener listener : listeners) {
                listener.setPIRPanicMode(result.getMacAddr(), result.getResult());
            }
        }
    }

    /**
     * 查询感应灯警戒模式
     */
    public void handleGetPIRPanicModeResult(CmdGetPIRPanicModeResult result) {
        if (result != null) {
            String macAddr = result.getMacAddr();
            if (StringUtil.isEmpty(macAddr)) {
                return;
            }
            // The panic mode is cached and listeners are called only for a known, non-empty MAC.
            Device device = DeviceCache.getInstance().getDevice(macAddr);
            if (device != null) {
                device.setSpotLightPanicMode(result.getPanicMode());
                DeviceCache.getInstance().updateDevice(device);

                List<PIRDataChangeUIListener> listeners = UIListenerMananger.getInstance().getPIRDataChangeListeners();
                for (PIRDataChangeUIListener listener : listeners) {
                    listener.getPIRPanicMode(result.getMacAddr());
                }

            }
        }
    }

    // 处理查询日出日落定时偏移返回结果，只取第一条有效数据
    public void handleQuerySunAlarmOffset(CmdGetSunAlarmOffsetResult result) {
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                // Only the first non-null entry is used. If the reply has none, the device's sun
                // offset is set to null, which clears any earlier value.
                SunTimerOffset t = null;
                int pinIndex = result.getPinIndex();
                List<SunTimerInfo> alarmList = result.getData();
                if (alarmList != null && alarmList.size() > 0) {
                    for (SunTimerInfo alarmResult : alarmList) {
                        if (alarmResult != null) {
                            t = new SunTimerOffset();
                            t.setIndex(alarmResult.getIndex());
                            t.setPinIndex(pinIndex);
                            t.setRepeat(alarmResult.getRepeat());
                            t.setbActivated(alarmResult.getbActivated());

                            t.setSunriseOffsetHour(alarmResult.getSunriseHour());
                            t.setSunriseOffsetMin(alarmResult.getSunriseMinute());
                            t.setSunsetOffsetHour(alarmResult.getSunsetHour());
                            t.setSunsetOffsetMin(alarmResult.getSunsetMinute());
                            t.setSunriseEnable(alarmResult.getSunriseActivated());
                            t.setSunriseOffsetType(alarmResult.getSunriseOffsetType());
                            t.setSunsetEnable(alarmResult.getSunsetActivated());
                            t.setSunsetOffsetType(alarmResult.getSunsetOffsetType());
                            t.setSunriseSwitch(alarmResult.getSunriseSwitch());
                            t.setSunsetSwitch(alarmResult.getSunsetSwitch());
                            t.setSunsetCountDownHour(alarmResult.getSunsetHoldHour());
                            t.setSunsetCountDownMin(alarmResult.getSunsetHoldMinute());
                            break;
                        }
                    }
                }
                device.setSunTimerOffset(t);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        // Sun-offset updates go to the alarm listeners' queryAlarm callback, the same one that
        // alarm query results use.
        List<AlarmDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAlarmListeners();
        for (AlarmDataChangeUIListener listener : listeners) {
            listener.queryAlarm(result.getMacAddr());
        }
    }

    // 处理查询日出日落定时返回结果，只取第一条有效数据
    public void handleQuerySunAlarm(CmdGetSunAlarmOffsetResult result) {
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                int pinIndex = result.getPinIndex();
                // Works on the device's existing alarm list, as filled by handleQueryAlarm,
                // instead of a new one, so the sun timer sits beside the normal alarms.
                List<Timer> tList = device.getAlarmList();
                List<SunTimerInfo> alarmList = result.getData();
                if (alarmList != null && alarmList.size() > 0) {
                    // Only the first non-null entry is used; the break after it also applies when
                    // that entry is inactive.
                    for (SunTimerInfo alarmResult : alarmList) {
                        if (alarmResult != null) {
                            Timer sunTimer = new Timer();
                            sunTimer.setIndex(alarmResult.getIndex());
                            sunTimer.setPinIndex(pinIndex);
                            sunTimer.setRepeat(alarmResult.getRepeat());
                            sunTimer.setbActivated(alarmResult.getbActivated());
                            // The sun timer starts at the sunset time. It stops at the sunrise
                            // time when sunrise is activated (1), and otherwise at the sunset hold
                            // hour and minute. Example: sunset 18:40 with sunrise off and a hold
                            // of 2:00 gives start 18:40, stop hour 2, minute 0.
                            sunTimer.setStartHour(alarmResult.getSunsetHour());
                            sunTimer.setStartMinute(alarmResult.getSunsetMinute());
                            if (alarmResult.getSunriseActivated() == 1) {
                                sunTimer.setStopHour(alarmResult.getSunriseHour());
                                sunTimer.setStopMinute(alarmResult.getSunriseMinute());
                            } else {
                                sunTimer.setStopHour(alarmResult.getSunsetHoldHour());
                                sunTimer.setStopMinute(alarmResult.getSunsetHoldMinute());
                            }
                            // For D5 in reverse direction the sunrise and sunset switch values are
                            // swapped between start and stop.
                            if ("D5".equals(device.getDeviceType()) && device.getReverseDirection() == 1) {
                                sunTimer.setStartSwitch(alarmResult.getSunriseSwitch());
                                sunTimer.setStopSwitch(alarmResult.getSunsetSwitch());
                            } else {
                                sunTimer.setStartSwitch(alarmResult.getSunsetSwitch());
                                sunTimer.setStopSwitch(alarmResult.getSunriseSwitch());
                            }
                            // Sun flag 1 is what the head-of-list check below looks for when
                            // deciding whether to insert.
                            sunTimer.setSunFlag(1);
                            if (tList == null) {
                                tList = new ArrayList<Timer>();
                            }
                            // Inactive sun timers are neither inserted nor registered. An active
                            // one goes to index 0: an empty list gets it directly, after which the
                            // second check finds it at the head and does nothing more. A list
                            // whose head is not a sun timer gets it prepended, while a list
                            // already headed by one keeps the old entry.
                            if (alarmResult.getbActivated() == 1) {
                                if (tList.size() == 0) {
                                    tList.add(0, sunTimer);
                                }
                                if (tList.size() > 0) {
                                    Timer timer = tList.get(0);
                                    if (timer.getSunFlag() != 1) {
                                        tList.add(0, sunTimer);
                                    }
                                }
                                // Start and stop are added as type-0 entries unless the hour or
                                // minute is 255; a switch value of 1 registers 255 and anything
                                // else 0. They are not cleared here, only by the next
                                // handleQueryAlarm for the same pin.
                                if (sunTimer.getStartHour() != 255
                                        && sunTimer.getStartMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    if (sunTimer.getStartSwitch() == 1) {
                                        timer.setOpenState(255);
                                    } else {
                                        timer.setOpenState(0);
                                    }
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(sunTimer.getStartHour());
                                    timer.setMinute(sunTimer.getStartMinute());
                                    timer.setActivated(sunTimer.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }


                                if (sunTimer.getStopHour() != 255
                                        && sunTimer.getStopMinute() != 255) {
                                    LatestTimerInfo timer = new LatestTimerInfo();
                                    timer.setIndex(alarmResult.getIndex());
                                    timer.setType(0);
                                    timer.setMac(device.getMacAddr());
                                    timer.setPinIndex(pinIndex);
                                    if (sunTimer.getStopSwitch() == 1) {
                                        timer.setOpenState(255);
                                    } else {
                                        timer.setOpenState(0);
                                    }
                                    timer.setRepeat(alarmResult.getRepeat());
                                    timer.setHour(sunTimer.getStopHour());
                                    timer.setMinute(sunTimer.getStopMinute());
                                    timer.setActivated(sunTimer.getbActivated());
                                    LatestTimerUtil.getInstance().addTimer(timer);
                                }
                            }
                            break;
                        }
                    }
                }
                // The list is written back even when nothing was inserted. It may be null if the
                // device had no list and the reply had no usable entry.
                device.setAlarmList(tList);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<AlarmDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAlarmListeners();
        for (AlarmDataChangeUIListener listener : listeners) {
            listener.queryAlarm(result.getMacAddr());
        }

    }

    /**
     * 设置日出日落定时偏移返回结果
     */
    public void handleSetSunAlarmOffset(CmdSetSunAlarmOffsetResult result) {
        if (result != null) {
            // Like handleSetAlarm, this refreshes connectivity and lock and passes the result code
            // to the alarm listeners' setAlarm.
            Device device = DeviceCache.getInstance().getDevice(result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);
                DeviceCache.getInstance().updateDevice(device);
            }
        }
        List<AlarmDataChangeUIListener> listeners = UIListenerMananger.getInstance().getAlarmListeners();
        for (AlarmDataChangeUIListener listener : listeners) {
            listener.setAlarm(result.getMacAddr(), result.getResult());
        }
    }

    // 排序定时器
    private void sortList(List<Timer> tsList) {
        // Null or empty lists are left as they are; sorting happens in place on the list passed
        // in.
        if (tsList != null && tsList.size() > 0) {
            Collections.sort(tsList, new Comparator<Timer>() {
                // Orders by start hour, then start minute, then stop hour, then stop minute, using
                // each difference as the sign. Example: 07:30–08:00 sorts before 07:30–09:15
                // because the starts are equal and the stop hours give 8 − 9 = −1. Times of 255
                // sort after all real hours.
                @Override
                public int compare(Timer timer1, Timer timer2) {

                    return timer1.getStartHour() == timer2.getStartHour() ? (timer1.getStartMinute() - timer2.getStartMinute() == 0 ? timer1.getStopHour() == timer2.getStopHour() ? timer1.getStopMinute() - timer2.getStopMinute() : timer1.getStopHour() - timer2.getStopHour() : timer1.getStartMinute() - timer2.getStartMinute()) : timer1.getStartHour() - timer2.getStartHour();
                }
            });

        }
    }
}
