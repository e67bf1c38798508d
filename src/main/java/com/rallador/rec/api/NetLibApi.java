/*
 * Wraps the NetworkLibApi singleton in one app-level facade. Each public command method fills a
 * library parameter object with a fixed API id, a description string and values taken from a
 * Device, Timer, CountDown or SunTimerOffset, then hands it to the matching library call and
 * passes the send result to LogSendResult. Callers reach the facade only through getInstance,
 * whose first call also installs a NetLibCallbackImpl on the library. Apart from getInstance and
 * the two parse methods, which return the library's string, every method is void, and its only
 * visible outcome is a warning-level log line saying whether the send succeeded. Most device
 * methods do nothing at all when given a null Device or an empty MAC string, but the PIR methods
 * other than setPIRSensorParam have no such check.
 */
package com.rallador.rec.api;

import android.util.Log;

import com.rallador.rec.MApplication;
import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.SunTimerOffset;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.netlib.api.NetworkLibApi;
import com.rallador.rec.netlib.param.CmdAddDeviceToGroup;
import com.rallador.rec.netlib.param.CmdAnalysisPushMsgParameter;
import com.rallador.rec.netlib.param.CmdCommandWithMacParameter;
import com.rallador.rec.netlib.param.CmdControlDeviceParameter;
import com.rallador.rec.netlib.param.CmdDeleteAlarmParameter;
import com.rallador.rec.netlib.param.CmdDeleteAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdDeleteCountDownParameter;
import com.rallador.rec.netlib.param.CmdFirmwareUpgradeParameter;
import com.rallador.rec.netlib.param.CmdGetAlarmParameter;
import com.rallador.rec.netlib.param.CmdGetAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdGetApListParameter;
import com.rallador.rec.netlib.param.CmdGetCountDownParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceInfoParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceIpParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceStatusParameter;
import com.rallador.rec.netlib.param.CmdGetFirmwareVersionParameter;
import com.rallador.rec.netlib.param.CmdGetOnlineStatusParameter;
import com.rallador.rec.netlib.param.CmdGetPIRMode;
import com.rallador.rec.netlib.param.CmdGetPIRPanicMode;
import com.rallador.rec.netlib.param.CmdGetPIRSensorParam;
import com.rallador.rec.netlib.param.CmdGetSunAlarmParameter;
import com.rallador.rec.netlib.param.CmdLockDeviceParameter;
import com.rallador.rec.netlib.param.CmdParseUTCParam;
import com.rallador.rec.netlib.param.CmdQueryCurrentEnergyParameter;
import com.rallador.rec.netlib.param.CmdResetFactorySettingParameter;
import com.rallador.rec.netlib.param.CmdResetToStaModeParameter;
import com.rallador.rec.netlib.param.CmdSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdSetAlarmParameter;
import com.rallador.rec.netlib.param.CmdSetAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdSetApSSIDParameter;
import com.rallador.rec.netlib.param.CmdSetCountDownParameter;
import com.rallador.rec.netlib.param.CmdSetLogParameter;
import com.rallador.rec.netlib.param.CmdSetNetworkIpParameter;
import com.rallador.rec.netlib.param.CmdSetPIRMode;
import com.rallador.rec.netlib.param.CmdSetPIRPanicMode;
import com.rallador.rec.netlib.param.CmdSetPIRSensorParam;
import com.rallador.rec.netlib.param.CmdSetPhoneSleepParameter;
import com.rallador.rec.netlib.param.CmdSetPushFlagParameter;
import com.rallador.rec.netlib.param.CmdSetRouterParameter;
import com.rallador.rec.netlib.param.CmdSetServerParameter;
import com.rallador.rec.netlib.param.CmdSetSunAlarmParameter;
import com.rallador.rec.netlib.param.CmdStopSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdUnlockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NetLibApi {
	/**
	 * Log tag for every line written by LogSendResult.
	 */
	private static final String TAG = "NetLibApi";

	/**
	 * Created on the first getInstance call and then held in this static field; deInit does not
	 * clear it, so the same object stays in use afterwards.
	 */
	private static NetLibApi instance = null;
	
	/**
	 * Private, so instances come only from getInstance. Constructing registers a new
	 * NetLibCallbackImpl with the library, and because init is an instance method, that callback
	 * is always registered before init can run.
	 */
	private NetLibApi(){
        //set Network Lib Callback
        NetworkLibApi.getInstance().setNetLibCallback(new NetLibCallbackImpl());
	}
    public static NetLibApi getInstance()
    {
        // The first call builds the instance; every later call returns that same object.
        if (instance == null) {
            instance = new NetLibApi();
        }

        return instance;
    }

    /**
     * method:init
     *
     *  initialize network library
     */

    public void init(){
        // Passes a fixed argument of 0 to the library; nothing here checks whether the library is
        // already initialized, so repeated calls each reach the library.
        NetworkLibApi.getInstance().init(0);
    }

    public void deInit(){
        // Only forwards to the library; this singleton and the callback it registered stay
        // referenced.
        NetworkLibApi.getInstance().deInit();
    }

    public void searchDevice(){
        // Takes no device: the search goes out with API id 23 and nothing else set, while the
        // smart-link searches below reuse this parameter class with API id 2 plus SSID, password
        // and wait time.
        CmdSearchDeviceParameter searchDeviceParam = new CmdSearchDeviceParameter();
        searchDeviceParam.setApiID(23);
        String apiDesc = "searchDevice";
        searchDeviceParam.setApiDescription(apiDesc);

        // Same send-then-log pattern as every command here: the library hands back a
        // CmdCommonSendResult at once, and LogSendResult only logs it, so the caller never learns
        // of a failure.
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSearchDevice(searchDeviceParam);
        LogSendResult(result, apiDesc);
    }

    public void lockDevice(Device device){
        // A null device sends nothing and logs nothing; only its MAC address is used.
        if(device != null) {

            CmdLockDeviceParameter lockDeviceParameter = new CmdLockDeviceParameter();
            lockDeviceParameter.setApiID(10);
            String apiDesc = "deviceLock";
            lockDeviceParameter.setApiDescription(apiDesc);
            lockDeviceParameter.setMacAddr(device.getMacAddr());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdLockDevice(lockDeviceParameter);
            LogSendResult(result, apiDesc);
        }
    }


    /**
     * Generic control with API id 7, the same id and description used by the reverse-switch,
     * dimmer, bulb and router methods. Here res goes out as the pin index and fre as the bright
     * level, and the resend flag is always 1.
     */
    public void controlDevice(Device device, int res, int fre){
        if(device != null) {
            CmdControlDeviceParameter controlParam = new CmdControlDeviceParameter();
            controlParam.setApiID(7);
            String apiDesc = "setBright";
            controlParam.setApiDescription(apiDesc);
            controlParam.setBrightLevel(fre);
            controlParam.setMacAddr(device.getMacAddr());
            controlParam.setPinIndex(res);
            controlParam.setNeedResend(1);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdControlDevice(controlParam);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Builds the API id 7 command for a reversing switch: fre is the requested state, and the
     * bright level carries a time or direction value chosen from the possibly swapped state.
     */
    public void controlReverseSwitch(Device device, int fre){
        if(device != null) {
            CmdControlDeviceParameter controlParam = new CmdControlDeviceParameter();
            controlParam.setApiID(7);
            String apiDesc = "setBright";
            controlParam.setApiDescription(apiDesc);
                int tmpFre = fre;
                // For a device whose reverse direction is 1, states 1 and 2 trade places, so
                // callers always pass the unreversed meaning; any other value, such as 4, passes
                // through unchanged.
                if(device.getReverseDirection()==1) {//reversed
                    if(fre==1)
                        tmpFre =2;
                    if(fre==2)
                        tmpFre =1;
                }
            controlParam.setFreLevel(tmpFre);
                int countTime = device.getReverseCountTime();
                // A stored count time of 0 is replaced by 240, the same default
                // setGroupAlarm_reverseSwitch uses for its hold times.
                if(countTime == 0) {
                    countTime = 240;
                }
                // The bright level depends on the swapped state: 4 sends the device's reverse
                // direction, 1 or 2 send countTime + 2, and anything else sends countTime.
                // Example: reversed device, fre 1, stored count time 0 gives tmpFre 2, countTime
                // 240 and bright level 242.
                if(tmpFre == 4) {
                    controlParam.setBrightLevel(device.getReverseDirection());
                } else if(tmpFre == 1){
                    controlParam.setBrightLevel(countTime+2);
                } else if(tmpFre == 2){
                    controlParam.setBrightLevel(countTime+2);
                } else {
                    controlParam.setBrightLevel(countTime);
                }
                // Res level is fixed at 0xFF and the pin index at 0, so no pin is taken from the
                // caller for this command.
                controlParam.setResLevel(0xFF);
                controlParam.setMacAddr(device.getMacAddr());
            controlParam.setPinIndex(0);
            controlParam.setNeedResend(1);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdControlDevice(controlParam);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Shortcut that always requests resend; see controlDimmerWithResend for how the bright level
     * is encoded.
     */
    public void controlDimmer(Device device, int pinIndex, int brightLevel, int progress, int minLevel, int maxLevel){
        controlDimmerWithResend(device, pinIndex, brightLevel, progress, minLevel, maxLevel, true);
    }

    public void controlDimmerWithResend(Device device, int pinIndex, int brightLevel, int progress, int minLevel, int maxLevel, boolean needResend) {
        if(device != null) {
            CmdControlDeviceParameter controlParam = new CmdControlDeviceParameter();
            controlParam.setApiID(7);
            String apiDesc = "setBright";
            controlParam.setApiDescription(apiDesc);
                // For types D8 and A3, the caller's brightLevel only selects the encoding. A value
                // of 255 sends progress with bit 7 set, 0 sends progress with bit 7 cleared, and
                // any other value leaves state at 0, so 0 is sent. Example: progress 50 (0x32)
                // with brightLevel 255 gives 0xB2 = 178; with brightLevel 0 it gives 50.
                if("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
                    int state = 0;
                    if (brightLevel == 255) {
                        state = progress | 0x80; //达到最大亮度，不允许调高
                    } else if (brightLevel == 0) {
                        state = progress & 0x7F; //达到最小亮度，不允许调低
                    }
                    // Masking with 0xFF keeps the value within one byte; a progress above 255
                    // would lose its high bits here.
                    brightLevel = state & 0xFF;
                }
            controlParam.setBrightLevel(brightLevel);
            // For this command the fre and res level fields carry minLevel and maxLevel.
            controlParam.setFreLevel(minLevel);
            controlParam.setResLevel(maxLevel);
            controlParam.setMacAddr(device.getMacAddr());
            controlParam.setPinIndex(pinIndex);
                // Only child type 1 also sends the device's two custom percent presets, read
                // through the childType field directly; other child types leave those fields
                // unset.
                if(device.childType == 1) {
                    controlParam.setPreLevel1(device.getDimmerCustomPercent1());
                    controlParam.setPreLevel2(device.getDimmerCustomPercent2());
                }
                // Maps the boolean onto the library's 1/0 resend flag; controlDimmer always passes
                // true.
                if(needResend) {
                    controlParam.setNeedResend(1);
                } else {
                    controlParam.setNeedResend(0);
                }

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdControlDevice(controlParam);
            LogSendResult(result, apiDesc);
        }
    }


    /**
     * Shortcut that always requests resend; see controlBulbWithResend for the brightness range and
     * encoding.
     */
    public void controlBulb(Device device, int pinIndex, int brightLevel, int brightness, int tempLevel){
        controlBulbWithResend(device, pinIndex, brightLevel, brightness, tempLevel, true);
    }
    public void controlBulbWithResend(Device device, int pinIndex, int brightLevel, int brightness, int tempLevel, boolean needResend){
        // A brightness outside 1..100 drops the whole command silently, with no log line. The
        // check applies to every bulb type, including those whose encoding below does not use
        // brightness.
        if(device != null && brightness >= 1 && brightness <= 100 ) {
            CmdControlDeviceParameter controlParam = new CmdControlDeviceParameter();
            controlParam.setApiID(7);
            String apiDesc = "setBright";
            controlParam.setApiDescription(apiDesc);
                // Types D9 and D4 use the same bit-7 encoding as the dimmer types, but built from
                // brightness: brightLevel 255 sends brightness | 0x80, 0 sends brightness & 0x7F,
                // and any other value sends 0. Example: brightness 100 (0x64) with brightLevel 255
                // gives 0xE4 = 228.
                if("D9".equals(device.getDeviceType()) || "D4".equals(device.getDeviceType())) {
                    int state = 0;
                    if (brightLevel == 255) {
                        state = brightness | 0x80; //达到最大亮度，不允许调高
                    } else if (brightLevel == 0) {
                        state = brightness & 0x7F; //达到最小亮度，不允许调低
                    }
                    brightLevel = state & 0xFF;
                }
            controlParam.setBrightLevel(brightLevel);
                // tempLevel is carried in the fre level only for child type 0; for other child
                // types the argument is ignored.
                if(device.getChildType() == 0) {
                        controlParam.setFreLevel(tempLevel);
                }
            controlParam.setMacAddr(device.getMacAddr());
            controlParam.setPinIndex(pinIndex);
                // Same 1/0 mapping as the dimmer; controlBulb always passes true.
                if(needResend) {
                    controlParam.setNeedResend(1);
                } else {
                    controlParam.setNeedResend(0);
                }

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdControlDevice(controlParam);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Sends API id 11 with only the device MAC; any reply is not returned through this method.
     */
    public void getDeviceInfo(Device device){
        if(device != null) {
            CmdGetDeviceInfoParameter getDeviceInfoParameter = new CmdGetDeviceInfoParameter();

            getDeviceInfoParameter.setApiID(11);
            String apiDesc = "getDeviceInfo";
            getDeviceInfoParameter.setApiDescription(apiDesc);
            getDeviceInfoParameter.setMacAddr(device.getMacAddr());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetDeviceInfo(getDeviceInfoParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Requests status for pin res, with request type 0 in the fre level, or 3 for type D5.
     */
    public void getDeviceStatus(Device device, int res){
        if(device != null) {
            CmdGetDeviceStatusParameter getDeviceStatusParameter = new CmdGetDeviceStatusParameter();
            getDeviceStatusParameter.setApiID(8);
            String apiDesc = "getBright";
            getDeviceStatusParameter.setApiDescription(apiDesc);
            getDeviceStatusParameter.setMacAddr(device.getMacAddr());
                int reqType = 0;
                // For D5, an extra status request with type 4 goes out first through
                // getReverseSwitchDirectionException, so one call sends two commands, the type-4
                // one before the type-3 one.
                if("D5".equals(device.getDeviceType())) {
                    reqType = 3;
                    getReverseSwitchDirectionException(device, res);
                }
            getDeviceStatusParameter.setFreLevel(reqType);
            getDeviceStatusParameter.setPinIndex(res);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetDeviceStatus(getDeviceStatusParameter);
            LogSendResult(result, apiDesc);
        }
    }
    /**
     * Uses the same API id and description as getDeviceStatus and can be called on its own. The
     * request type is 4 only for D5 and 0 for every other type, which makes it identical to what
     * getDeviceStatus sends for non-D5 devices.
     */
    public void getReverseSwitchDirectionException(Device device, int res){
        if(device != null) {
            CmdGetDeviceStatusParameter getDeviceStatusParameter = new CmdGetDeviceStatusParameter();
            getDeviceStatusParameter.setApiID(8);
            String apiDesc = "getBright";
            getDeviceStatusParameter.setApiDescription(apiDesc);
            getDeviceStatusParameter.setMacAddr(device.getMacAddr());
                int reqType = 0;
                if("D5".equals(device.getDeviceType())) {
                    reqType = 4;
                }
            getDeviceStatusParameter.setFreLevel(reqType);
            getDeviceStatusParameter.setPinIndex(res);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetDeviceStatus(getDeviceStatusParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * fromDevice is passed through unchanged alongside the MAC.
     */
    public void queryOnlineStatus(Device device, int fromDevice){
        if(device != null) {
            CmdGetOnlineStatusParameter getOnlineStatusParameter = new CmdGetOnlineStatusParameter();
            getOnlineStatusParameter.setApiID(12);
            String apiDesc = "getOnlineStatus";
            getOnlineStatusParameter.setApiDescription(apiDesc);
            getOnlineStatusParameter.setMacAddr(device.getMacAddr());
            getOnlineStatusParameter.setFromDevice(fromDevice);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetOnlineStatus(getOnlineStatusParameter);
            LogSendResult(result, apiDesc);
        }
    }
    /**
     * API id 28 with the MAC only.
     */
    public void queryDeviceIp(Device device){
        if(device != null) {
            CmdGetDeviceIpParameter getDeviceIpParameter = new CmdGetDeviceIpParameter();
            getDeviceIpParameter.setApiID(28);
            String apiDesc = "getDeviceIp";
            getDeviceIpParameter.setApiDescription(apiDesc);
            getDeviceIpParameter.setMacAddr(device.getMacAddr());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetDeviceIp(getDeviceIpParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Always asks for index 0 on pin res; unlike setAlarm, there is no index argument.
     */
    public void queryAlarm(Device device, int res){
        if(device != null) {
            CmdGetAlarmParameter getAlarmParameter = new CmdGetAlarmParameter();

            getAlarmParameter.setApiID(14);
            String apiDesc = "getAlarm";
            getAlarmParameter.setApiDescription(apiDesc);
            getAlarmParameter.setMacAddr(device.getMacAddr());
            getAlarmParameter.setPinIndex(res);
            int alarmIndex = 0;

            getAlarmParameter.setIndex(alarmIndex);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetAlarm(getAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * timer must be non-null even for a new alarm, because repeat, activation and times are always
     * read from it. A new alarm is sent with index 255 instead of the timer's index.
     */
    public void setAlarm(Device device, int res, Timer timer, boolean isNewAlarm){
        if(device != null) {
            CmdSetAlarmParameter setAlarmParameter = new CmdSetAlarmParameter();

            setAlarmParameter.setApiID(13);
            String apiDesc = "setAlarm";
            setAlarmParameter.setApiDescription(apiDesc);
            setAlarmParameter.setMacAddr(device.getMacAddr());
            setAlarmParameter.setPinIndex(res);

           if(isNewAlarm){
               setAlarmParameter.setIndex(255);
            }else{
                setAlarmParameter.setIndex(timer.getIndex());
            }

            // Hours and minutes go out as stored; unlike setAlarm_reverseSwitch, this variant
            // sends no hold times.
            setAlarmParameter.setRepeat(timer.getRepeat());
            setAlarmParameter.setbActivated(timer.getbActivated());
            setAlarmParameter.setStartHour(timer.getStartHour());
            setAlarmParameter.setStartMinute(timer.getStartMinute());
            setAlarmParameter.setStopHour(timer.getStopHour());
            setAlarmParameter.setStopMinute(timer.getStopMinute());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAlarm(setAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Reversing-switch variant of setAlarm: it also sends the timer's start and stop hold times,
     * and for a reversed device swaps the start and stop sides as a whole.
     */
    public void setAlarm_reverseSwitch(Device device, int res, Timer timer, boolean isNewAlarm){
        if(device != null) {
            CmdSetAlarmParameter setAlarmParameter = new CmdSetAlarmParameter();
            setAlarmParameter.setApiID(13);
            String apiDesc = "setAlarm";
            setAlarmParameter.setApiDescription(apiDesc);
            setAlarmParameter.setMacAddr(device.getMacAddr());
            setAlarmParameter.setPinIndex(res);

            if(isNewAlarm){
                setAlarmParameter.setIndex(255);
            }else{
                setAlarmParameter.setIndex(timer.getIndex());
            }

            setAlarmParameter.setRepeat(timer.getRepeat());
            setAlarmParameter.setbActivated(timer.getbActivated());

            setAlarmParameter.setStartHour(timer.getStartHour());
            setAlarmParameter.setStartMinute(timer.getStartMinute());
            setAlarmParameter.setStopHour(timer.getStopHour());
            setAlarmParameter.setStopMinute(timer.getStopMinute());
            setAlarmParameter.setStartHoldTime(timer.getStartHoldTime());
            setAlarmParameter.setStopHoldTime(timer.getStopHoldTime());
            // Each swapped field is read from timer, not from the parameter, so the plain
            // assignments above are simply overwritten. Example: start 07:30 hold 10 and stop
            // 22:00 hold 20 on a reversed device become start 22:00 hold 20 and stop 07:30 hold
            // 10.
            if(device.getReverseDirection()==1) { //reversed
                setAlarmParameter.setStartHour(timer.getStopHour());
                setAlarmParameter.setStartMinute(timer.getStopMinute());
                setAlarmParameter.setStartHoldTime(timer.getStopHoldTime());
                setAlarmParameter.setStopHour(timer.getStartHour());
                setAlarmParameter.setStopMinute(timer.getStartMinute());
                setAlarmParameter.setStopHoldTime(timer.getStartHoldTime());
            }
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAlarm(setAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Group version for reversing switches. It uses the timer's own index with no new-alarm case,
     * takes both hold times from the device's reverse count time instead of the timer, and marks
     * the command with group status 1.
     */
    public void setGroupAlarm_reverseSwitch(Device device, int res, Timer timer){
        if(device != null) {
            CmdSetAlarmParameter setAlarmParameter = new CmdSetAlarmParameter();
            setAlarmParameter.setApiID(13);
            String apiDesc = "setAlarm";
            setAlarmParameter.setApiDescription(apiDesc);
            setAlarmParameter.setMacAddr(device.getMacAddr());
            setAlarmParameter.setPinIndex(res);
            setAlarmParameter.setIndex(timer.getIndex());
            setAlarmParameter.setRepeat(timer.getRepeat());
            setAlarmParameter.setbActivated(timer.getbActivated());
            setAlarmParameter.setStartHour(timer.getStartHour());
            setAlarmParameter.setStartMinute(timer.getStartMinute());
            setAlarmParameter.setStopHour(timer.getStopHour());
            setAlarmParameter.setStopMinute(timer.getStopMinute());
            // A count time of 0 becomes 240, as in controlReverseSwitch; start and stop receive
            // the same value.
            setAlarmParameter.setStartHoldTime(device.getReverseCountTime() == 0 ? 240 : device.getReverseCountTime());
            setAlarmParameter.setStopHoldTime(device.getReverseCountTime() == 0 ? 240 : device.getReverseCountTime());
            // When reversed, only hours and minutes swap; the hold times are assigned the same
            // value again, so they end up unchanged.
            if(device.getReverseDirection()==1) { //reversed
                setAlarmParameter.setStartHour(timer.getStopHour());
                setAlarmParameter.setStartMinute(timer.getStopMinute());
                setAlarmParameter.setStopHour(timer.getStartHour());
                setAlarmParameter.setStopMinute(timer.getStartMinute());
                setAlarmParameter.setStartHoldTime(device.getReverseCountTime() == 0 ? 240 : device.getReverseCountTime());
                setAlarmParameter.setStopHoldTime(device.getReverseCountTime() == 0 ? 240 : device.getReverseCountTime());
            }
            setAlarmParameter.setGroupStatus(1);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAlarm(setAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Like setAlarm for an existing timer, with the same API id 13 and library call, but with
     * group status 1 and no hold times.
     */
    public void setGroupAlarm(Device device, int res, Timer timer){
        if(device != null) {
            CmdSetAlarmParameter setAlarmParameter = new CmdSetAlarmParameter();
            setAlarmParameter.setApiID(13);
            String apiDesc = "setAlarm";
            setAlarmParameter.setApiDescription(apiDesc);
            setAlarmParameter.setMacAddr(device.getMacAddr());
            setAlarmParameter.setPinIndex(res);
            setAlarmParameter.setIndex(timer.getIndex());
            setAlarmParameter.setRepeat(timer.getRepeat());
            setAlarmParameter.setbActivated(timer.getbActivated());
            setAlarmParameter.setStartHour(timer.getStartHour());
            setAlarmParameter.setStartMinute(timer.getStartMinute());
            setAlarmParameter.setStopHour(timer.getStopHour());
            setAlarmParameter.setStopMinute(timer.getStopMinute());
            setAlarmParameter.setGroupStatus(1);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAlarm(setAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * indexList is handed over as is, with no check for null or empty.
     */
    public void deleteAlarm(Device device, int res, List<Integer> indexList){
        if(device != null) {
            CmdDeleteAlarmParameter deleteAlarmParameter = new CmdDeleteAlarmParameter();
            deleteAlarmParameter.setApiID(15);
            String apiDesc = "deleteAlarm";
            deleteAlarmParameter.setApiDescription(apiDesc);
            deleteAlarmParameter.setMacAddr(device.getMacAddr());
            deleteAlarmParameter.setPinIndex(res);
            deleteAlarmParameter.setIndex(indexList);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteAlarm(deleteAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }
    /**
     * Differs from deleteAlarm only in API id 47, its description and the library method it calls.
     */
    public void deleteGroupAlarm(Device device, int res, List<Integer> indexList){
        if(device != null) {
            CmdDeleteAlarmParameter deleteAlarmParameter = new CmdDeleteAlarmParameter();
            deleteAlarmParameter.setApiID(47);
            String apiDesc = "deleteGroupAlarm";
            deleteAlarmParameter.setApiDescription(apiDesc);
            deleteAlarmParameter.setMacAddr(device.getMacAddr());
            deleteAlarmParameter.setPinIndex(res);
            deleteAlarmParameter.setIndex(indexList);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteGroupAlarm(deleteAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Like queryAlarm: fixed index 0 on pin res, with API id 17.
     */
    public void queryAntiTheft(Device device, int res){
        if(device != null) {
            CmdGetAntiTheftParameter getAntiTheftParameter = new CmdGetAntiTheftParameter();

            getAntiTheftParameter.setApiID(17);
            String apiDesc = "getAntiTheft";
            getAntiTheftParameter.setApiDescription(apiDesc);
            getAntiTheftParameter.setMacAddr(device.getMacAddr());
            getAntiTheftParameter.setPinIndex(res);

            int alarmIndex = 0;

            getAntiTheftParameter.setIndex(alarmIndex);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetAntiTheft(getAntiTheftParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Mirrors setAlarm for the anti-theft command: alarm must be non-null, and a new entry is sent
     * with index 255 instead of alarm.getIndex().
     */
    public void setAntiTheft(Device device, int res, Timer alarm, boolean isNewAlarm){
        if(device != null) {

            CmdSetAntiTheftParameter cmdSetAntiTheftParameter = new CmdSetAntiTheftParameter();

            cmdSetAntiTheftParameter.setApiID(16);
            String apiDesc = "setAntiTheft";
            cmdSetAntiTheftParameter.setApiDescription(apiDesc);
            cmdSetAntiTheftParameter.setMacAddr(device.getMacAddr());

            if(isNewAlarm){
                cmdSetAntiTheftParameter.setIndex(255);
            }else{
                cmdSetAntiTheftParameter.setIndex(alarm.getIndex());
            }

            cmdSetAntiTheftParameter.setPinIndex(res);
            cmdSetAntiTheftParameter.setRepeat(alarm.getRepeat());

            cmdSetAntiTheftParameter.setbActivated(alarm.getbActivated());

            cmdSetAntiTheftParameter.setStartHour(alarm.getStartHour());
            cmdSetAntiTheftParameter.setStartMinute(alarm.getStartMinute());
            cmdSetAntiTheftParameter.setStopHour(alarm.getStopHour());
            cmdSetAntiTheftParameter.setStopMinute(alarm.getStopMinute());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAntiTheft(cmdSetAntiTheftParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * API id 18; indexList is passed through unchecked.
     */
    public void deleteAntiTheft(Device device, int res, List<Integer> indexList){
        if(device != null) {
            CmdDeleteAntiTheftParameter deleteAntiTheftParameter = new CmdDeleteAntiTheftParameter();
            deleteAntiTheftParameter.setApiID(18);
            String apiDesc = "deleteAntiTheft";
            deleteAntiTheftParameter.setApiDescription(apiDesc);
            deleteAntiTheftParameter.setMacAddr(device.getMacAddr());
            deleteAntiTheftParameter.setPinIndex(res);

            deleteAntiTheftParameter.setIndex(indexList);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteAntiTheft(deleteAntiTheftParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Queries index 0, whereas setCountDown and deleteCountDown both address index 1.
     */
    public void queryCountDown(Device device, int res){
        if(device != null) {
            CmdGetCountDownParameter getCountDownParameter = new CmdGetCountDownParameter();
            getCountDownParameter.setApiID(20);
            String apiDesc = "getCountdown";
            getCountDownParameter.setApiDescription(apiDesc);
            getCountDownParameter.setMacAddr(device.getMacAddr());

            int countDownIndex = 0;

            getCountDownParameter.setPinIndex(res);
            getCountDownParameter.setIndex(countDownIndex);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetCountDown(getCountDownParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Every countdown is written to index 1, activated and with repeat 0, so each call targets the
     * same index that deleteCountDown addresses.
     */
    public void setCountDown(Device device, int res, CountDown countDown){
        if(device != null) {
            CmdSetCountDownParameter setCountDownParameter = new CmdSetCountDownParameter();
            setCountDownParameter.setApiID(19);
            String apiDesc = "setCountdown";
            setCountDownParameter.setApiDescription(apiDesc);
            setCountDownParameter.setMacAddr(device.getMacAddr());
            setCountDownParameter.setbActivated(1);
            setCountDownParameter.setPinIndex(res);
            setCountDownParameter.setRepeat(0);
            int tempIndex = 1;
            setCountDownParameter.setIndex(tempIndex);
                // For D5, the bright level carries the hold time and the fre level carries the
                // open state, with 1 and 2 swapped for a reversed device as in
                // controlReverseSwitch. Other types send the open state as the bright level and
                // leave the fre level unset. Example: reversed D5, open state 1, hold 30 gives
                // bright 30 and fre 2.
                if("D5".equals(device.getDeviceType())) {
                    setCountDownParameter.setBrightLevel(countDown.getHoldTime());
                    int tmpFre = countDown.getOpenState();
                    if(device.getReverseDirection() == 1) { //reversed
                        if(countDown.getOpenState() == 1)
                            tmpFre = 2;
                        if(countDown.getOpenState() == 2)
                            tmpFre = 1;
                    }
                    setCountDownParameter.setFreLevel(tmpFre);
                } else {
            setCountDownParameter.setBrightLevel(countDown.getOpenState());
                }
            // The stop time is sent as the countdown time for every type; countDown must be
            // non-null.
            setCountDownParameter.setCountDownTime(countDown.getStopTime());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetCountDown(setCountDownParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Index 1 matches the fixed index used by setCountDown.
     */
    public void deleteCountDown(Device device, int res){
        if(device != null) {
            CmdDeleteCountDownParameter deleteCountDownParameter = new CmdDeleteCountDownParameter();
            deleteCountDownParameter.setApiID(21);
            String apiDesc = "deleteCountdown";
            deleteCountDownParameter.setApiDescription(apiDesc);
            deleteCountDownParameter.setMacAddr(device.getMacAddr());
            deleteCountDownParameter.setPinIndex(res);

            int countDownIndex = 1;
            deleteCountDownParameter.setIndex(countDownIndex);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteCountDown(deleteCountDownParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * onOff is passed through as the push status for pin res.
     */
    public void setPushFlag(Device device, int res, int onOff){
        if(device != null) {
            CmdSetPushFlagParameter setPushFlagParameter = new CmdSetPushFlagParameter();
            setPushFlagParameter.setApiID(22);
            String apiDesc = "setPushMsgFlag";
            setPushFlagParameter.setApiDescription(apiDesc);
            setPushFlagParameter.setMacAddr(device.getMacAddr());
            setPushFlagParameter.setPinIndex(res);
            setPushFlagParameter.setPushStatus(onOff);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetPushFlag(setPushFlagParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * No device or null check: the raw push string goes to the library with API id 35, and only
     * the send result is logged here.
     */
    public void cmdAnalysisPushMsg(String strPushMsg){
        CmdAnalysisPushMsgParameter cmdAnalysisPushMsgParameter = new CmdAnalysisPushMsgParameter();
        cmdAnalysisPushMsgParameter.setApiID(35);
        String apiDesc = "analysisPushMsg";
        cmdAnalysisPushMsgParameter.setApiDescription(apiDesc);
        cmdAnalysisPushMsgParameter.setPushData(strPushMsg);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdAnalysisPushMsg(cmdAnalysisPushMsgParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * Guarded by StringUtil.isEmpty on the MAC instead of a Device; an empty address sends nothing
     * and logs nothing.
     */
    public void GetFirmwareVersion(String macAddress) {
        if (!StringUtil.isEmpty(macAddress)) {
            CmdGetFirmwareVersionParameter cmdGetFirmwareVersionParameter = new CmdGetFirmwareVersionParameter();
            cmdGetFirmwareVersionParameter.setApiID(33);
            String apiDesc = "getDveiceSwVersion";
            cmdGetFirmwareVersionParameter.setApiDescription(apiDesc);
            cmdGetFirmwareVersionParameter.setMacAddr(macAddress);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetFirmwareVersion(cmdGetFirmwareVersionParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Only the MAC is checked; firmwareUpgradeUrl is passed on unchecked.
     */
    public void firmwareUpgrade(String macAddress, String firmwareUpgradeUrl) {
        if (!StringUtil.isEmpty(macAddress)) {
            CmdFirmwareUpgradeParameter cmdFirmwareUpgradeParameter = new CmdFirmwareUpgradeParameter();
            cmdFirmwareUpgradeParameter.setApiID(32);
            String apiDesc = "deviceSwUpgrade";
            cmdFirmwareUpgradeParameter.setApiDescription(apiDesc);
            cmdFirmwareUpgradeParameter.setMacAddr(macAddress);
            cmdFirmwareUpgradeParameter.setSwUrl(firmwareUpgradeUrl);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdFirmwareUpgrade(cmdFirmwareUpgradeParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * flag becomes the library's log level under API id 27; LogSendResult in this class logs
     * regardless of it.
     */
    public void setLog(int flag) {
        CmdSetLogParameter cmdSetLogParameter = new CmdSetLogParameter();
        cmdSetLogParameter.setApiID(27);
		String apiDesc = "setLogLevel";
		cmdSetLogParameter.setApiDescription(apiDesc);
		cmdSetLogParameter.setLogLevel(flag);

        CmdCommonSendResult result = NetworkLibApi.getInstance().setLog(cmdSetLogParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * serverType is passed through unchanged with API id 29.
     */
    public void setServer(int serverType){
        CmdSetServerParameter cmdSetServerParameter = new CmdSetServerParameter();
        cmdSetServerParameter.setApiID(29);
        String apiDesc = "selectServerAddr";
        cmdSetServerParameter.setApiDescription(apiDesc);
        cmdSetServerParameter.setServerType(serverType);

        CmdCommonSendResult result = NetworkLibApi.getInstance().setServer(cmdSetServerParameter);
        LogSendResult(result, apiDesc);
    }
    /**
     * API id 25 with the MAC only; a null device sends nothing.
     */
    public void resetFactorySetting(Device device){
        if(device != null) {
            CmdResetFactorySettingParameter cmdResetFactorySettingParameter = new CmdResetFactorySettingParameter();
            cmdResetFactorySettingParameter.setApiID(25);
            String apiDesc = "setFactorySetting";
            cmdResetFactorySettingParameter.setApiDescription(apiDesc);
            cmdResetFactorySettingParameter.setMacAddr(device.getMacAddr());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdResetFactorySetting(cmdResetFactorySettingParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Counterpart to lockDevice, using API id 24 instead of 10.
     */
    public void unLockDevice(Device device){
        if(device != null){
            CmdUnlockDeviceParameter cmdUnlockDeviceParameter = new CmdUnlockDeviceParameter();
            cmdUnlockDeviceParameter.setApiID(24);
            String apiDesc = "unlockDevice";
            cmdUnlockDeviceParameter.setApiDescription(apiDesc);
            cmdUnlockDeviceParameter.setMacAddr(device.getMacAddr());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdUnlockDevice (cmdUnlockDeviceParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Reports the phone's network state to the library as a type: 2 when not connected, 1 on Wi-Fi
     * together with the phone IP and broadcast address, and 0 when connected some other way, in
     * which case no address is set.
     */
    public void setNetworkIp(){
        CmdSetNetworkIpParameter cmdSetNetworkIpParameter = new CmdSetNetworkIpParameter();
        cmdSetNetworkIpParameter.setApiID(4);
        String apiDesc = "setPhoneIp";
        cmdSetNetworkIpParameter.setApiDescription(apiDesc);
            // Connectivity is read at call time, so the library only learns of a network change
            // when this is called again.
            boolean netConnected = AppUtil.isNetworkConnected(MApplication.getInstance());
            if(netConnected) {
                boolean wifiConnected = AppUtil.isWifiConnected(MApplication.getInstance().getApplicationContext());
                if (wifiConnected) {
                    cmdSetNetworkIpParameter.setNetworkType(1);
                    cmdSetNetworkIpParameter.setPhoneIp(AppUtil.getPhoneIpAddress());
                    cmdSetNetworkIpParameter.setBroadcastAddr(AppUtil.getBroadCastAddress());
                }
                else {
                    cmdSetNetworkIpParameter.setNetworkType(0);
                }
            }
            else {
                cmdSetNetworkIpParameter.setNetworkType(2);
            }

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetNetworkIp(cmdSetNetworkIpParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * sleep goes through as the app-pause value, with no mapping applied.
     */
    public void setPhoneSleep(int sleep){
        CmdSetPhoneSleepParameter cmdSetPhoneSleepParameter = new CmdSetPhoneSleepParameter();
        cmdSetPhoneSleepParameter.setApiID(5);
        String apiDesc = "setSleepMode";
        cmdSetPhoneSleepParameter.setApiDescription(apiDesc);
        cmdSetPhoneSleepParameter.setAppPause(sleep);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetPhoneSleep(cmdSetPhoneSleepParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * Checked like GetFirmwareVersion, on the MAC string rather than a Device.
     */
    public void queryDeviceCurrentEnergy(String deviceMac){ //query energy now
        if (!StringUtil.isEmpty(deviceMac)) {
            CmdQueryCurrentEnergyParameter cmdQueryCurrentEnergyParameter = new CmdQueryCurrentEnergyParameter();
            cmdQueryCurrentEnergyParameter.setApiID(31);  //api id
            String apiDesc = "QueryCurrentEnergy";
            cmdQueryCurrentEnergyParameter.setApiDescription(apiDesc);
            cmdQueryCurrentEnergyParameter.setMacAddr(deviceMac); //device mac

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdQueryDeviceCurrentEnergy(cmdQueryCurrentEnergyParameter);   //query energy now
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Sends the API id 7 control command with bright level 0xFF. Unlike the other API id 7
     * senders, it never sets the resend flag.
     */
    public void restartRouter(Device device, int led) { //reboot router
        if (device != null) {
            CmdControlDeviceParameter controlParam = new CmdControlDeviceParameter();
            controlParam.setApiID(7); //api id
            String apiDesc = "setBright";
            controlParam.setApiDescription(apiDesc);
            controlParam.setMacAddr(device.getMacAddr());
            controlParam.setPinIndex(led);
            controlParam.setBrightLevel(0xFF);
            controlParam.setPinIndex(0);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdControlDevice(controlParam);   //reboot router
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * ssid must be non-null, because a null value throws outside what the catch handles, which is
     * only UnsupportedEncodingException. The SSID is encoded with the platform default charset and
     * decoded as UTF-8; on Android, where the default is UTF-8, this yields an equal string.
     */
    public void searchSmartLink_V3_V7(String ssid, String pwd, int time){ //network config : v3 or v7

        try {
            CmdSearchDeviceParameter searchParam = new CmdSearchDeviceParameter();
            searchParam.setApiID(2); //api id
            String apiDesc = "searchDevice";
            searchParam.setApiDescription(apiDesc);

            searchParam.setUtf8OfSSID(new String(ssid.getBytes(), "utf-8"));
            searchParam.setPassword(pwd);

            searchParam.setWaitSeconds(time);
            // isNew 0 is the only difference from searchSmartLink_V8_V7, which sends 1.
            searchParam.setIsNew(0);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSearchSmartLink(searchParam);
            LogSendResult(result, apiDesc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as searchSmartLink_V3_V7, including the non-null ssid rule, but with isNew set to 1.
     */
    public void searchSmartLink_V8_V7(String ssid, String pwd, int time){//network config : v8 or v7

        try {
            CmdSearchDeviceParameter searchParam = new CmdSearchDeviceParameter();
            searchParam.setApiID(2); //api id
            String apiDesc = "searchDevice";
            searchParam.setApiDescription(apiDesc);

            searchParam.setUtf8OfSSID(new String(ssid.getBytes(), "utf-8"));
            searchParam.setPassword(pwd);

            searchParam.setWaitSeconds(time);
            searchParam.setIsNew(1);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSearchSmartLink(searchParam);
            LogSendResult(result, apiDesc);
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends API id 3 with no other values.
     */
    public void stopSearchDevice() {/*stop search*/
        CmdStopSearchDeviceParameter cmdStopSearchDeviceParameter=new CmdStopSearchDeviceParameter();

        cmdStopSearchDeviceParameter.setApiID(3);
        String apiDesc = "stopSearchDevice";
        cmdStopSearchDeviceParameter.setApiDescription(apiDesc);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdStopSearchDevice(cmdStopSearchDeviceParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * The three access-point commands use API ids 0x80 to 0x82, above every other id used in this
     * class.
     */
    public void getAPList(){
        CmdGetApListParameter getApListParameter = new CmdGetApListParameter();
        getApListParameter.setApiID(0x80);
        String apiDesc = "getApList";
        getApListParameter.setApiDescription(apiDesc);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetApList(getApListParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * ssid and pwd go out unchanged, without the re-encoding step of the smart-link searches.
     */
    public void setApSSID(String ssid, String pwd){
        CmdSetApSSIDParameter setApSSIDParameter = new CmdSetApSSIDParameter();
        setApSSIDParameter.setApiID(0x81);
        String apiDesc = "setApSSID";
        setApSSIDParameter.setApiDescription(apiDesc);
        setApSSIDParameter.setApSsid(ssid);
        setApSSIDParameter.setApPassword(pwd);
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAppSSID(setApSSIDParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * API id 0x82 with no other values.
     */
    public void resetToStaMode(){
        CmdResetToStaModeParameter resetToStaModeParameter = new CmdResetToStaModeParameter();
        resetToStaModeParameter.setApiID(0x82);
        String apiDesc = "resetToStaMode";
        resetToStaModeParameter.setApiDescription(apiDesc);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdResetToStaMode(resetToStaModeParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * device must be non-null; the mode sent is the device's stored spot-light mode, so that value
     * has to be set on the device before calling.
     */
    public void setPIRMode(Device device) {
        CmdSetPIRMode setPIRModeParameter = new CmdSetPIRMode();
        setPIRModeParameter.setApiID(39);
        String apiDesc = "setPIRMode";
        setPIRModeParameter.setApiDescription(apiDesc);
        setPIRModeParameter.setMacAddr(device.getMacAddr());
        setPIRModeParameter.setMode(device.getSpotLightMode());

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetPIRMode(setPIRModeParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * No null check; reads the macAddr field directly rather than through getMacAddr, as the other
     * PIR getters do.
     */
    public void getPIRMode(Device device) {
        CmdGetPIRMode getPIRModeParameter = new CmdGetPIRMode();
        getPIRModeParameter.setApiID(40);
        String apiDesc = "getPIRMode";
        getPIRModeParameter.setApiDescription(apiDesc);
        getPIRModeParameter.setMacAddr(device.macAddr);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetPIRMode(getPIRModeParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * device is null-checked, but getSpotLightInfo() must also be non-null; its six sensor values
     * are copied into the parameter one by one.
     */
    public void setPIRSensorParam(Device device) {
        if(device != null) {
            CmdSetPIRSensorParam setPIRSensorParam = new CmdSetPIRSensorParam();
            setPIRSensorParam.setApiID(41);
            String apiDesc = "setPIRSensorParam";
            setPIRSensorParam.setApiDescription(apiDesc);
            setPIRSensorParam.setMacAddr(device.getMacAddr());
            setPIRSensorParam.setSensorMode(device.getSpotLightInfo().getSensorMode());
            setPIRSensorParam.setSensorLux(device.getSpotLightInfo().getSensorLux());
            setPIRSensorParam.setSensorSensitivity(device.getSpotLightInfo().getSensorSensitivity());
            setPIRSensorParam.setSensorDuration(device.getSpotLightInfo().getSensorDuration());
            setPIRSensorParam.setSensorDusk(device.getSpotLightInfo().getSensorDusk());
            setPIRSensorParam.setSensorTime(device.getSpotLightInfo().getSensorTime());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetPIRSensorParam(setPIRSensorParam);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Same shape as getPIRMode, with API id 42.
     */
    public void getPIRSensorParam(Device device) {
        CmdGetPIRSensorParam getPIRSensorParamParameter = new CmdGetPIRSensorParam();
        getPIRSensorParamParameter.setApiID(42);
        String apiDesc = "getPIRSensorParam";
        getPIRSensorParamParameter.setApiDescription(apiDesc);
        getPIRSensorParamParameter.setMacAddr(device.macAddr);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetPIRSensorParam(getPIRSensorParamParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * device must be non-null; the panic mode sent is the device's stored value.
     */
    public void setPIRPanicMode(Device device) {
        CmdSetPIRPanicMode setPIRPanicModeParameter = new CmdSetPIRPanicMode();
        setPIRPanicModeParameter.setApiID(43);
        String apiDesc = "setPIRPanicMode";
        setPIRPanicModeParameter.setApiDescription(apiDesc);
        setPIRPanicModeParameter.setMacAddr(device.getMacAddr());
        setPIRPanicModeParameter.setPanicMode(device.getSpotLightPanicMode());

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetPIRPanicMode(setPIRPanicModeParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * API id 44; reads the macAddr field directly, with no null check.
     */
    public void getPIRPanicMode(Device device) {
        CmdGetPIRPanicMode getPIRPanicModeParameter = new CmdGetPIRPanicMode();
        getPIRPanicModeParameter.setApiID(44);
        String apiDesc = "getPIRPanicMode";
        getPIRPanicModeParameter.setApiDescription(apiDesc);
        getPIRPanicModeParameter.setMacAddr(device.macAddr);

        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetPIRPanicMode(getPIRPanicModeParameter);
        LogSendResult(result, apiDesc);
    }

    /**
     * Uses the same parameter class as querySunAlarm, but with API id 46 and a different library
     * call; the index is fixed at 0.
     */
    public void querySunAlarmOffset(Device device, int res){
        if(device != null) {
            CmdGetSunAlarmParameter getAlarmParameter = new CmdGetSunAlarmParameter();
            getAlarmParameter.setApiID(46);
            String apiDesc = "getSunTimerOffset";
            getAlarmParameter.setApiDescription(apiDesc);
            getAlarmParameter.setMacAddr(device.getMacAddr());
            getAlarmParameter.setPinIndex(res);
            int alarmIndex = 0;
            getAlarmParameter.setIndex(alarmIndex);

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetSunAlarmOffset(getAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * sunTimerOffset must be non-null. The index is fixed at 1, and the repeat byte is built by
     * DateTimeUtil.getFlagByte from seven flags all set to true, so every call sends the same
     * repeat value whatever the offset holds.
     */
    public void setSunAlarmOffset(Device device, int res, SunTimerOffset sunTimerOffset){
        if(device != null) {

            byte repeat = 0 ;
            boolean[] repeatData = new boolean[7];
            repeatData[0] = true;
            repeatData[1] = true;
            repeatData[2] = true;
            repeatData[3] = true;
            repeatData[4] = true;
            repeatData[5] = true;
            repeatData[6] = true;

            repeat = DateTimeUtil.getFlagByte(repeatData);

            CmdSetSunAlarmParameter setAlarmParameter = new CmdSetSunAlarmParameter();
            setAlarmParameter.setApiID(45);
            String apiDesc = "setSunTimerOffset";
            setAlarmParameter.setApiDescription(apiDesc);
            setAlarmParameter.setMacAddr(device.getMacAddr());
            setAlarmParameter.setPinIndex(res);
            setAlarmParameter.setIndex(1);
            setAlarmParameter.setRepeat(repeat);
            setAlarmParameter.setbActivated(sunTimerOffset.getbActivated());

            // Offsets, enables, offset types, switches and hold times are each copied separately
            // for the sunrise and sunset sides.
            setAlarmParameter.setSunriseHour(sunTimerOffset.getSunriseOffsetHour());
            setAlarmParameter.setSunriseMinute(sunTimerOffset.getSunriseOffsetMin());

            setAlarmParameter.setSunsetHour(sunTimerOffset.getSunsetOffsetHour());
            setAlarmParameter.setSunsetMinute(sunTimerOffset.getSunsetOffsetMin());

            setAlarmParameter.setSunriseActivated(sunTimerOffset.getSunriseEnable());
            setAlarmParameter.setSunriseOffsetType(sunTimerOffset.getSunriseOffsetType());

            setAlarmParameter.setSunsetActivated(sunTimerOffset.getSunsetEnable());
            setAlarmParameter.setSunsetOffsetType(sunTimerOffset.getSunsetOffsetType());

            setAlarmParameter.setSunriseSwitch(sunTimerOffset.getSunriseSwitch());
            setAlarmParameter.setSunsetSwitch(sunTimerOffset.getSunsetSwitch());

            setAlarmParameter.setSunriseHoldHour(sunTimerOffset.getSunriseCountDownHour());
            setAlarmParameter.setSunriseHoldMinute(sunTimerOffset.getSunriseCountDownMin());

            setAlarmParameter.setSunsetHoldHour(sunTimerOffset.getSunsetCountDownHour());
            setAlarmParameter.setSunsetHoldMinute(sunTimerOffset.getSunsetCountDownMin());

            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetSunAlarmOffset(setAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * API id 55, with index 0 as in the other queries.
     */
    public void querySunAlarm(Device device, int res){
        if(device != null) {
            CmdGetSunAlarmParameter getAlarmParameter = new CmdGetSunAlarmParameter();
            getAlarmParameter.setApiID(55);
            String apiDesc = "getSunAlarm";
            getAlarmParameter.setApiDescription(apiDesc);
            getAlarmParameter.setMacAddr(device.getMacAddr());
            getAlarmParameter.setPinIndex(res);
            int alarmIndex = 0;

            getAlarmParameter.setIndex(alarmIndex);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetSunAlarm(getAlarmParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * status goes through as the group status, whereas setGroupAlarm and
     * setGroupAlarm_reverseSwitch fix group status at 1 on their alarm commands.
     */
    public void setDeviceAddGroup(Device device, int status){
        if(device != null) {
            CmdAddDeviceToGroup setAddGroupParameter = new CmdAddDeviceToGroup();
            setAddGroupParameter.setApiID(48);
            String apiDesc = "setDeviceAddGroup";
            setAddGroupParameter.setApiDescription(apiDesc);
            setAddGroupParameter.setMacAddr(device.getMacAddr());
            setAddGroupParameter.setGroupStatus(status);
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetDeviceAddGroup(setAddGroupParameter);
            LogSendResult(result, apiDesc);
        }
    }
    /**
     * Unlike the senders, this returns the library's string directly and logs nothing. A null
     * timer yields the literal "empty" without reaching the library. Only start hour, stop hour
     * and repeat are passed; minutes are not.
     */
    public String parseTimeToUTC(Timer timer) {
        String utcTime = "empty";
        if (timer != null) {
            CmdParseUTCParam cmdParseUTCParam = new CmdParseUTCParam();
            cmdParseUTCParam.setApiID(53);
            String apiDesc = "parseToUTCTime";
            cmdParseUTCParam.setApiDescription(apiDesc);
            cmdParseUTCParam.setStartHour(timer.getStartHour());
            cmdParseUTCParam.setStopHour(timer.getStopHour());
            cmdParseUTCParam.setRepeat(timer.getRepeat());
            utcTime = NetworkLibApi.getInstance().cmdParseTimeToUTC(cmdParseUTCParam);
        }
        return utcTime;
    }
    /**
     * Same as parseTimeToUTC, with API id 54 and the library's local conversion; it also returns
     * "empty" for a null timer.
     */
    public String parseTimeToLocal(Timer timer){
        String localTime = "empty";
        if(timer != null) {
            CmdParseUTCParam cmdParseUTCParam = new CmdParseUTCParam();
            cmdParseUTCParam.setApiID(54);
            String apiDesc = "parseToLocalTime";
            cmdParseUTCParam.setApiDescription(apiDesc);

            cmdParseUTCParam.setStartHour(timer.getStartHour());
            cmdParseUTCParam.setStopHour(timer.getStopHour());
            cmdParseUTCParam.setRepeat(timer.getRepeat());

            localTime = NetworkLibApi.getInstance().cmdParseTimeToLocal(cmdParseUTCParam);
        }
        return localTime;
    }

    /**
     * result must be non-null. Both outcomes log at warn level under TAG, prefixed with apiDesc; a
     * failure line also appends the result's exception.
     */
    public void LogSendResult(CmdCommonSendResult result, String apiDesc){
        if (result.isResult()) {
            Log.w(TAG, apiDesc + " send Success");
        }
        else {
            Log.w(TAG, apiDesc + " send Failed:" + result.getException());
        }
    }

    //set internal device router check time
    public void setRouterCheckTime(Device device){
        // Sends the device's stored router check time with API id 56; a null device sends nothing.
        if(device != null) {
            CmdSetRouterParameter setRouterParameter = new CmdSetRouterParameter();

            setRouterParameter.setApiID(56);
            String apiDesc = "setRouterCheckTime";
            setRouterParameter.setApiDescription(apiDesc);
            setRouterParameter.setMacAddr(device.getMacAddr());
            setRouterParameter.setCheckTime(device.getRouterCheckTime());
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetRouterCheckTime(setRouterParameter);
            LogSendResult(result, apiDesc);
        }
    }

    /**
     * Read counterpart using API id 57 and the generic MAC-only parameter class, since no other
     * value is needed.
     */
    public void getRouterCheckTime(Device device){
        if(device != null){
            CmdCommandWithMacParameter cmdCommandWithMacParameter = new CmdCommandWithMacParameter();
            cmdCommandWithMacParameter.setApiID(57);
            String apiDesc = "getRouterCheckTime";
            cmdCommandWithMacParameter.setApiDescription(apiDesc);
            cmdCommandWithMacParameter.setMacAddr(device.getMacAddr());
            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetRouterCheckTime(cmdCommandWithMacParameter);
            LogSendResult(result, apiDesc);
        }
    }
}
