/*
 * Keeps one list of UI callbacks for each listener interface, fourteen lists in all, shared
 * through a single lazily created instance. Callers add a listener with a register method and
 * remove it with the matching unRegister method, and each getter returns the live list so callers
 * can iterate it directly. A CopyOnWriteArrayList iterator walks a snapshot, so a listener can
 * unregister itself during a callback without breaking the loop in progress. Registration skips a
 * listener equal to one already present.
 */
package com.rallador.rec.ui.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听管理类
 */
public class UIListenerMananger {
	
	/**
	 * Each list starts empty and changes only through its register/unRegister pair or through a
	 * caller holding it from a getter. Every add or remove copies the backing array, while reads
	 * take no lock, which suits short listener lists.
	 */
	private CopyOnWriteArrayList<DeviceDataChangeUIListener> deviceDataChangeListeners = 
			new CopyOnWriteArrayList<DeviceDataChangeUIListener>();
	private CopyOnWriteArrayList<EnergyChangeUIListener> energyChangeListeners = 
			new CopyOnWriteArrayList<EnergyChangeUIListener>();
	private CopyOnWriteArrayList<PushRecordChangeUIListener> pushRecordListeners = 
			new CopyOnWriteArrayList<PushRecordChangeUIListener>();
	private CopyOnWriteArrayList<FindDeviceListener> findListeners = 
			new CopyOnWriteArrayList<FindDeviceListener>();
	private CopyOnWriteArrayList<APConfigListener> apConfigListeners = 
			new CopyOnWriteArrayList<APConfigListener>();
	private CopyOnWriteArrayList<DeviceResetFactorySettingListener> resetFactoryListeners = 
			new CopyOnWriteArrayList<DeviceResetFactorySettingListener>();
	private CopyOnWriteArrayList<AlarmDataChangeUIListener> alarmListeners = 
			new CopyOnWriteArrayList<AlarmDataChangeUIListener>();
	private CopyOnWriteArrayList<CountDownDataChangeUIListener> countDownListeners = 
			new CopyOnWriteArrayList<CountDownDataChangeUIListener>();
	private CopyOnWriteArrayList<AntiTheftDataChangeUIListener> antiTheftListeners = 
			new CopyOnWriteArrayList<AntiTheftDataChangeUIListener>();
	private CopyOnWriteArrayList<PushFlagListener> pushListeners = 
			new CopyOnWriteArrayList<PushFlagListener>();
	private CopyOnWriteArrayList<DeviceGetFirmwareVersionUIListener> firmwareVersionListeners = 
			new CopyOnWriteArrayList<DeviceGetFirmwareVersionUIListener>();
	private CopyOnWriteArrayList<DeviceFirmwareUpgradeUIListener> firmwareUpgradeListeners = 
			new CopyOnWriteArrayList<DeviceFirmwareUpgradeUIListener>();
	/**
	 * Holds PIRDataChangeUIListener entries and is returned by getPIRDataChangeListeners, whose
	 * name differs from the field's.
	 */
	private CopyOnWriteArrayList<PIRDataChangeUIListener> mPRIDataChangeListeners =
			new CopyOnWriteArrayList<PIRDataChangeUIListener>();
	private CopyOnWriteArrayList<RouterDataChangeUIListener> mRouterDataChangeListeners =
			new CopyOnWriteArrayList<RouterDataChangeUIListener>();
	
	// 单例模式
	private UIListenerMananger() {}
	
	/**
	 * Set on the first getInstance call and reused afterwards, so every caller registers into and
	 * reads from the same lists.
	 */
	private static UIListenerMananger instance;
	public static UIListenerMananger getInstance() {
		if (instance == null) {
			instance = new UIListenerMananger();
		}
		return instance;
	}
	
	// 不用考虑listener添加相同
	public void registerPushRecordChangeListener(PushRecordChangeUIListener listener) {
		// contains compares with equals, so registering the same listener again, or one equal to
		// it, leaves the list unchanged. The list accepts null, so a null listener is stored once
		// and stays in the list like any other entry.
		if (!pushRecordListeners.contains(listener)) {
			pushRecordListeners.add(listener);
		}
	}
	
	public void unRegisterPushRecordChangeListener(PushRecordChangeUIListener listener) {
		// Walks the list by index and removes matches in place. With [A, B, C] and B, i=0 skips A
		// and i=1 removes B, leaving [A, C]; i then becomes 2 and the loop ends because the size
		// is now 2. A listener that is not in the list, or an empty list, leaves the list
		// unchanged.
		for (int i = 0; i < pushRecordListeners.size(); i++) {
			// Matching is by instance, so other registered listeners of the same class stay.
			if (listener == pushRecordListeners.get(i)) {
				pushRecordListeners.remove(i);
			}
		}
	}
	
	/**
	 * The duplicate check works as in registerPushRecordChangeListener, and registering again
	 * after unRegister adds the listener anew at the end of the list.
	 */
	public void registerDeviceDataChangeListener(DeviceDataChangeUIListener listener) {
		if (!deviceDataChangeListeners.contains(listener)) {
			deviceDataChangeListeners.add(listener);
		}
	}
	
	/**
	 * Registration tests equals while removal tests identity; for listeners that keep Object's
	 * equals, both mean the same instance.
	 */
	public void unRegisterDeviceDataChangeListener(DeviceDataChangeUIListener listener) {
		for (int i = 0; i < deviceDataChangeListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == deviceDataChangeListeners.get(i)) {
				deviceDataChangeListeners.remove(i);
			}
		}
	}
	
	/**
	 * New listeners go to the end, so iteration order follows registration order.
	 */
	public void registerEnergyChangeListener(EnergyChangeUIListener listener) {
		if (!energyChangeListeners.contains(listener)) {
			energyChangeListeners.add(listener);
		}
	}
	
	/**
	 * Counterpart of registerEnergyChangeListener despite the different name; both work on
	 * energyChangeListeners.
	 */
	public void unRegisterEnergyDataChangeListener(EnergyChangeUIListener listener) {
		for (int i = 0; i < energyChangeListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == energyChangeListeners.get(i)) {
				energyChangeListeners.remove(i);
			}
		}
	}
	
	public void registerPIRDataChangeListener(PIRDataChangeUIListener listener) {
		if (!mPRIDataChangeListeners.contains(listener)) {
			mPRIDataChangeListeners.add(listener);
		}
	}
	
	/**
	 * An iteration already running over this list keeps its snapshot, so it finishes over the
	 * listeners that were present when it began.
	 */
	public void unRegisterPIRDataChangeListener(PIRDataChangeUIListener listener) {
		for (int i = 0; i < mPRIDataChangeListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == mPRIDataChangeListeners.get(i)) {
				mPRIDataChangeListeners.remove(i);
			}
		}
	}
	
	public void registerRouterDataChangeListener(RouterDataChangeUIListener listener) {
		if (!mRouterDataChangeListeners.contains(listener)) {
			mRouterDataChangeListeners.add(listener);
		}
	}
	
	/**
	 * Unregistering a listener that was never registered does nothing and throws no exception.
	 */
	public void unRegisterRouterDataChangeListener(RouterDataChangeUIListener listener) {
		for (int i = 0; i < mRouterDataChangeListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == mRouterDataChangeListeners.get(i)) {
				mRouterDataChangeListeners.remove(i);
			}
		}
	}
	
	public void registerFindDeviceListener(FindDeviceListener listener) {
		if (!findListeners.contains(listener)) {
			findListeners.add(listener);
		}
	}
	
	/**
	 * Nothing is returned, so callers cannot tell whether a listener was found.
	 */
	public void unRegisterFindDeviceListener(FindDeviceListener listener) {
		for (int i = 0; i < findListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == findListeners.get(i)) {
				findListeners.remove(i);
			}
		}
	}
	
	public void registerAPConfigListener(APConfigListener listener) {
		if (!apConfigListeners.contains(listener)) {
			apConfigListeners.add(listener);
		}
	}
	
	public void unRegisterAPConfigListener(APConfigListener listener) {
		for (int i = 0; i < apConfigListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == apConfigListeners.get(i)) {
				apConfigListeners.remove(i);
			}
		}
	}
	
	/**
	 * Each interface has its own list, so an object implementing several listener interfaces must
	 * register through each method it needs.
	 */
	public void registerResetFactoryListener(DeviceResetFactorySettingListener listener) {
		if (!resetFactoryListeners.contains(listener)) {
			resetFactoryListeners.add(listener);
		}
	}
	
	public void unRegisterResetFactoryListener(DeviceResetFactorySettingListener listener) {
		for (int i = 0; i < resetFactoryListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == resetFactoryListeners.get(i)) {
				resetFactoryListeners.remove(i);
			}
		}
	}

	public void registerAlarmListener(AlarmDataChangeUIListener listener) {
		if (!alarmListeners.contains(listener)) {
			alarmListeners.add(listener);
		}
	}
	
	public void unRegisterAlarmListener(AlarmDataChangeUIListener listener) {
		for (int i = 0; i < alarmListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == alarmListeners.get(i)) {
				alarmListeners.remove(i);
			}
		}
	}
	
	public void registerCountDownListener(CountDownDataChangeUIListener listener) {
		if (!countDownListeners.contains(listener)) {
			countDownListeners.add(listener);
		}
	}
	
	public void unRegisterCountDownListener(CountDownDataChangeUIListener listener) {
		for (int i = 0; i < countDownListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == countDownListeners.get(i)) {
				countDownListeners.remove(i);
			}
		}
	}
	
	public void registerAntiTheftListener(AntiTheftDataChangeUIListener listener) {
		if (!antiTheftListeners.contains(listener)) {
			antiTheftListeners.add(listener);
		}
	}
	
	public void unRegisterAntiTheftListener(AntiTheftDataChangeUIListener listener) {
		for (int i = 0; i < antiTheftListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == antiTheftListeners.get(i)) {
				antiTheftListeners.remove(i);
			}
		}
	}
	
	public void registerPushListener(PushFlagListener listener) {
		if (!pushListeners.contains(listener)) {
			pushListeners.add(listener);
		}
	}
	
	public void unRegisterPushListener(PushFlagListener listener) {
		for (int i = 0; i < pushListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == pushListeners.get(i)) {
				pushListeners.remove(i);
			}
		}
	}
	
	public void registerGetFirmwareVersionListener(DeviceGetFirmwareVersionUIListener listener) {
		if (!firmwareVersionListeners.contains(listener)) {
			firmwareVersionListeners.add(listener);
		}
	}
	
	public void unRegisterGetFirmwareVersionListener(DeviceGetFirmwareVersionUIListener listener) {
		for (int i = 0; i < firmwareVersionListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == firmwareVersionListeners.get(i)) {
				firmwareVersionListeners.remove(i);
			}
		}
	}
	
	public void registerFirmwareUpgradeListener(DeviceFirmwareUpgradeUIListener listener) {
		if (!firmwareUpgradeListeners.contains(listener)) {
			firmwareUpgradeListeners.add(listener);
		}
	}
	
	public void unRegisterFirmwareUpgradeListener(DeviceFirmwareUpgradeUIListener listener) {
		for (int i = 0; i < firmwareUpgradeListeners.size(); i++) {
			// Removal is by instance, as in unRegisterPushRecordChangeListener.
			if (listener == firmwareUpgradeListeners.get(i)) {
				firmwareUpgradeListeners.remove(i);
			}
		}
	}

	/**
	 * Returns the live list, not a copy. Adding through it bypasses the duplicate check of
	 * registerPushRecordChangeListener, and an iterator taken from it sees only the entries
	 * present when it was created.
	 */
	public CopyOnWriteArrayList<PushRecordChangeUIListener> getPushRecordListeners() {
		return pushRecordListeners;
	}

	public CopyOnWriteArrayList<DeviceDataChangeUIListener> getDeviceDataChangeListeners() {
		return deviceDataChangeListeners;
	}

	public CopyOnWriteArrayList<EnergyChangeUIListener> getEnergyChangeListeners() {
		return energyChangeListeners;
	}
	
	public CopyOnWriteArrayList<FindDeviceListener> getFindListeners() {
		return findListeners;
	}
	
	public CopyOnWriteArrayList<APConfigListener> getApConfigListeners() {
		return apConfigListeners;
	}

	public CopyOnWriteArrayList<DeviceResetFactorySettingListener> getResetFactoryListeners() {
		return resetFactoryListeners;
	}

	public CopyOnWriteArrayList<AlarmDataChangeUIListener> getAlarmListeners() {
		return alarmListeners;
	}

	public CopyOnWriteArrayList<CountDownDataChangeUIListener> getCountDownListeners() {
		return countDownListeners;
	}

	public CopyOnWriteArrayList<AntiTheftDataChangeUIListener> getAntiTheftListeners() {
		return antiTheftListeners;
	}
	
	public CopyOnWriteArrayList<PushFlagListener> getPushListeners() {
		return pushListeners;
	}
	
	public CopyOnWriteArrayList<DeviceGetFirmwareVersionUIListener> getFirmwareVersionListeners() {
		return firmwareVersionListeners;
	}
	
	public CopyOnWriteArrayList<DeviceFirmwareUpgradeUIListener> getFirmwareUpgradeListeners() {
		return firmwareUpgradeListeners;
	}
	
	public CopyOnWriteArrayList<PIRDataChangeUIListener> getPIRDataChangeListeners() {
		return mPRIDataChangeListeners;
	}
	
	/**
	 * Like every getter here, returns the list itself, so changes made through it affect all later
	 * readers.
	 */
	public CopyOnWriteArrayList<RouterDataChangeUIListener> getRouterDataChangeListeners() {
		return mRouterDataChangeListeners;
	}
	
}
