/*
 * Declares one abstract method per kind of result or report from the network library, and none has
 * a default body, so an implementation has to provide all of them. Most methods take their own
 * result class, for example separate Set, Get and Delete result types for alarm, countdown and
 * anti-theft. A few result classes are shared by several methods, so the method that was called,
 * not the object's type, tells the implementer where the result came from. An implementation that
 * updates views from these methods has to do that work on the main thread, as Android requires.
 */
package com.rallador.rec.netlib.api;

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
 * Receives the results the network library reports. NetworkLibHandler calls these on its own
 * worker thread.
 */
public interface NetworkLibCallback {

    void onCmdSearchDeviceCallback(CmdSearchDeviceResult cmdSearchDeviceResult);

    /**
     * Takes the same CmdOnlineStatusResult type as onCmdGetOnlineCallback; only the method that
     * was called tells the two apart.
     */
    void onCmdOnlineStatusReport(CmdOnlineStatusResult cmdOnlineStatusResult);

    void onCmdGetDeviceIpCallback(CmdGetDeviceIpResult cmdGetDeviceIpResult);

    /**
     * CmdDeviceStatusResult arrives through three methods: this one, onCmdControlDeviceCallback
     * and onCmdGetDeviceStatusCallback. Handling for the shared type can be reused, but each
     * method has to be implemented on its own.
     */
    void onCmdDeviceStatusReport(CmdDeviceStatusResult cmdDeviceStatusResult);

    void onCmdControlDeviceCallback(CmdDeviceStatusResult cmdDeviceStatusResult);

    void onCmdSetAlarmCallback(CmdSetAlarmResult cmdSetAlarmResult);

    void onCmdGetAlarmCallback(CmdGetAlarmResult cmdGetAlarmResult);

    void onCmdDeleteAlarmCallback(CmdDeleteAlarmResult cmdDeleteAlarmResult);

    /**
     * The only method that gets a Context and a plain int error code instead of a result object.
     */
    void onPushUnregisterResult(Context context, int errorCode);

    void onCmdPushMsgReport(CmdPushMsgResult cmdPushMsgResult);

    void onCmdSetPushMsgStatusCallback(CmdSetPushFlagResult cmdSetPushFlagResult);

    void onCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result);

    void onCmdGetOnlineCallback(CmdOnlineStatusResult result);

    void onCmdResetFacotrySettingCallback(CmdResetFactorySettingResult result);

    void onCmdGetFirmwareVersionCallback(CmdGetFirmwareVersionResult result);

    void onCmdFirmwareUpgradeCallback(CmdFirmwareUpgradeResult result);

    void onCmdUnlockDeviceCallback(CmdUnlockDeviceResult result);

    void onCmdLockDeviceCallback(CmdLockDeviceResult result);

    void onCmdGetDeviceStatusCallback(CmdDeviceStatusResult cmdDeviceStatusResult);

    void onCmdQueryCurrentEnergyCallback(CmdQueryCurrentEnergyResult result);

    /**
     * Takes CmdExceptionResult, a type used by no other method here.
     */
    void onCmdExceptionReport(CmdExceptionResult cmdExceptionResult);

    void onCmdGetDeviceInfoCallback(CmdDeviceInfoResult cmdDeviceInfoResult);

    void onCmdGetCountDownCallback(CmdGetCountDownResult result);

    void onCmdSetCountDownCallback(CmdSetCountDownResult result);

    void onCmdDeleteCountDownCallback(CmdDeleteCountDownResult result);

    void onCmdGetAntiTheftCallback(CmdGetAntiTheftResult result);

    void onCmdSetAntiTheftCallback(CmdSetAntiTheftResult result);

    void onCmdDeleteAntiTheftCallback(CmdDeleteAntiTheftResult result);

    void onCmdGetApListCallback(CmdGetApListResult result);

    void onCmdSetApSSIDCallback(CmdSetApSSIDResult result);

    void onCmdResetToStaModeCallback(CmdResetToStaModeResult result);

    void onCmdSetPIRModeCallback(CmdSetPIRModeResult result);

    void onCmdGetPIRModeCallback(CmdGetPIRModeResult result);

    void onCmdSetPIRSensorParamCallback(CmdSetPIRSensorParamResult result);

    void onCmdGetPIRSensorParamCallback(CmdGetPIRSensorParamResult result);

    void onCmdSetPIRPanicModeCallback(CmdSetPIRPanicModeResult result);

    void onCmdGetPIRPanicModeCallback(CmdGetPIRPanicModeResult result);

    /**
     * onCmdGetSunAlarmCallback takes this same CmdGetSunAlarmOffsetResult type, so an implementer
     * who wants to treat the two differently has to do so by method, not by type.
     */
    void onCmdGetSunAlarmOffsetCallback(CmdGetSunAlarmOffsetResult cmdGetSunAlarmOffsetResult);

    void onCmdSetSunAlarmOffsetCallback(CmdSetSunAlarmOffsetResult cmdSetSunAlarmOffsetResult);

    /**
     * The only method here that takes the general CmdCommonResult rather than a dedicated result
     * class; its matching getter receives CmdGetRouterResult.
     */
    void onCmdSetRouterCheckTimeCallback(CmdCommonResult cmdCommonResult);

    void onCmdGetRouterCheckTimeCallback(CmdGetRouterResult cmdGetRouterResult);

    void onCmdGetSunAlarmCallback(CmdGetSunAlarmOffsetResult cmdGetSunAlarmOffsetResult);
}
