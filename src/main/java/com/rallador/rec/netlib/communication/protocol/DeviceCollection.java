/*
 * Keeps one shared registry of WifiDevice objects, looked up by MAC address, plus a separate list
 * of devices queued for update. Discovery reports enter through refreshDeviceInfo, which finds the
 * device by MAC or creates it while the new-device allowance lasts, copies in the reported auth
 * code, IP, lock state and UDP presence, and posts a NewDeviceAddedEvent through
 * CommonEventManager for each device it creates. Methods that lock synchronize on the device list
 * itself, and getDevice takes that same monitor again from inside refreshDeviceInfo, which Java's
 * reentrant monitors allow.
 */
package com.rallador.rec.netlib.communication.protocol;

import android.util.Log;

import com.rallador.rec.netlib.communication.event.events.NewDeviceAddedEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceCollection {
    public boolean addSuccess = false;
    public static final String TAG = DeviceCollection.class.getSimpleName();
    private int nameCode = 101;
    private static DeviceCollection instance;
    /**
     * Remaining number of unknown MACs refreshDeviceInfo may still add; the default of
     * Integer.MAX_VALUE means no practical limit until setAllowFindNewDeviceCount lowers it.
     */
    private int allowFindNewDeviceCount = Integer.MAX_VALUE;
    private DeviceCollection() {
    }

    /**
     * The second null check, made while holding the class lock, stops two threads that both saw
     * null from each creating an instance.
     */
    public static DeviceCollection getInstance() {
        if (instance == null) {
            synchronized (DeviceCollection.class) {
                if (instance == null) {
                    instance = new DeviceCollection();
                }
            }
        }
        return instance;
    }

    /**
     * Sorts ascending by orderNum using subtraction, e.g. 3 against 7 gives -4, so the device with
     * 3 comes first; new devices default to -1.
     */
    private Comparator<WifiDevice> comparator = new Comparator<WifiDevice>() {
        @Override
        public int compare(WifiDevice o1, WifiDevice o2) {
            return o1.getOrderNum() - o2.getOrderNum();
        }
    };

    private final List<WifiDevice> wifiDeviceList = new ArrayList<>();
    private List<WifiDevice> updateDevices = new ArrayList<WifiDevice>();

    public void initDevices() {
        synchronized (wifiDeviceList) {
            wifiDeviceList.clear();
            Collections.sort(wifiDeviceList,comparator);
        }
    }

    /**
     * Copies the list into a new array, so changing the array leaves the list alone, though its
     * elements are the same device objects.
     */
    public WifiDevice[] getDevicesArray() {
        return wifiDeviceList.toArray(new WifiDevice[0]);
    }

    /**
     * Returns the live list, not a copy; callers that iterate it should hold the list's monitor,
     * as this class does.
     */
    public List<WifiDevice> getDevices() {
        return wifiDeviceList;
    }

    /**
     * Linear scan comparing MACs; the scan stops at the first null entry and reports not found, so
     * no entry after a null is ever matched.
     */
    public WifiDevice getDevice(long macAddress) {
        synchronized (wifiDeviceList) {
            for (WifiDevice d : wifiDeviceList) {
                if (d == null){
                    return null;
                }
                if (d.getMacAddressLong() == macAddress) {
                    return d;
                }
            }
            return null;
        }
    }

    /**
     * Resets the allowance; each later unknown MAC uses up one.
     */
    public void setAllowFindNewDeviceCount(int count){
        allowFindNewDeviceCount = count;
    }
    /**
     * 刷新设备信息
     * 若找不到设备则新建
     *
     * @param isLocal          是否本地发现
     * @param macAddress       MAC地址
     * @param localIpAddress   本地IP地址
     * @param wifiLocked       是否被锁定
     * @param companyCode      厂商代码
     * @param deviceType       设备类型
     * @param authCode         授权码
     */
    public void refreshDeviceInfo(boolean isLocal, long macAddress, int localIpAddress, boolean wifiLocked, byte companyCode, byte deviceType, int authCode) {
        boolean isNewDevice = false;
        boolean needUpdateSql = false;
        synchronized (wifiDeviceList) {
            // Takes the monitor already held here again, so the lookup and the add below happen as
            // one step.
            WifiDevice device = getDevice(macAddress);
            if (device == null) {
                Log.d(TAG,"allow find new device count："+allowFindNewDeviceCount);
                // The counter is decremented before the check, e.g. with an allowance of 2 the
                // third unknown MAC takes it to -1 and is dropped; refused MACs keep lowering it,
                // so only a new setAllowFindNewDeviceCount lets additions resume.
                if (--allowFindNewDeviceCount < 0){
                    return;
                }
                device = new WifiDevice();
                device.setMacAddressLong(macAddress);
                device.setCompanyCode(companyCode);
                device.setDeviceType(deviceType);
                wifiDeviceList.add(device);
                isNewDevice = true;
            }

            // A new device starts with auth code 0, so any nonzero reported code is written on
            // first sight.
            if (authCode != device.getAuthCode()) {
                device.setAuthCode(authCode);
                needUpdateSql = true;
            }

            device.setLocalIpAddress(localIpAddress);
            device.setWifiLocked(wifiLocked);
            // Only a local report sets UDP presence, and this method never clears it; remote
            // reports leave it as it was.
            if (isLocal) {
                device.setUdpOnline(true);
            }

            // The event is posted while the list lock is still held.
            if (isNewDevice) {
                findNewDevice(isLocal ? NewDeviceAddedEvent.NewDeviceAddType.LOCAL_FOUND : NewDeviceAddedEvent.NewDeviceAddType.REMOTE_FOUND, device);
            }
        }
    }



    /**
     * Events for UPDATE_FROM_CLOUD and SHARED_FROM_OTHER are dropped; every other type, including
     * the LOCAL_FOUND and REMOTE_FOUND sent by refreshDeviceInfo, is posted.
     */
    private void findNewDevice(NewDeviceAddedEvent.NewDeviceAddType addType, WifiDevice device) {
        switch (addType) {
            case UPDATE_FROM_CLOUD:
            case SHARED_FROM_OTHER:
                break;
            default:
                CommonEventManager.getInstance().sendResponse(new NewDeviceAddedEvent(addType, device));
                break;
        }
    }

    public void clearDevices() {
        synchronized (wifiDeviceList) {
            wifiDeviceList.clear();
        }
    }

    /**
     * contains relies on equals, which WifiDevice does not override, so the duplicate check
     * compares object identity, not MAC.
     */
    public void addUpdateDevice(WifiDevice wifiDevice) {
        if (!updateDevices.contains(wifiDevice)) {
            updateDevices.add(wifiDevice);
        }
    }

    /**
     * Removes the device from the update list only; removeMember is what removes it from the
     * device list.
     */
    public void removeDevice(WifiDevice wifiDevice){
        updateDevices.remove(wifiDevice);
    }

    public List<WifiDevice> getUpdateDevices() {
        return updateDevices;
    }

    public void clearUpdateDevice() {
        if (updateDevices.size() > 0) {
            updateDevices.clear();
        }
    }

    /**
     * If a device with the same MAC is already listed, the passed object is ignored and the
     * existing one is kept.
     */
    public void addMember(WifiDevice wifiDevice) {
        WifiDevice tempDevice = getDevice(wifiDevice.getMacAddressLong());
        if(tempDevice == null) {//非重复添加的
            wifiDeviceList.add(wifiDevice);
        }
    }


    public void removeMember(long macAddr) {
        WifiDevice device = getDevice(macAddr);
        if(device != null) {
            wifiDeviceList.remove(device);
        }
    }

}
