/*
 * Receives results from the network library through the NetworkLibCallback interface and passes
 * each one, unchanged, to the singleton NetLibResultHandler, with one handler method per callback.
 * No state is kept here and nothing is parsed or validated, so results are interpreted in the
 * handler, and behaviour changes belong there. Some handlers are reached from two callbacks, and
 * some callbacks that share a result type go to different handlers. The callback that fires, not
 * the payload type, therefore selects the handling path.
 */
package com.rallador.rec.api;

import android.content.Context;

import com.rallador.rec.netlib.api.NetworkLibCallback;
import com.rallador.rec.netlib.result.CmdAnalysisPushMsgResult;
import com.rallador.rec.netlib.result.CmdCommonResult;
import com.rallador.rec.netlib.result.CmdDeleteAlarmResult;
import com.rallador.rec.netlib.result.CmdDeleteAntiTheftResult;
import com.rallador.rec.netlib.result.CmdDeleteCountDownResult;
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
 * 通用回调设置
 */
public class NetLibCallbackImpl implements NetworkLibCallback {

    /**
     * 搜索设备
     */
    @Override
    public void onCmdSearchDeviceCallback(CmdSearchDeviceResult cmdSearchDeviceResult) {
        // getInstance is called on every callback rather than held in a field, so each result
        // reaches whatever instance the singleton returns at that moment; every forwarding method
        // below follows the same pattern.
        NetLibResultHandler.getInstance().handleSearchDevice(cmdSearchDeviceResult);
    }

    /**
     * Shares handleOnlineChangeReport with onCmdGetOnlineCallback, so a reported online-status
     * change and the reply to an online query update state by the same path; editing that handler
     * affects both.
     */
    @Override
    public void onCmdOnlineStatusReport(CmdOnlineStatusResult cmdOnlineStatusResult) {
        NetLibResultHandler.getInstance().handleOnlineChangeReport(cmdOnlineStatusResult);
    }

    @Override
    public void onCmdGetDeviceIpCallback(CmdGetDeviceIpResult cmdGetDeviceIpResult) {
        NetLibResultHandler.getInstance().handleQueryDeviceIp(cmdGetDeviceIpResult);
    }

    /**
     * Three callbacks receive a CmdDeviceStatusResult: this report, onCmdControlDeviceCallback and
     * onCmdGetDeviceStatusCallback. Each goes to its own handler method, so the handler can tell a
     * report from a control reply or a query reply even though the payload type is identical.
     */
    @Override
    public void onCmdDeviceStatusReport(CmdDeviceStatusResult cmdDeviceStatusResult) {
        NetLibResultHandler.getInstance().handleDeviceStatusReport(cmdDeviceStatusResult);
    }

    /**
     * Reply to a control command; it goes to handleControlDevice rather than to the status-report
     * handler above, even though it carries the same result type.
     */
    @Override
    public void onCmdControlDeviceCallback(CmdDeviceStatusResult cmdDeviceStatusResult) {
        NetLibResultHandler.getInstance().handleControlDevice(cmdDeviceStatusResult);
    }

    /**
     * Alarm set and alarm query replies go to separate handler methods, the same set/query split
     * used for the other settings in this class.
     */
    @Override
    public void onCmdSetAlarmCallback(CmdSetAlarmResult cmdSetAlarmResult) {
        NetLibResultHandler.getInstance().handleSetAlarm(cmdSetAlarmResult);
    }


    @Override
    public void onCmdGetAlarmCallback(CmdGetAlarmResult cmdGetAlarmResult) {
        NetLibResultHandler.getInstance().handleQueryAlarm(cmdGetAlarmResult);
    }

    @Override
    public void onCmdDeleteAlarmCallback(CmdDeleteAlarmResult cmdDeleteAlarmResult) {

    }

    @Override
    public void onPushUnregisterResult(Context context, int errorCode) {

    }

    /**
     * Push messages reach the handler by two routes: this raw report goes to
     * handleCmdPushMsgReport, and the parsed form arrives through onCmdAnalysisPushMsgCallback.
     * Keep both in step when changing push handling.
     */
    @Override
    public void onCmdPushMsgReport(CmdPushMsgResult cmdPushMsgResult) {
        NetLibResultHandler.getInstance().handleCmdPushMsgReport(cmdPushMsgResult);
    }

    @Override
    public void onCmdSetPushMsgStatusCallback(CmdSetPushFlagResult cmdSetPushFlagResult) {
        NetLibResultHandler.getInstance().handleSetPushFlag(cmdSetPushFlagResult);
    }

    @Override
    public void onCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result) {
        NetLibResultHandler.getInstance().handleCmdAnalysisPushMsgCallback(result);
    }

    /**
     * Reuses handleOnlineChangeReport (see onCmdOnlineStatusReport), so querying the online state
     * and being told of a change lead to the same update.
     */
    @Override
    public void onCmdGetOnlineCallback(CmdOnlineStatusResult result) {
        NetLibResultHandler.getInstance().handleOnlineChangeReport(result);
    }

    /**
     * Factory reset, firmware version and firmware upgrade results each have a dedicated handler
     * method. No check is made here, so whatever success or failure a result carries is left for
     * the handler to read.
     */
    @Override
    public void onCmdResetFacotrySettingCallback(CmdResetFactorySettingResult result) {
        NetLibResultHandler.getInstance().handleResetFactorySettingResult(result);
    }

    @Override
    public void onCmdGetFirmwareVersionCallback(CmdGetFirmwareVersionResult result) {
        NetLibResultHandler.getInstance().handleGetFirmwareVersionResult(result);
    }

    @Override
    public void onCmdFirmwareUpgradeCallback(CmdFirmwareUpgradeResult result) {
        NetLibResultHandler.getInstance().handleFirmwareUpgradeResult(result);
    }

    @Override
    public void onCmdUnlockDeviceCallback(CmdUnlockDeviceResult result) {

    }

    @Override
    public void onCmdLockDeviceCallback(CmdLockDeviceResult result) {
        NetLibResultHandler.getInstance().handleLockDeviceResult(result);
    }

    /**
     * 获取设备状态
     */
    @Override
    public void onCmdGetDeviceStatusCallback(CmdDeviceStatusResult cmdDeviceStatusResult) {
        // Query reply for device status; compare handleDeviceStatusReport, which receives the same
        // result type through onCmdDeviceStatusReport.
        NetLibResultHandler.getInstance().handleQueryDeviceStatus(cmdDeviceStatusResult);
    }

    @Override
    public void onCmdQueryCurrentEnergyCallback(CmdQueryCurrentEnergyResult result) {
        NetLibResultHandler.getInstance().handleCmdQueryEnergyResult(result);
    }

    /**
     * Exception reports are forwarded like any other result; nothing is caught, logged or filtered
     * at this layer.
     */
    @Override
    public void onCmdExceptionReport(CmdExceptionResult cmdExceptionResult) {
        NetLibResultHandler.getInstance().handleExceptionResult(cmdExceptionResult);
    }

    /**
     * 获取设备信息
     */
    @Override
    public void onCmdGetDeviceInfoCallback(CmdDeviceInfoResult cmdDeviceInfoResult) {
        NetLibResultHandler.getInstance().handleQueryDeviceInfo(cmdDeviceInfoResult);
    }

    /**
     * Count-down query and set replies use separate handlers, and the same query/set split holds
     * below for anti-theft, PIR mode, PIR sensor parameters, PIR panic mode and sun-alarm offset.
     */
    @Override
    public void onCmdGetCountDownCallback(CmdGetCountDownResult result) {
        NetLibResultHandler.getInstance().handleQueryCountDown(result);
    }

    @Override
    public void onCmdSetCountDownCallback(CmdSetCountDownResult result) {
        NetLibResultHandler.getInstance().handleSetCountDownResult(result);
    }

    @Override
    public void onCmdDeleteCountDownCallback(CmdDeleteCountDownResult result) {

    }

    @Override
    public void onCmdGetAntiTheftCallback(CmdGetAntiTheftResult result) {
        NetLibResultHandler.getInstance().handleQueryAntiTheft(result);
    }

    @Override
    public void onCmdSetAntiTheftCallback(CmdSetAntiTheftResult result) {
        NetLibResultHandler.getInstance().handleSetAntiTheft(result);
    }

    @Override
    public void onCmdDeleteAntiTheftCallback(CmdDeleteAntiTheftResult result) {

    }

    /**
     * Access-point list, AP SSID and station-mode reset results each go to their own handler
     * method, with no ordering enforced between them here.
     */
    @Override
    public void onCmdGetApListCallback(CmdGetApListResult result) {
        NetLibResultHandler.getInstance().handleGetApListResult(result);
    }

    @Override
    public void onCmdSetApSSIDCallback(CmdSetApSSIDResult result) {
        NetLibResultHandler.getInstance().handleSetApSSIDResult(result);
    }

    @Override
    public void onCmdResetToStaModeCallback(CmdResetToStaModeResult result) {
        NetLibResultHandler.getInstance().handleResetToStaModeResult(result);
    }

    @Override
    public void onCmdSetPIRModeCallback(CmdSetPIRModeResult result) {
        NetLibResultHandler.getInstance().handleSetPIRModeResult(result);
    }

    @Override
    public void onCmdGetPIRModeCallback(CmdGetPIRModeResult result) {
        NetLibResultHandler.getInstance().handleGetPIRModeResult(result);
    }

    @Override
    public void onCmdSetPIRSensorParamCallback(CmdSetPIRSensorParamResult result) {
        NetLibResultHandler.getInstance().handleSetPIRSensorParamResult(result);
    }

    @Override
    public void onCmdGetPIRSensorParamCallback(CmdGetPIRSensorParamResult result) {
        NetLibResultHandler.getInstance().handleGetPIRSensorParamResult(result);
    }

    @Override
    public void onCmdSetPIRPanicModeCallback(CmdSetPIRPanicModeResult result) {
        NetLibResultHandler.getInstance().handleSetPIRPanicModeResult(result);
    }

    @Override
    public void onCmdGetPIRPanicModeCallback(CmdGetPIRPanicModeResult result) {
        NetLibResultHandler.getInstance().handleGetPIRPanicModeResult(result);
    }

    /**
     * Both this callback and onCmdGetSunAlarmCallback deliver a CmdGetSunAlarmOffsetResult. They
     * go to handleQuerySunAlarmOffset and handleQuerySunAlarm respectively, so which callback
     * fires decides the handler.
     */
    @Override
    public void onCmdGetSunAlarmOffsetCallback(CmdGetSunAlarmOffsetResult cmdGetSunAlarmOffsetResult) {
        NetLibResultHandler.getInstance().handleQuerySunAlarmOffset(cmdGetSunAlarmOffsetResult);
    }

    @Override
    public void onCmdSetSunAlarmOffsetCallback(CmdSetSunAlarmOffsetResult cmdSetSunAlarmOffsetResult) {
        NetLibResultHandler.getInstance().handleSetSunAlarmOffset(cmdSetSunAlarmOffsetResult);
    }
    /**
     * Setting the router check time yields only a CmdCommonResult, handed to handleRouterResult,
     * while the matching query returns a CmdGetRouterResult that goes to handleGetRouterResult.
     */
    @Override
    public void onCmdSetRouterCheckTimeCallback(CmdCommonResult cmdCommonResult) {
        NetLibResultHandler.getInstance().handleRouterResult(cmdCommonResult);
    }

    @Override
    public void onCmdGetRouterCheckTimeCallback(CmdGetRouterResult cmdGetRouterResult){
        NetLibResultHandler.getInstance().handleGetRouterResult(cmdGetRouterResult);
    }

    /**
     * Shares its payload type with onCmdGetSunAlarmOffsetCallback but routes to
     * handleQuerySunAlarm; see that method.
     */
    @Override
    public void onCmdGetSunAlarmCallback(CmdGetSunAlarmOffsetResult cmdGetSunAlarmOffsetResult) {
        NetLibResultHandler.getInstance().handleQuerySunAlarm(cmdGetSunAlarmOffsetResult);
    }
}
