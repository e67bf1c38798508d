/*
 * Runs a background HandlerThread whose Handler turns incoming Messages into typed result objects
 * and hands them to one registered NetworkLibCallback. A producer posts a Message to
 * messageReceivedHandler with msg.what set to a command code and msg.obj set to a JSON String. On
 * the worker thread, handleMessage uses the code to pick a fastjson target class and a callback
 * method. The callback therefore always runs on that worker thread, not the caller's or the main
 * thread. The callback can be swapped or cleared at any time, and releaseThread stops the worker's
 * looper.
 */
package com.rallador.rec.netlib.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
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
import com.rallador.rec.netlib.result.CmdSetAntiTheftResult;
import com.rallador.rec.netlib.result.CmdSetApSSIDResult;
import com.rallador.rec.netlib.result.CmdSetCountDownResult;
import com.rallador.rec.netlib.result.CmdSetPIRModeResult;
import com.rallador.rec.netlib.result.CmdSetPIRPanicModeResult;
import com.rallador.rec.netlib.result.CmdSetPIRSensorParamResult;
import com.rallador.rec.netlib.result.CmdSetPushFlagResult;
import com.rallador.rec.netlib.result.CmdSetSunAlarmOffsetResult;
import com.rallador.rec.netlib.result.CmdUnlockDeviceResult;

/**
 * Subclasses get the protected Handler and releaseThread, so they are the ones that feed messages
 * in and end the worker's lifetime.
 */
public class NetworkLibHandler {

    /**
     * Bound to the worker thread's Looper in createMessageReceivedHandler. Every message sent to
     * it must carry a String in obj, because handleMessage casts obj to String before dispatching.
     * Once releaseThread has quit the looper, Android's Handler send methods return false and the
     * message is not delivered.
     */
    protected Handler messageReceivedHandler;

    /**
     * The worker thread owned by this instance, from the constructor until releaseThread sets it
     * to null. It is never recreated afterwards.
     */
    private HandlerThread thread;

    /**
     * The single receiver of parsed results. It is written from whichever thread calls the setters
     * and read on the worker thread each time a message is handled.
     */
    private NetworkLibCallback netLibCallback;

    /**
     * Builds and starts the worker thread and its Handler, so an instance can accept messages as
     * soon as construction returns.
     */
    public NetworkLibHandler() {
        if (thread != null ) {
            thread.interrupt();
            thread = null;
        }
        // The thread runs at background scheduling priority. The name "handleNetLibMsg" makes it
        // easy to spot in thread dumps.
        thread = new HandlerThread("handleNetLibMsg", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // As a daemon thread, the worker does not by itself keep the process's Java runtime alive.
        thread.setDaemon(true);
        // The thread must be started before createMessageReceivedHandler runs.
        // HandlerThread.getLooper waits for a started thread to prepare its Looper and returns
        // null if the thread was never started.
        thread.start();
        // This creates the Handler that the rest of the class relies on. Without it,
        // messageReceivedHandler would stay null.
        createMessageReceivedHandler();
    }

    /**
     * Replaces any earlier callback, so only the most recent one receives results. The new
     * callback takes effect from the next message the worker handles.
     */
    public void setNetLibCallback(NetworkLibCallback callback) {
        this.netLibCallback = callback;
    }

    /**
     * Returns the current receiver, or null if none was set or it was removed.
     */
    public NetworkLibCallback getNetLibCallback() {
        return this.netLibCallback;
    }

    /**
     * After this, incoming messages are still parsed on the worker thread, but the results are
     * dropped because every case checks for null before calling out.
     */
    public void removeNetLibCallback() {
        this.netLibCallback = null;
    }

    /**
     * Creates the Handler subclass on the worker's looper. Each message is handled in arrival
     * order, one at a time, so callbacks never overlap with each other.
     */
    private void createMessageReceivedHandler() {
        messageReceivedHandler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                // Only fastjson's JSONException is caught here. A malformed payload is logged and
                // that message is skipped, while the looper keeps handling later messages.
                try {
                    // msg.what is the command type, msg.obj the JSON payload
                    String jsonMsg = (String)msg.obj;
                    // Each case follows the same pattern: parse the String into the class tied to
                    // that code, then call one callback method if a receiver is set. For example,
                    // what = 12 with a JSON body becomes a CmdOnlineStatusResult delivered through
                    // onCmdGetOnlineCallback. Codes with no case, such as 1 or 3, are silently
                    // ignored.
                    switch (msg.what) {
                        case 12:
                            CmdOnlineStatusResult getOnlineStatus = JSON.parseObject(jsonMsg, CmdOnlineStatusResult.class);
                            // Parsing happens before this check, so a payload is parsed even when
                            // nobody is listening.
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetOnlineCallback(getOnlineStatus);
                            }
                            break;

                        // Codes 7, 8 and 9 all parse into CmdDeviceStatusResult. They are told
                        // apart only by the callback they reach: control reply, status query
                        // reply, and status report.
                        case 7:
                            CmdDeviceStatusResult setDeviceStatus = JSON.parseObject(jsonMsg, CmdDeviceStatusResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdControlDeviceCallback(setDeviceStatus);
                            }
                            break;

                        case 8:
                            CmdDeviceStatusResult getDeviceStatus = JSON.parseObject(jsonMsg, CmdDeviceStatusResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetDeviceStatusCallback(getDeviceStatus);
                            }
                            break;

                        case 11:
                            CmdDeviceInfoResult deviceInfo = JSON.parseObject(jsonMsg, CmdDeviceInfoResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetDeviceInfoCallback(deviceInfo);
                            }
                            break;

                        // Code 2 delivers one CmdSearchDeviceResult per message. Several search
                        // hits therefore arrive as several messages and several callback calls.
                        case 2:
                            CmdSearchDeviceResult device = JSON.parseObject(jsonMsg, CmdSearchDeviceResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdSearchDeviceCallback(device);
                            }
                            break;

                        case 13:
                            CmdSetAlarmResult setAlarm = JSON.parseObject(jsonMsg, CmdSetAlarmResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdSetAlarmCallback(setAlarm);
                            }
                            break;

                        case 14:
                            CmdGetAlarmResult queryAlarm = JSON.parseObject(jsonMsg, CmdGetAlarmResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetAlarmCallback(queryAlarm);
                            }
                            break;

                        case 9:
                            CmdDeviceStatusResult reportDeviceStatus = JSON.parseObject(jsonMsg, CmdDeviceStatusResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdDeviceStatusReport(reportDeviceStatus);
                            }
                            break;

                        // Code 22 parses into CmdSetPushFlagResult but is delivered through
                        // onCmdSetPushMsgStatusCallback. The class name and the callback name
                        // differ, so check both when changing either one.
                        case 22:
                            CmdSetPushFlagResult setPushMsg = JSON.parseObject(jsonMsg, CmdSetPushFlagResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdSetPushMsgStatusCallback(setPushMsg);
                            }
                            break;

                        // Codes 55 and 46 both parse into CmdGetSunAlarmOffsetResult but reach
                        // different callbacks: onCmdGetSunAlarmCallback and
                        // onCmdGetSunAlarmOffsetCallback. Changing that result class affects both.
                        case 55:
                            CmdGetSunAlarmOffsetResult querySunAlarm = JSON.parseObject(jsonMsg, CmdGetSunAlarmOffsetResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetSunAlarmCallback(querySunAlarm);
                            }
                            break;

                        // Code 6 reuses CmdOnlineStatusResult from code 12. Code 12 answers a
                        // query and goes to onCmdGetOnlineCallback, while code 6 goes to the
                        // report callback onCmdOnlineStatusReport.
                        case 6:
                            CmdOnlineStatusResult onlineChange = JSON.parseObject(jsonMsg, CmdOnlineStatusResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdOnlineStatusReport(onlineChange);
                            }
                            break;

                        case 16:
                            CmdSetAntiTheftResult setAntiTheft = JSON.parseObject(jsonMsg, CmdSetAntiTheftResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdSetAntiTheftCallback(setAntiTheft);
                            }
                            break;

                        case 17:
                            CmdGetAntiTheftResult queryAntiTheft = JSON.parseObject(jsonMsg, CmdGetAntiTheftResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetAntiTheftCallback(queryAntiTheft);
                            }
                            break;

                        case 28:
                            CmdGetDeviceIpResult deviceIp = JSON.parseObject(jsonMsg, CmdGetDeviceIpResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetDeviceIpCallback(deviceIp);
                            }
                            break;

                        case 19:
                            CmdSetCountDownResult setCountDown = JSON.parseObject(jsonMsg, CmdSetCountDownResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdSetCountDownCallback(setCountDown);
                            }
                            break;

                        case 20:
                            CmdGetCountDownResult queryCountDown = JSON.parseObject(jsonMsg, CmdGetCountDownResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdGetCountDownCallback(queryCountDown);
                            }
                            break;

                        case 10:
                            CmdLockDeviceResult lockDevice = JSON.parseObject(jsonMsg, CmdLockDeviceResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdLockDeviceCallback(lockDevice);
                            }
                            break;

                        case 24:
                            CmdUnlockDeviceResult unlockDevice = JSON.parseObject(jsonMsg, CmdUnlockDeviceResult.class);
                            if (netLibCallback != null) {
                                netLibCallback.onCmdUnlockDeviceCallback(unlockDevice);
                            }
                            break;
                        // Code 30 uses the same path as the command replies. A device exception
                        // report is parsed into CmdExceptionResult and passed to
                        // onCmdExceptionReport.
                        case 30:
                            CmdExceptionResult exceptionResult = JSON.parseObject(jsonMsg, CmdExceptionResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdExceptionReport(exceptionResult);
                            }
                            break;
                        case 31:
                            CmdQueryCurrentEnergyResult currentEnergy = JSON.parseObject(jsonMsg, CmdQueryCurrentEnergyResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdQueryCurrentEnergyCallback(currentEnergy);
                            }
                            break;
                        // The callback method name onCmdResetFacotrySettingCallback must match
                        // NetworkLibCallback exactly as spelled here.
                        case 25:
                            CmdResetFactorySettingResult resetFactory = JSON.parseObject(jsonMsg, CmdResetFactorySettingResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdResetFacotrySettingCallback(resetFactory);
                            }
                            break;
                        case 32:
                            CmdFirmwareUpgradeResult firmwareUpgrade = JSON.parseObject(jsonMsg, CmdFirmwareUpgradeResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdFirmwareUpgradeCallback(firmwareUpgrade);
                            }
                            break;

                        // Codes 39 to 44 come in set/get pairs for the PIR mode, sensor parameters
                        // and panic mode. In each pair the odd code is the set reply and the even
                        // code is the get reply.
                        case 39:
                            CmdSetPIRModeResult setModeResult = JSON.parseObject(jsonMsg, CmdSetPIRModeResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdSetPIRModeCallback(setModeResult);
                            }
                            break;
                        case 40:
                            CmdGetPIRModeResult getModeResult = JSON.parseObject(jsonMsg, CmdGetPIRModeResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetPIRModeCallback(getModeResult);
                            }
                            break;
                        case 41:
                            CmdSetPIRSensorParamResult setSensorResult = JSON.parseObject(jsonMsg,
                                    CmdSetPIRSensorParamResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdSetPIRSensorParamCallback(setSensorResult);
                            }
                            break;
                        case 42:
                            CmdGetPIRSensorParamResult getSensorResult = JSON.parseObject(jsonMsg,
                                    CmdGetPIRSensorParamResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetPIRSensorParamCallback(getSensorResult);
                            }
                            break;
                        case 43:
                            CmdSetPIRPanicModeResult setPanicResult = JSON.parseObject(jsonMsg,
                                    CmdSetPIRPanicModeResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdSetPIRPanicModeCallback(setPanicResult);
                            }
                            break;
                        case 44:
                            CmdGetPIRPanicModeResult getPanicResult = JSON.parseObject(jsonMsg,
                                    CmdGetPIRPanicModeResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetPIRPanicModeCallback(getPanicResult);
                            }
                            break;
                        case 45:
                            CmdSetSunAlarmOffsetResult setSunAlarmOffset = JSON.parseObject(jsonMsg,
                                    CmdSetSunAlarmOffsetResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdSetSunAlarmOffsetCallback(setSunAlarmOffset);
                            }
                            break;
                        case 46:
                            CmdGetSunAlarmOffsetResult querySunAlarmOffset = JSON.parseObject(jsonMsg,
                                    CmdGetSunAlarmOffsetResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetSunAlarmOffsetCallback(querySunAlarmOffset);
                            }
                            break;
                        // Code 56 parses into the generic CmdCommonResult, while its counterpart,
                        // code 57, uses the dedicated CmdGetRouterResult.
                        case 56:
                            CmdCommonResult setRouter = JSON.parseObject(jsonMsg, CmdCommonResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdSetRouterCheckTimeCallback(setRouter);
                            }
                            break;
                        case 57:
                            CmdGetRouterResult routerResult = JSON.parseObject(jsonMsg, CmdGetRouterResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetRouterCheckTimeCallback(routerResult);
                            }
                            break;

                        case 33:
                            CmdGetFirmwareVersionResult firmwareVersion = JSON.parseObject(jsonMsg, CmdGetFirmwareVersionResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdGetFirmwareVersionCallback(firmwareVersion);
                            }
                            break;
                        // Code 34 is a report delivered through onCmdPushMsgReport. Code 35, just
                        // below, carries a CmdAnalysisPushMsgResult to its own callback.
                        case 34:
                            CmdPushMsgResult pushMsg = JSON.parseObject(jsonMsg, CmdPushMsgResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdPushMsgReport(pushMsg);
                            }
                            break;
                        case 35:
                            CmdAnalysisPushMsgResult analysisPushMsg = JSON.parseObject(jsonMsg, CmdAnalysisPushMsgResult.class);
                            if(netLibCallback != null){
                                netLibCallback.onCmdAnalysisPushMsgCallback(analysisPushMsg);
                            }
                            break;
                        // Codes 128 to 130 are separate from the lower range. They cover listing
                        // APs, setting an AP SSID, and returning to station mode.
                        case 128:
                            CmdGetApListResult apListResult = JSON.parseObject(jsonMsg, CmdGetApListResult.class);
                            if(netLibCallback != null) {
                                netLibCallback.onCmdGetApListCallback(apListResult);
                            }
                            break;
                        case 129:
                            CmdSetApSSIDResult apSSIDResult = JSON.parseObject(jsonMsg, CmdSetApSSIDResult.class);
                            if(netLibCallback != null) {
                                netLibCallback.onCmdSetApSSIDCallback(apSSIDResult);
                            }
                            break;
                        case 130:
                            CmdResetToStaModeResult resetToStaModeResult = JSON.parseObject(jsonMsg, CmdResetToStaModeResult.class);
                            if(netLibCallback != null) {
                                netLibCallback.onCmdResetToStaModeCallback(resetToStaModeResult);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // The stack trace is printed and the message is dropped. No callback is told
                    // that parsing failed, so a receiver waiting for that reply gets nothing.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Looper.quit stops the worker and discards messages still queued, so pending payloads never
     * reach the callback. Calling this again is harmless because the thread reference is cleared.
     * Nothing restarts the worker, so this instance cannot handle messages afterwards.
     */
    protected void releaseThread() {
        if (thread != null ) {
            thread.quit();
            thread = null;
        }
    }
}
