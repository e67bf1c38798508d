/*
 * Keeps, for each device MAC and pin index, the timer entries that can fire today, and answers
 * which of them comes next after a given time. Entries go in through addTimer, which filters them
 * by weekday; updateLatestTimerInfo changes them in place from a Timer, and clearTimerList removes
 * them by type. Every access to the shared map goes through one lock, and the instance is a lazily
 * created singleton.
 */
package com.rallador.rec;

import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.LatestTimerInfo;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.utils.ByteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestTimerUtil {

    private static LatestTimerUtil instance;
    /**
     * The key is the MAC string followed by the pin index; each list holds the entries for that
     * pin.
     */
    private Map<String, List<LatestTimerInfo>> timerMap;
    /**
     * Guards every read and write of timerMap.
     */
    private final Object lock = new Object();

    private LatestTimerUtil() {
        timerMap = new HashMap<>();
    }

    public static synchronized LatestTimerUtil getInstance() {
        if (instance == null) {
            instance = new LatestTimerUtil();
        }
        return instance;
    }
    public void addTimer(LatestTimerInfo timerInfo) {
        synchronized(lock) {
            // Calendar gives Sunday as 1 through Saturday as 7; this maps Monday to 0 through
            // Saturday to 5 and Sunday to 6, the bit index checked in the repeat value. Example:
            // Wednesday is 4, so bit 2 is checked.
            int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int temp;
            if (week == 1) {// 周日
                temp = 6;
            } else {
                temp = week - 2;
            }
            List<LatestTimerInfo> list = null;
            String key = timerInfo.getMac() + timerInfo.getPinIndex();
            if (timerMap.containsKey(key)) {
                list = timerMap.get(key);
            } else {
                list = new ArrayList<LatestTimerInfo>();
            }
            // An entry with repeat 0 is stored whatever the day; any other entry is stored only
            // when today's bit is set, so the map holds only today's candidates.
            boolean isCurrentWeek = ByteUtil.getBit((byte)timerInfo.getRepeat(), temp);
            if (timerInfo.getRepeat() == 0) {
                list.add(timerInfo);
            } else {
                if(isCurrentWeek) {// 判断当前的定时器是不是当天的定时器
                    list.add(timerInfo);
                }
            }
            // The list is put back each time so a newly created one gets stored; an existing list
            // is already the map's own.
            timerMap.put(key, list);
        }
    }

    /**
     * Returns the entry on the same pin that is activated (getActivated() == 1) and strictly later
     * than hour:minute, taking the first one after Collections.sort with LatestTimerInfo's own
     * ordering, or null when none qualifies. Example: at 10:30 with entries at 10:15, 10:45 and
     * 12:00, only 10:45 and 12:00 are candidates.
     */
    public LatestTimerInfo getLastedTimerByMacIndex(String mac, int pinIndex, int hour, int minute) {
        synchronized (lock) {
            LatestTimerInfo timerInfo = null;
            String key = mac + pinIndex;
            if (timerMap.containsKey(key)) {
                List<LatestTimerInfo> tempList = null;
                List<LatestTimerInfo> list = timerMap.get(key);
                if (list != null && list.size() > 0) {
                    tempList = new ArrayList<LatestTimerInfo>();
                    for (int i = 0; i < list.size();i++) {
                        LatestTimerInfo temp = list.get(i);
                        // The MAC and pin are checked again for each entry, not just through the
                        // key.
                        if (temp != null && temp.getMac().equals(mac) && temp.getPinIndex() == pinIndex) {
                            if (temp.getHour() > hour && temp.getActivated() == 1) {
                                tempList.add(temp);
                            }
                            if (temp.getHour() == hour) {
                                if (temp.getMinute() > minute && temp.getActivated() == 1) {
                                    tempList.add(temp);
                                }
                            }
                        }
                    }
                }
                if (tempList != null && tempList.size() > 0) {
                    Collections.sort(tempList);
                    timerInfo = tempList.get(0);
                }

            }
            return timerInfo;
        }
    }

    /**
     * Turns one Timer into start and stop entries and replaces the matching stored entries; an
     * hour or minute of 0xff leaves that half out. A start normally means open state 0xff and a
     * stop 0, but a D5 device with reverse direction 1 swaps them.
     */
    public void updateLatestTimerInfo(Timer timer, Device device, int pinIndex) {
        if ("D5".equals(device.deviceType)) {
            if (timer.getStartHour() != 0xff && timer.getStartMinute() != 0xff) {
                LatestTimerInfo startTimerInfo = new LatestTimerInfo();
                startTimerInfo.setIndex(timer.getIndex());
                startTimerInfo.setType(0);
                startTimerInfo.setMac(device.getMacAddr());
                startTimerInfo.setPinIndex(pinIndex);
                if (device.getReverseDirection() == 1) {
                    startTimerInfo.setOpenState(0);
                } else {
                    startTimerInfo.setOpenState(0xff);
                }
                startTimerInfo.setRepeat(timer.getRepeat());
                startTimerInfo.setHour(timer.getStartHour());
                startTimerInfo.setMinute(timer.getStartMinute());
                startTimerInfo.setActivated(timer.getbActivated());
                updateLatestTimerInfo(startTimerInfo);
            }
            if (timer.getStopHour() != 0xff && timer.getStopMinute() != 0xff) {
                LatestTimerInfo stopTimerInfo = new LatestTimerInfo();
                stopTimerInfo.setIndex(timer.getIndex());
                stopTimerInfo.setType(0);
                stopTimerInfo.setMac(device.getMacAddr());
                stopTimerInfo.setPinIndex(pinIndex);
                if (device.getReverseDirection() == 1) {
                    stopTimerInfo.setOpenState(0xff);
                } else {
                    stopTimerInfo.setOpenState(0);
                }
                stopTimerInfo.setRepeat(timer.getRepeat());
                stopTimerInfo.setHour(timer.getStopHour());
                stopTimerInfo.setMinute(timer.getStopMinute());
                stopTimerInfo.setActivated(timer.getbActivated());
                updateLatestTimerInfo(stopTimerInfo);
            }
        } else {
            if (timer.getStartHour() != 0xff && timer.getStartMinute() != 0xff) {

                LatestTimerInfo startTimerInfo = new LatestTimerInfo();
                startTimerInfo.setIndex(timer.getIndex());
                startTimerInfo.setType(0);
                startTimerInfo.setMac(device.getMacAddr());
                startTimerInfo.setPinIndex(pinIndex);
                startTimerInfo.setOpenState(0xff);
                startTimerInfo.setRepeat(timer.getRepeat());
                startTimerInfo.setHour(timer.getStartHour());
                startTimerInfo.setMinute(timer.getStartMinute());
                startTimerInfo.setActivated(timer.getbActivated());
                updateLatestTimerInfo(startTimerInfo);
            }
            if (timer.getStopHour() != 0xff && timer.getStopMinute() != 0xff) {
                LatestTimerInfo stopTimerInfo = new LatestTimerInfo();
                stopTimerInfo.setIndex(timer.getIndex());
                stopTimerInfo.setType(0);
                stopTimerInfo.setMac(device.getMacAddr());
                stopTimerInfo.setPinIndex(pinIndex);
                stopTimerInfo.setOpenState(0);
                stopTimerInfo.setRepeat(timer.getRepeat());
                stopTimerInfo.setHour(timer.getStopHour());
                stopTimerInfo.setMinute(timer.getStopMinute());
                stopTimerInfo.setActivated(timer.getbActivated());
                updateLatestTimerInfo(stopTimerInfo);
            }
        }
    }

    /**
     * Replaces every stored entry that equals timerInfo by LatestTimerInfo.equals; when nothing
     * matches or the key is absent, nothing is added.
     */
    private void updateLatestTimerInfo(LatestTimerInfo timerInfo) {
        synchronized (lock) {
            String key = timerInfo.getMac() + timerInfo.getPinIndex();
            if (timerMap.containsKey(key)) {
                List<LatestTimerInfo> list = timerMap.get(key);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        LatestTimerInfo temp = list.get(i);
                        if (temp.equals(timerInfo)) {
                            list.set(i, timerInfo);
                            timerMap.put(key,list);
                        }
                    }
                }
            }
        }
    }

    public void clearTimerList(String mac, int pinIndex, int type) {
        synchronized (lock) {
            String key = mac + pinIndex;
            if (timerMap.containsKey(key)) {
                List<LatestTimerInfo> tempList = timerMap.get(key);
                // Both names refer to the same list, so removals change the map's list directly.
                List<LatestTimerInfo> list = tempList;
                if (tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        LatestTimerInfo temp = list.get(i);
                        // Example: clearing type 0 from types [0, 0, 1] removes index 0 twice,
                        // thanks to the decrement, and leaves [1].
                        if (temp != null && temp.getType() == type) {
                           tempList.remove(i);
                           // stay on this index, the next entry moved into it
                           i--;
                        }
                    }
                }
                timerMap.put(key,list);
            }
        }
    }

    /**
     * Removes the type 0 entries stored under pin 0 and the type 1 entries under pin 1 for this
     * MAC.
     */
    public void clearTimerList(String mac) {
        clearTimerList(mac, 0, 0);
        clearTimerList(mac, 1, 1);

        clearTimerList(mac, 0, 0);
        clearTimerList(mac, 1, 1);
    }
}
