/*
 * Exposes a native library, loaded as "networkLib", through a lazily created singleton whose
 * command methods share one path: check that the parameter's apiID equals the constant the method
 * expects, serialize the parameter with fastjson, pass the text to lum_nativePushMsgToSdk, and
 * turn the JSON reply into a CmdCommonSendResult in sendMessage. A mismatched apiID stops before
 * any native call. The two time-conversion methods return the native string itself. Native code
 * pushes data back through lum_nativeSendJsonToApp, which queues it on the inherited
 * messageReceivedHandler. deInit tears down the native side and clears the singleton so
 * getInstance starts over.
 */
package com.rallador.rec.netlib.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rallador.rec.netlib.param.CmdAddDeviceToGroup;
import com.rallador.rec.netlib.param.CmdAddDevicesParameter;
import com.rallador.rec.netlib.param.CmdAnalysisPushMsgParameter;
import com.rallador.rec.netlib.param.CmdCommandWithMacParameter;
import com.rallador.rec.netlib.param.CmdControlDeviceParameter;
import com.rallador.rec.netlib.param.CmdDeleteAlarmParameter;
import com.rallador.rec.netlib.param.CmdDeleteAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdDeleteCountDownParameter;
import com.rallador.rec.netlib.param.CmdDeleteDeviceParameter;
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
import com.rallador.rec.netlib.param.CmdSetUseramePasswordParameter;
import com.rallador.rec.netlib.param.CmdStopSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdUnlockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.util.CommonUtils;

/**
 * 网络库接口
 * 网络库跟SDK交互的数据统一是Json格式。
 */
public final class NetworkLibApi extends NetworkLibHandler {
    /**
     * Log tag taken from the simple class name; only buildApiIdErrorResult writes with it, at
     * warning level.
     */
    private static final String TAG = NetworkLibApi.class.getSimpleName();
    /**
     * The shared instance; it is null before the first getInstance call and again after deInit,
     * which is what lets getInstance build a fresh object later.
     */
    private static NetworkLibApi manager;

    /**
     * Private so the only way to obtain an instance is getInstance.
     */
    private NetworkLibApi() {
    }

    static {
        // Runs once when the class is initialized, so the native methods are bound before any
        // instance exists; on Android the name "networkLib" resolves to libnetworkLib.so, and a
        // missing library makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("networkLib");
    }

    /**
     * 单例方法，获取NetworkLibApi实例
     *
     * @return 返回NetworkLibApi实例
     */
    public static NetworkLibApi getInstance() {
        // A new instance is made only when the field is null, which happens on first use and after
        // deInit has reset it.
        if (manager == null) {
            manager = new NetworkLibApi();
        }
        return manager;
    }

    /**
     * 设备加锁
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdLockDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdLockDevice(CmdLockDeviceParameter parameter) {
        // Each command method gates on one fixed apiID, here 10: a parameter reporting any other
        // value, for example 7, gets the "apiID error" result and nothing is serialized or sent; a
        // null parameter throws NullPointerException at this call.
        if (parameter.getApiID() != 10) {
            return buildApiIdErrorResult();
        }
        // fastjson serializes the object through its getters, so the apiID travels inside the JSON
        // with the other fields and the native side receives one self-describing string.
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 控制设备
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdControlDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdControlDevice(CmdControlDeviceParameter parameter) {
        // Device control requires apiID 7; passing a parameter built for another command fails
        // here rather than in native code.
        if (parameter.getApiID() != 7) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设备解锁
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdUnlockDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdUnlockDevice(CmdUnlockDeviceParameter parameter) {
        // Unlock requires apiID 24, separate from lock's 10, even though both follow the same send
        // path.
        if (parameter.getApiID() != 24) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置手机休眠
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetPhoneSleepParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetPhoneSleep(CmdSetPhoneSleepParameter parameter) {
        // Phone sleep setting requires apiID 5.
        if (parameter.getApiID() != 5) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备详细信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetDeviceInfoParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetDeviceInfo(CmdGetDeviceInfoParameter parameter) {
        // Device detail query requires apiID 11.
        if (parameter.getApiID() != 11) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备状态
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetDeviceStatusParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetDeviceStatus(CmdGetDeviceStatusParameter parameter) {
        // Status query requires apiID 8, distinct from the online-status query's 12.
        if (parameter.getApiID() != 8) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置网络IP地址
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetNetworkIpParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetNetworkIp(CmdSetNetworkIpParameter parameter) {
        // Setting the network IP requires apiID 4; reading the device IP uses 28 in
        // cmdGetDeviceIp.
        if (parameter.getApiID() != 4) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备在线状态
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetOnlineStatusParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetOnlineStatus(CmdGetOnlineStatusParameter parameter) {
        // Online-status query requires apiID 12.
        if (parameter.getApiID() != 12) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取闹钟信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetAlarm(CmdGetAlarmParameter parameter) {
        // Alarm query requires apiID 14; the matching set and delete commands use 13 and 15.
        if (parameter.getApiID() != 14) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }


    /**
     * 设置设备组
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdAddDeviceToGroup}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetDeviceAddGroup(CmdAddDeviceToGroup parameter) {
        // Adding a device to a group requires apiID 48.
        if (parameter.getApiID() != 48) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置闹钟
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetAlarm(CmdSetAlarmParameter parameter) {
        // Setting an alarm requires apiID 13.
        if (parameter.getApiID() != 13) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 删除闹钟
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdDeleteAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdDeleteAlarm(CmdDeleteAlarmParameter parameter) {
        // CmdDeleteAlarmParameter is shared with cmdDeleteGroupAlarm, so the apiID stored in the
        // parameter decides which method accepts it: 15 passes here and fails there.
        if (parameter.getApiID() != 15) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 删除指定设备组中的闹钟
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdDeleteAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdDeleteGroupAlarm(CmdDeleteAlarmParameter parameter) {
        // Same parameter class as cmdDeleteAlarm but apiID 47; a parameter prepared for a plain
        // alarm delete (15) is rejected by this method.
        if (parameter.getApiID() != 47) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取防盗器信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetAntiTheftParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetAntiTheft(CmdGetAntiTheftParameter parameter) {
        // Anti-theft query requires apiID 17; set and delete use 16 and 18.
        if (parameter.getApiID() != 17) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置防盗器
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetAntiTheftParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetAntiTheft(CmdSetAntiTheftParameter parameter) {
        // Anti-theft setting requires apiID 16.
        if (parameter.getApiID() != 16) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 删除防盗器
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdDeleteAntiTheftParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdDeleteAntiTheft(CmdDeleteAntiTheftParameter parameter) {
        // Anti-theft deletion requires apiID 18.
        if (parameter.getApiID() != 18) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取定时器信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetCountDownParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetCountDown(CmdGetCountDownParameter parameter) {
        // Countdown query requires apiID 20; set and delete use 19 and 21.
        if (parameter.getApiID() != 20) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置定时器
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetCountDownParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetCountDown(CmdSetCountDownParameter parameter) {
        // Countdown setting requires apiID 19.
        if (parameter.getApiID() != 19) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 删除定时器
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdDeleteCountDownParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdDeleteCountDown(CmdDeleteCountDownParameter parameter) {
        // Countdown deletion requires apiID 21.
        if (parameter.getApiID() != 21) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设备推送设置
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetPushFlagParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetPushFlag(CmdSetPushFlagParameter parameter) {
        // Push-flag setting requires apiID 22.
        if (parameter.getApiID() != 22) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 解析服务器推送数据
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdAnalysisPushMsgParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdAnalysisPushMsg(CmdAnalysisPushMsgParameter parameter) {
        // Parsing a server push message requires apiID 35; the parsed content comes back as the
        // CmdCommonSendResult built from the native reply.
        if (parameter.getApiID() != 35) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备的软件版本号和固件版本号
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetFirmwareVersionParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetFirmwareVersion(CmdGetFirmwareVersionParameter parameter) {
        // Firmware version query requires apiID 33, one above the upgrade command's 32.
        if (parameter.getApiID() != 33) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设备软件升级
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdFirmwareUpgradeParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdFirmwareUpgrade(CmdFirmwareUpgradeParameter parameter) {
        // Firmware upgrade requires apiID 32.
        if (parameter.getApiID() != 32) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 打开/关闭网络库输出本地日志
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetLogParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult setLog(CmdSetLogParameter parameter) {
        // Log switching requires apiID 27 and goes through the same native input as device
        // commands.
        if (parameter.getApiID() != 27) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 配置服务器
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetServerParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult setServer(CmdSetServerParameter parameter) {
        // Server configuration requires apiID 29.
        if (parameter.getApiID() != 29) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备IP地址
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetDeviceIpParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetDeviceIp(CmdGetDeviceIpParameter parameter) {
        // Device IP query requires apiID 28.
        if (parameter.getApiID() != 28) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 重置设备为出厂设置
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdResetFactorySettingParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdResetFactorySetting(CmdResetFactorySettingParameter parameter) {
        // Factory reset requires apiID 25.
        if (parameter.getApiID() != 25) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 查询设备即时功率
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdQueryCurrentEnergyParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdQueryDeviceCurrentEnergy(CmdQueryCurrentEnergyParameter parameter) {
        // Instant power query requires apiID 31.
        if (parameter.getApiID() != 31) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }


    /**
     * 开始搜素设备
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSearchDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSearchDevice(CmdSearchDeviceParameter parameter) {
        // Device search requires apiID 23; cmdSearchSmartLink takes the same parameter class with
        // apiID 2, so the parameter's own apiID selects which of the two methods accepts it.
        if (parameter.getApiID() != 23) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 开始搜素SmartLink
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSearchDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSearchSmartLink(CmdSearchDeviceParameter parameter) {
        // Same CmdSearchDeviceParameter as cmdSearchDevice, but only apiID 2 passes here.
        if (parameter.getApiID() != 2) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 停止搜索
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdStopSearchDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdStopSearchDevice(CmdStopSearchDeviceParameter parameter) {
        // Stopping a search requires apiID 3.
        if (parameter.getApiID() != 3) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置设备用户名和密码
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetUseramePasswordParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetUsernamePassword(CmdSetUseramePasswordParameter parameter) {
        // Setting username and password requires apiID 38.
        if (parameter.getApiID() != 38) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 发送添加设备的指令
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdAddDevicesParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdAddDevices(CmdAddDevicesParameter parameter) {
        // Adding devices requires apiID 36; removal uses 37.
        if (parameter.getApiID() != 36) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 发送将设备从用户账户中移除的指令
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdDeleteDeviceParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdDeleteDevice(CmdDeleteDeviceParameter parameter) {
        // Device removal requires apiID 37.
        if (parameter.getApiID() != 37) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取设备周围可配置的路由信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetApListParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetApList(CmdGetApListParameter parameter) {
        // AP list query requires apiID 128; it and the next two AP-mode commands use the 128–130
        // range.
        if (parameter.getApiID() != 128) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 按照标准的JSON格式设置路由信息设备
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetApSSIDParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetAppSSID(CmdSetApSSIDParameter parameter) {
        // Setting router SSID information requires apiID 129.
        if (parameter.getApiID() != 129) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 让设备从AP模式切换到STA模式
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdResetToStaModeParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdResetToStaMode(CmdResetToStaModeParameter parameter) {
        // Switching from AP to STA mode requires apiID 130.
        if (parameter.getApiID() != 130) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置人体感应模式
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetPIRMode}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetPIRMode(CmdSetPIRMode parameter) {
        // PIR mode setting requires apiID 39; the PIR commands occupy 39 to 44, with each set
        // command one below its get command.
        if (parameter.getApiID() != 39) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取人体感应模式
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetPIRMode}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetPIRMode(CmdGetPIRMode parameter) {
        // PIR mode query requires apiID 40.
        if (parameter.getApiID() != 40) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置人体感应参数
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetPIRSensorParam}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetPIRSensorParam(CmdSetPIRSensorParam parameter) {
        // PIR sensor parameter setting requires apiID 41.
        if (parameter.getApiID() != 41) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取人体感应参数
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetPIRSensorParam}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetPIRSensorParam(CmdGetPIRSensorParam parameter) {
        // PIR sensor parameter query requires apiID 42.
        if (parameter.getApiID() != 42) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置人体感应恐慌模式
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetPIRPanicMode}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetPIRPanicMode(CmdSetPIRPanicMode parameter) {
        // PIR panic mode setting requires apiID 43.
        if (parameter.getApiID() != 43) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取人体感应恐慌模式
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetPIRPanicMode}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetPIRPanicMode(CmdGetPIRPanicMode parameter) {
        // PIR panic mode query requires apiID 44.
        if (parameter.getApiID() != 44) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取日出日落模式偏移时间
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetSunAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetSunAlarmOffset(CmdGetSunAlarmParameter parameter) {
        // Sun-alarm offset query requires apiID 46; cmdGetSunAlarm takes the same parameter class
        // with 55, so the stored apiID picks the method.
        if (parameter.getApiID() != 46) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 获取日出日落模式信息
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdGetSunAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdGetSunAlarm(CmdGetSunAlarmParameter parameter) {
        // Same CmdGetSunAlarmParameter as cmdGetSunAlarmOffset, but only apiID 55 passes.
        if (parameter.getApiID() != 55) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 设置日出日落模式偏移时间
     *
     * @param parameter 运行该方法需要输入命令参数，详见{@link CmdSetSunAlarmParameter}
     * @return 返回本地命令发送结果，详见{@link CmdCommonSendResult}
     */
    public CmdCommonSendResult cmdSetSunAlarmOffset(CmdSetSunAlarmParameter parameter) {
        // Sun-alarm offset setting requires apiID 45.
        if (parameter.getApiID() != 45) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * Unlike the command methods, this returns the raw native string without going through
     * sendMessage, so the reply is neither checked with isEmptyJson nor parsed; a wrong apiID
     * yields the literal "error" and nothing is logged, so callers have to compare against that
     * string.
     */
    public String cmdParseTimeToUTC(CmdParseUTCParam parameter) {
        // Only 53 passes here; cmdParseTimeToLocal takes the same CmdParseUTCParam with 54, so the
        // apiID in the JSON is what tells the native side which direction to convert.
        if (parameter.getApiID() != 53) {
            return "error";
        }
        return lum_nativePushMsgToSdk(JSON.toJSONString(parameter));
    }

    /**
     * Mirror of cmdParseTimeToUTC with apiID 54; the two differ only in that check, and both
     * return the native string directly or "error".
     */
    public String cmdParseTimeToLocal(CmdParseUTCParam parameter) {
        if (parameter.getApiID() != 54) {
            return "error";
        }

        return lum_nativePushMsgToSdk(JSON.toJSONString(parameter));
    }

    /**
     * Router check time setting requires apiID 56 and uses the normal sendMessage path.
     */
    public CmdCommonSendResult cmdSetRouterCheckTime(CmdSetRouterParameter parameter) {
        if (parameter.getApiID() != 56) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * The read side takes the generic CmdCommandWithMacParameter and requires apiID 57.
     */
    public CmdCommonSendResult cmdGetRouterCheckTime(CmdCommandWithMacParameter parameter) {
        if (parameter.getApiID() != 57) {
            return buildApiIdErrorResult();
        }
        return sendMessage(JSON.toJSONString(parameter));
    }

    /**
     * 基本命令发送函数，由本类各命令方法调用
     *
     * @param content 被发送的JSON字符串
     * @return 返回值，详见{@link CmdCommonSendResult}
     */
    private CmdCommonSendResult sendMessage(String content) {
        // Produces one of three results: a failure for empty input, a failure for an empty or
        // invalid reply, or the object fastjson builds from the native reply.
        CmdCommonSendResult result;
        // When CommonUtils.isEmpty rejects the serialized text, the native call is skipped and the
        // failure carries "Param json is null".
        if (CommonUtils.isEmpty(content)) {
            result = new CmdCommonSendResult();
            result.setResult(false);
            result.setException("Param json is null");
        } else {
            // Synchronous call into native code; the returned text is the immediate send result,
            // while data that native code sends to the app arrives separately through
            // lum_nativeSendJsonToApp.
            String resultString = lum_nativePushMsgToSdk(content);
            // CommonUtils.isEmptyJson decides whether the reply is usable; a rejected reply
            // becomes a failed result with "Response json is illegal" instead of a parse attempt.
            if (!CommonUtils.isEmptyJson(resultString)) {
                // Reply fields are mapped onto CmdCommonSendResult by name; text that passes
                // isEmptyJson but is not valid JSON is not caught here, so fastjson's exception
                // reaches the caller.
                result = JSON.parseObject(resultString, CmdCommonSendResult.class);
            } else {
                result = new CmdCommonSendResult();
                result.setResult(false);
                result.setException("Response json is illegal");
            }
        }
        return result;
    }

    /**
     * 初始化网络库
     *
     * @param appSystemType
     *         APP类型
     */
    public void init(int appSystemType) {
        // Forwards the app type unchanged to native initialization; the Java side keeps no flag
        // recording that init has run.
        lum_nativeInit(appSystemType);
    }

    /**
     * 反初始化网络库
     */
    public void deInit() {
        // Order is native teardown, then the inherited releaseThread, then clearing the singleton;
        // afterwards getInstance returns a new object, while the static block does not run again,
        // so the native library stays loaded.
        lum_nativeDeinit();
        releaseThread();
        manager = null;
    }

    // ----------------------------------------------------------------------------------------------------
    // 网络库不直接对外开放的功能
    // ----------------------------------------------------------------------------------------------------

    /**
     * 网络库输出函数
     * native底层通过该函数把数据发到APP，乱码消息被丢弃
     *
     * @param apiID
     *         消息的apiID
     * @param inputMessage
     *         被发送的消息
     */
    private void lum_nativeSendJsonToApp(int apiID, String inputMessage) {
        // Called from native code, not from Java; text that CommonUtils.isMessyCode flags is
        // dropped without any log or callback.
        if (!CommonUtils.isMessyCode(inputMessage)) {
            // The apiID becomes Message.what and the JSON string Message.obj, so the handler can
            // dispatch by apiID; the Android Handler queues it to its Looper thread, so processing
            // happens there rather than on the native calling thread.
            messageReceivedHandler.sendMessage(messageReceivedHandler.obtainMessage(apiID,
                                                                                    inputMessage));
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // 网络库Handler私有方法
    // ----------------------------------------------------------------------------------------------------

    /**
     * 构建API-ID错误结果
     *
     * @return API-ID错误结果
     */
    private CmdCommonSendResult buildApiIdErrorResult() {
        // Builds a new failed result on each call, with exception text "apiID error", and logs
        // that text as a warning before returning it.
        CmdCommonSendResult result = new CmdCommonSendResult();
        result.setResult(false);
        result.setException("apiID error");
        Log.w(TAG, result.getException());
        return result;
    }

    /**
     * 网络库init函数
     *
     * @param appType
     *         APP类型
     */
    private native void lum_nativeInit(int appType);

    /**
     * 网络库deinit函数
     */
    private native void lum_nativeDeinit();

    /**
     * 网络库输入函数
     * 调用该函数输入json字符串
     *
     * @param inputJson
     *         输入的JSON字符串
     * @return 返回的JSON字符串
     */
    private native String lum_nativePushMsgToSdk(String inputJson);
}
