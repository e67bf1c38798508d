/*
 * Keeps the in-memory list of devices, with DeviceDao for persistence and PreferenceUtil for
 * per-device dimmer progress. getInstance creates the singleton together with the DAO and
 * preference helper, so it must be called before any other method touches those statics.
 * addDeviceListToCache loads the list from the DAO. The add methods write to the DAO first and
 * then update the list, and removal also clears timer lists and dimmer progress for the MAC.
 * Lookups match a MAC regardless of case, and the type lists filter by device type code.
 */
package com.rallador.rec;

import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceCache {

    /**
     * Static and shared by every caller. addDeviceListToCache and setSocketList replace it
     * outright, so a reference taken earlier from getSocketList keeps pointing at the old list.
     */
    private static List<Device> socketList = new ArrayList<>();
    
    private static DeviceCache instance;
    private static PreferenceUtil ps;

    private static DeviceDao deviceDao;
    /**
     * Guards only the check-then-add in addDevice; other reads and writes of the list don't take
     * it.
     */
    private final Object lock = new Object();

    private double latitude;
    private double longitude;

    /**
     * Set when the user opens a classification's list in SocketMainActivity.
     */
    private boolean socketRead, switchRead, americaSocketRead, routerRead, dimmerRead, bulbRead, twoWaySocketRead;


    private DeviceCache() {

    }

    /**
     * Synchronized so two first calls can't build two instances. The preference helper needs the
     * application instance from MApplication to exist already.
     */
    public static synchronized DeviceCache getInstance() {
        if (instance == null) {
            instance = new DeviceCache();
            deviceDao = new DeviceDao();
            ps = new PreferenceUtil(MApplication.getInstance().getApplicationContext());
        }
        return instance;
    }



    public void addDeviceListToCache()
    {
        // Replaces the list instead of merging, so devices that were only added to the cache are
        // dropped.
        socketList=deviceDao.getValidList();
    }


    public void addExistDevice(Device device)
    {
        deviceDao.addExsitDevice(device);

        // Removal relies on Device.equals. If the cached entry isn't equal, it stays, and
        // addDevice then finds its MAC and skips the new object.
        removeDevice(device);
        ps.removeAllDimmerProgress(device.getMacAddr());
        addDevice(device);
    }
    
    /**
     * Saves with the DAO flag true, then caches the device unless one with the same MAC is already
     * cached.
     */
    public void addNewDevice(Device device)
    {
        deviceDao.addDevice(device,true);

        addDevice(device);
    }

     private void addDevice(Device device) {
         synchronized(lock)
         {
             // only add when no device with the same MAC is cached yet
             Device exsitDevice=getDevice(device.getMacAddr());

             if(exsitDevice==null)
             {
                 socketList.add(device);
             }
         }
    }

    /**
     * Deletes nothing from the DAO. It removes the list entry by equals and clears the timer list
     * and dimmer progress kept for the MAC.
     */
    public void removeDevice(Device device) {


        socketList.remove(device);

        LatestTimerUtil.getInstance().clearTimerList(device.getMacAddr());
        ps.removeAllDimmerProgress(device.getMacAddr());
    }

    /**
     * Swaps the equal entry for the given object so later lookups return the newer data; with no
     * equal entry the list is unchanged.
     */
    public void updateDevice(Device device) {


        if (socketList != null && socketList.size() > 0) {
            if (socketList.contains(device)) {
                int index = socketList.indexOf(device);
                if (index != -1)
                    socketList.set(index, device);
            }

        }

    }


    /**
     * Linear scan that returns the first device whose MAC matches ignoring case, e.g. "a1b2" finds
     * "A1B2". Returns null for an empty MAC or an empty list.
     */
    public Device getDevice(String mac) {
        if (!StringUtil.isEmpty(mac) && socketList != null && socketList.size() > 0) {
            for (Device device : socketList) {
                if (mac.equalsIgnoreCase(device.getMacAddr()))
                    return device;
            }
        }

        return null;
    }



    public List<Device> getSocketList() {
        return socketList;
    }

    public static void setSocketList(List<Device> socketList) {
        DeviceCache.socketList = socketList;
    }

    /**
     * Each classification list is a new list of the cached devices of its types, as the device
     * code groups them: D1/D2 modules and DA/DC/DD US switches (Device.getDeviceName), D8/A3
     * dimmers, D9 bulbs, CF/CE routers, DB/A2 two-way plugs. getSocketList holds every device.
     */
    private List<Device> getListByType(String... types) {
        List<Device> list = new ArrayList<>();
        for (Device device : socketList) {
            // Type codes must match exactly, including case: a device typed "d1" would not appear
            // in getSwitchList.
            if (Arrays.asList(types).contains(device.getDeviceType())) {
                list.add(device);
            }
        }
        return list;
    }

    public List<Device> getSwitchList() {
        return getListByType("D1", "D2");
    }

    public List<Device> getAmericaSocketList() {
        return getListByType("DA", "DC", "DD");
    }

    public List<Device> getRouterList() {
        return getListByType("CF", "CE");
    }

    public List<Device> getDimmerList() {
        return getListByType("D8", "A3");
    }

    public List<Device> getBulbList() {
        return getListByType("D9");
    }

    public List<Device> getTwoWaySocketList() {
        return getListByType("DB", "A2");
    }

    public void setSocketRead(boolean read) {
        socketRead = read;
    }

    public void setSwitchRead(boolean read) {
        switchRead = read;
    }

    public void setAmericaSocketRead(boolean read) {
        americaSocketRead = read;
    }

    public void setRouterRead(boolean read) {
        routerRead = read;
    }

    public void setDimmerRead(boolean read) {
        dimmerRead = read;
    }

    public void setBulbRead(boolean read) {
        bulbRead = read;
    }

    public void setTwoWaySocketRead(boolean read) {
        twoWaySocketRead = read;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }



}
