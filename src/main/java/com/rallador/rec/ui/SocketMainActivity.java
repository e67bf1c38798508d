/*
 * Shows the cached devices of one category, picked by the "flag" extra, and lets the user switch
 * them singly, per group or all at once, refresh their status, reorder them by dragging and delete
 * them. Control calls go through NetLibApi and set per-pin wait flags on each Device. The
 * main-thread Handler clears those flags after a delay, re-enables the all-on and all-off buttons,
 * ends pull-to-refresh and schedules auto-close commands. Device data callbacks, registered in
 * onResume and removed in onPause, post Handler messages that reload the category list from
 * DeviceCache into the adapter. Edit mode (isLongPress) turns on dragging and the delete bar and
 * turns off pull-to-refresh until exitLongPressState reverses it.
 */
package com.rallador.rec.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.SocketDeviceAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.sdk.widget.drag.DragSortListView;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;

import java.util.List;

public class SocketMainActivity extends BaseActivity implements DeviceDataChangeUIListener,
		PullToRefreshBase.OnRefreshListener, DragSortListView.DropListener, View.OnClickListener {
	private PullToRefreshDragListView listview;
	private SocketDeviceAdapter mAdapter;
	private DeviceDao deviceDao;
	private TextView btnAllOpen;
	private TextView btnAllClose;
	private RelativeLayout addLayout;
	private PushRecordDao recordDao;
	private NotificationManager notificationManager;
	private RelativeLayout deleteLayout;
	private ImageView btnDelete;
	private CheckBox checkBox;
	private ImageView btnEdit;
	/**
	 * Message codes for mHandler. MSG_AUTO_CLOSE also serves as an arg1 marker on an update
	 * message, meaning auto-close should be scheduled after the list is reloaded.
	 */
	private final int MSG_CANCLE_BUTTON_WAIT_ANIMATION = 1;
	private final int MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION = 2;
	private final int MSG_COMPLETE_REFRESH = 3;
	private final int MSG_SET_BUTTON_ENABLE = 4;
	private final int MSG_FIND_DEVICE = 5;
	private final int MSG_UPDATE_DEVICE_INFO = 6;
	private final int MSG_EXIT_LONG_PRESS_STATE = 7;
	private final int MSG_AUTO_CLOSE = 8;
	private final int MSG_CANCLE_AUTO_CLOSE = 9;
	/**
	 * True while edit mode is on. onLongClickAction sets it and exitLongPressState clears it, and
	 * it decides whether Back and the left button leave edit mode or leave the screen.
	 */
	private boolean isLongPress = false;
	/**
	 * 1--智能插座 2--墙壁开关 3--美洲插座 4--路由器 5--调光开关 6--智能灯泡 7--双向插座
	 */
	private int classification = 1;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CANCLE_BUTTON_WAIT_ANIMATION:
				Device device = (Device) msg.obj;
				// For the group value, the removal matches on the device object, so every pending
				// timeout for this device is dropped, whatever its pin.
				if (null != device) {
					boolean[] waitState = device.getIsWaitForSwitch();
					int pinIndex = msg.arg1;
					// 15 is the group pin sent by switchGroupControl, so both wait slots are
					// cleared together.
					if (pinIndex == 15) {
						mHandler.removeMessages(MSG_CANCLE_BUTTON_WAIT_ANIMATION, device);
						waitState[0] = false;
						waitState[1] = false;
					} else {
						// Any other arg1 is the pin index sent by switchControl and indexes the
						// wait array directly.
						waitState[pinIndex] = false;
					}
					device.setIsWaitForSwitch(waitState);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION:
				// Removes bulk-cancel messages still queued, so this one delivery clears the flags
				// and later ones from repeated taps are dropped.
				mHandler.removeMessages(MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION);
				List<Device> deviceList = (List<Device>) msg.obj;
				cancelAllSwitchButtonWaitAnima(deviceList);
				break;
			case MSG_COMPLETE_REFRESH:
				// btnEdit is set in initView after listview, so a non-null value shows the list
				// view exists.
				if (btnEdit != null) {
					listview.onRefreshComplete();
				}
				break;
			case MSG_SET_BUTTON_ENABLE:
				mHandler.removeMessages(MSG_SET_BUTTON_ENABLE);
				// obj holds the boxed id of the tapped button. The opposite button, disabled in
				// onClick, is made clickable again.
				int viewId = (Integer) msg.obj;
				if (viewId == R.id.btn_all_open) {
					btnAllClose.setClickable(true);
				} else if (viewId == R.id.btn_all_close) {
					btnAllOpen.setClickable(true);
				}
				break;
			case MSG_FIND_DEVICE:
			case MSG_UPDATE_DEVICE_INFO:
				// Both update codes reload the current category from DeviceCache, so the adapter
				// always shows the cache's latest state.
				List<Device> list = getCurrentClassificationDeviceList();
				mAdapter.changeDeviceList(list);
				int arg1 = msg.arg1;
				// arg1 equals MSG_AUTO_CLOSE only when notifyDeviceData got apiID 7. For example,
				// a device with auto-close on and pin 0 open gets an MSG_AUTO_CLOSE 5000 ms later.
				if (arg1 == MSG_AUTO_CLOSE) {
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Device d = list.get(i);
							if (d.isAutoCloseState() && d.getOpenState()[0]) {
								mHandler.sendMessageDelayed(
										mHandler.obtainMessage(MSG_AUTO_CLOSE, d), 5 * 1000);
							}
						}
					}
				}
				break;
			case MSG_EXIT_LONG_PRESS_STATE:
				exitLongPressState();
				break;
			case MSG_AUTO_CLOSE:
				Device d = (Device) msg.obj;
				if (d != null) {
					// Sends state 0 to pin 0, turning the device off.
					NetLibApi.getInstance().controlDevice(d, 0, 0);
				}
				break;
			case MSG_CANCLE_AUTO_CLOSE:
				Device device1 = (Device) msg.obj;
				// Removing by object drops every pending auto-close for this device.
				mHandler.removeMessages(MSG_AUTO_CLOSE, device1);
				break;
			}
		};
	};

	/**
	 * Runs 3 s after controlAllSwitch and clears the wait flags on the same list it marked, then
	 * pushes that list back to the adapter.
	 */
	private void cancelAllSwitchButtonWaitAnima(List<Device> deviceList) {
		for (int i = 0; i < deviceList.size(); i++) {
			Device d = deviceList.get(i);
			// D2 and DB devices have both wait slots cleared. Every other type has only slot 0 cleared.
			if ("D2".equals(d.getDeviceType()) || "DB".equals(d.getDeviceType())) {
				if (d != null) {
					boolean[] waitState = d.getIsWaitForSwitch();
					waitState[0] = false;
					d.setIsWaitForSwitch(waitState);
				}
				if (d != null) {
					boolean[] waitState = d.getIsWaitForSwitch();
					waitState[1] = false;
					d.setIsWaitForSwitch(waitState);
				}
			} else {
				if (d != null) {
					boolean[] waitState = d.getIsWaitForSwitch();
					waitState[0] = false;
					d.setIsWaitForSwitch(waitState);
				}
			}
		}
		mAdapter.changeDeviceList(deviceList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceDao = new DeviceDao();
		recordDao = new PushRecordDao();
		// Stored for deleteDeviceList, which cancels a deleted device's unread notifications.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Must run before initView, because the title, the add bar and the adapter's first list
		// all depend on classification.
		handleParam();
		initView();
	}

	private void handleParam() {
		// Defaults to 1 when the intent carries no "flag" extra.
		classification = getIntent().getIntExtra("flag", 1);
	}

	@Override
	public void onLeftClick() {
		// In edit mode the left button only leaves edit mode. Otherwise it closes the screen.
		if ((deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) || isLongPress) {
			exitLongPressState();
			return;
		}
		finish();
	}

	@Override
	public void onRightClick() {
		listview.setRefreshing();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_socket_main);
	}

	public void initView() {
		setTitle();
		setRightDrawable(R.drawable.btn_refresh_selector);
		setRightBtnVisible(View.VISIBLE);
		listview = (PullToRefreshDragListView) this.findViewById(R.id.listview);
		listview.setDragEnabled(false);
		listview.setOnRefreshListener(this);
		listview.setDropListener(this);
		// Seeded straight from the cache. The list is null for a classification outside 1 to 7.
		mAdapter = new SocketDeviceAdapter(SocketMainActivity.this, getCurrentClassificationDeviceList());
		listview.setAdapter(mAdapter);
		btnDelete = (ImageView) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		btnEdit = (ImageView) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		checkBox.setOnClickListener(this);
		deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
		addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		// Routers (4) never show the add bar, and exitLongPressState keeps it hidden for them.
		if (classification == 4) {
			addLayout.setVisibility(View.GONE);
		}
		btnAllOpen = (TextView) findViewById(R.id.btn_all_open);
		btnAllOpen.setOnClickListener(this);
		btnAllClose = (TextView) findViewById(R.id.btn_all_close);
		btnAllClose.setOnClickListener(this);
	}

	private void setTitle() {
		// A classification outside 1 to 7 leaves the title unset.
		if (classification == 1) {
			setTitleText(R.string.label_socket);
		} else if (classification == 2) {
			setTitleText(R.string.label_switch);
		} else if (classification == 3) {
			setTitleText(R.string.label_america);
		} else if (classification == 4) {
			setTitleText(R.string.label_router);
		} else if (classification == 5) {
			setTitleText(R.string.label_dimmer);
		} else if (classification == 6) {
			setTitleText(R.string.label_bulb);
		} else if (classification == 7) {
			setTitleText(R.string.label_two_way_socket);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
		// Marks the shown category as read in DeviceCache on every resume.
		if (classification == 1) {
			DeviceCache.getInstance().setSocketRead(true);
		} else if (classification == 2) {
			DeviceCache.getInstance().setSwitchRead(true);
		} else if (classification == 3) {
			DeviceCache.getInstance().setAmericaSocketRead(true);
		} else if (classification == 4) {
			DeviceCache.getInstance().setRouterRead(true);
		} else if (classification == 5) {
			DeviceCache.getInstance().setDimmerRead(true);
		} else if (classification == 6) {
			DeviceCache.getInstance().setBulbRead(true);
		} else if (classification == 7) {
			DeviceCache.getInstance().setTwoWaySocketRead(true);
		}
		// Queries status with fromDevice 0 on each resume, and closes the screen if the category
		// has no devices.
		refreshDeviceListInfo(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means data callbacks reach only a resumed screen.
		UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
	}

	/**
	 * Undoes onLongClickAction: hides the delete bar, shows the add bar again except for routers,
	 * turns off drag, restores pull-from-start refresh and clears each item's checked and expanded
	 * flags.
	 */
	private void exitLongPressState() {
		dismissProgressDialog();
		deleteLayout.setVisibility(View.GONE);
		if (classification != 4) {
			addLayout.setVisibility(View.VISIBLE);
		}
		listview.setDragEnabled(false);
		mAdapter.setLongPressedState(0);
		isLongPress = false;
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		List<Device> list = mAdapter.getDeviceList();
		if (null != list && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Device item = list.get(i);
				item.setCheckBoxChecked(false);
				item.setExpended(false);
			}
		}
		mAdapter.changeDeviceList(list);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode is consumed by returning true, so only edit mode ends. Any other key
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && isLongPress) {
			exitLongPressState();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void notifyDeviceData(String mac, int apiID) {
		// apiIDs 6, 8, 9 and 28 just reload the list. apiID 7 also asks the handler to schedule
		// auto-close. Other IDs are ignored.
		if (apiID == 8 || apiID == 9 || apiID == 6 || apiID == 28) {
			mHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_INFO);
		} else if (apiID == 7) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_INFO, MSG_AUTO_CLOSE, 0));
		}
	}

	/**
	 * Returns null for a classification outside 1 to 7, so callers must check for null.
	 */
	private List<Device> getCurrentClassificationDeviceList() {
		List<Device> deviceList = null;
		switch (classification) {
		case 1:
			deviceList = DeviceCache.getInstance().getSocketList();
			break;
		case 2:
			deviceList = DeviceCache.getInstance().getSwitchList();
			break;
		case 3:
			deviceList = DeviceCache.getInstance().getAmericaSocketList();
			break;
		case 4:
			deviceList = DeviceCache.getInstance().getRouterList();
			break;
		case 5:
			deviceList = DeviceCache.getInstance().getDimmerList();
			break;
		case 6:
			deviceList = DeviceCache.getInstance().getBulbList();
			break;
		case 7:
			deviceList = DeviceCache.getInstance().getTwoWaySocketList();
			break;
		}
		return deviceList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox:
			if (checkBox.isChecked()) {
				selectAll(true);
			} else {
				selectAll(false);
			}
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		case R.id.btn_all_open:
			// The opposite button stays disabled until MSG_SET_BUTTON_ENABLE fires 500 ms later,
			// so all-on and all-off can't overlap.
			btnAllClose.setClickable(false);
			// 255 is sent for all on and 0 for all off.
			controlAllSwitch(v, 255);
			break;
		case R.id.btn_all_close:
			btnAllOpen.setClickable(false);
			controlAllSwitch(v, 0);
			break;
		case R.id.btn_edit:
			onLongClickAction();
			break;
		}
	}

	private void showDeleteDialog() {
		// The selection is captured when the dialog opens. The confirm listener deletes exactly
		// that list.
		final List<Device> removeList = mAdapter.getRemoveList();
		if (removeList != null && !removeList.isEmpty()) {
			showConfirmDeleteDialog(deleteLayout, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissConfirmDeleteWindow();
					deleteDeviceList(removeList);
					showProgressDialog(R.string.tip_refresh);
					// Edit mode ends one second later, and exitLongPressState also dismisses the
					// progress dialog shown here.
					mHandler.sendEmptyMessageDelayed(MSG_EXIT_LONG_PRESS_STATE, 1000);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissConfirmDeleteWindow();
					exitLongPressState();

				}
			});
		} else {
			showShortToast(R.string.tip_nothing_selected);
		}
	}

	/**
	 * For each device: unlock it, mark it deleted in the database, clear its unread notifications,
	 * delete its push records and remove it from DeviceCache, and only then drop it from the
	 * adapter.
	 */
	private void deleteDeviceList(List<Device> removeList) {
		for (Device d : removeList) {
			if (d != null) {
				NetLibApi.getInstance().unLockDevice(d);
				deviceDao.markDeviceDelete(d);
				List<PushRecord> unReadRecord = recordDao.getUnReadPushList(d.getMacAddr());
				if (unReadRecord != null) {
					for (PushRecord record : unReadRecord) {
						// Each unread record's notification is cancelled by push id and marked
						// read before deletePushRecord removes the device's records.
						notificationManager.cancel(record.getPushId());
						recordDao.markPushRecordRead(record.getId());
					}
				}
				recordDao.deletePushRecord(d);
				DeviceCache.getInstance().removeDevice(d);
			}
		}
		mAdapter.removeList(removeList);
		List<Device> deviceList = mAdapter.getDeviceList();
		// Deleting the last device closes the screen, because nothing is left to show.
		if (deviceList == null || deviceList.size() == 0) {
			finish();
		} else {
			mAdapter.changeDeviceList(deviceList);
		}

	}

	public void controlAllSwitch(View v, int openState) {
		// Queued before the null check, so the opposite button is re-enabled even when there is no
		// list.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_BUTTON_ENABLE, v.getId()), 500);
		List<Device> list = getCurrentClassificationDeviceList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Device d = list.get(i);
				boolean[] waitState = d.getIsWaitForSwitch();
				// D2 and DB are switched on pins 0 and 1. D8 and D9 send their stored dimmer or
				// bulb settings with the new state. Every other type uses pin 0 only.
				if ("D2".equals(d.getDeviceType())) {
					waitState[0] = true;
					waitState[1] = true;
					d.setIsWaitForSwitch(waitState);
					NetLibApi.getInstance().controlDevice(d, 0, openState);
					NetLibApi.getInstance().controlDevice(d, 1, openState);
				} else if ("DB".equals(d.getDeviceType())) {
					waitState[0] = true;
					waitState[1] = true;
					d.setIsWaitForSwitch(waitState);
					NetLibApi.getInstance().controlDevice(d, 0, openState);
					NetLibApi.getInstance().controlDevice(d, 1, openState);
				} else if ("D8".equals(d.getDeviceType())) {
					waitState[0] = true;
					d.setIsWaitForSwitch(waitState);
					NetLibApi.getInstance().controlDimmer(d, 0, openState, d.getDimmerProgress(),
							d.getDimmerMinValue(), d.getDimmerMaxValue());
				} else if ("D9".equals(d.getDeviceType())) {
					waitState[0] = true;
					d.setIsWaitForSwitch(waitState);
					NetLibApi.getInstance().controlBulb(d, 0, openState, d.getBulbBrightness(),
							d.getBulbTempLevel());
				} else {
					waitState[0] = true;
					d.setIsWaitForSwitch(waitState);
					NetLibApi.getInstance().controlDevice(d, 0, openState);
				}
			}
			mAdapter.changeDeviceList(list);
			if (mHandler != null) {
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION, list), 3 * 1000);
			}

		}
	}

	private void selectAll(boolean selected) {
		List<Device> list = mAdapter.getDeviceList();
		if (null != list && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Device item = list.get(i);
				item.setCheckBoxChecked(selected);
			}
		}
		mAdapter.changeDeviceList(list);
	}

	/**
	 * Checks the header checkbox only when no item is unchecked. For example, three items with the
	 * second unchecked give index 1, so the box is cleared. A null or empty list keeps index -1
	 * and checks it.
	 */
	public void changeCheckboxSelectedState() {
		int index = -1;
		List<Device> list = mAdapter.getDeviceList();
		if (null != list && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Device item = list.get(i);
				if (!item.isCheckBoxChecked()) {
					index = i;
					break;
				}
			}
		}
		if (index != -1) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		refreshDeviceListInfo(1);
		mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 1000);
	}

	/**
	 * Closes the screen if the category is empty or null. Otherwise it requests status on pins 0
	 * and 1 for D2 and DB, or pin 0 for other types, plus online status for each non-null device.
	 */
	private void refreshDeviceListInfo(int fromDevice) {
		List<Device> deviceList = getCurrentClassificationDeviceList();
		if (deviceList == null || deviceList.size() <= 0) {
			finish();
			return;
		}
		for (Device device : deviceList) {
			if (device == null) {
				continue;
			}
			if ("D2".equals(device.getDeviceType())
					|| "DB".equals(device.getDeviceType())) {
				NetLibApi.getInstance().getDeviceStatus(device, 0);
				NetLibApi.getInstance().getDeviceStatus(device, 1);
			} else {
				NetLibApi.getInstance().getDeviceStatus(device, 0);
			}
			NetLibApi.getInstance().queryOnlineStatus(device, fromDevice);
			// The IP is queried only while the device has none stored.
			if (StringUtil.isEmpty(device.getIp())) {
				NetLibApi.getInstance().queryDeviceIp(device);
			}
		}
		mAdapter.changeDeviceList(deviceList);
	}

	@Override
	public void drop(int from, int to) {
		// After the move, every item is renumbered from 0 and saved. For example, dropping item 3
		// at 0 gives it order 0 and shifts the old items 0 to 2 to orders 1 to 3.
		Device item = mAdapter.getDeviceList().get(from);
		mAdapter.moveItem(item, to);
		List<Device> deviceList = mAdapter.getDeviceList();
		for (int i = 0; i < deviceList.size(); i++) {
			Device device = deviceList.get(i);
			device.setOrderNumber(i);
			deviceDao.updateDevice(device);
		}
		mAdapter.changeDeviceList(deviceList);
	}

	/**
	 * Enters edit mode: pull-to-refresh off, drag on, delete bar shown with select-all cleared,
	 * add bar hidden and the adapter switched to state 1.
	 */
	public void onLongClickAction() {
		listview.setMode(PullToRefreshBase.Mode.DISABLED);
		listview.setDragEnabled(true);
		deleteLayout.setVisibility(View.VISIBLE);
		checkBox.setChecked(false);
		addLayout.setVisibility(View.GONE);
		mAdapter.setLongPressedState(1);
		isLongPress = true;
	}

	public void itemClickAction(int pinIndex, int position) {
		// Taps are ignored while the delete bar shows. An offline device, reachable by neither UDP
		// nor TCP, only gets a toast.
		if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		Device item = mAdapter.getDeviceList().get(position);
		if (!item.isUdpOnline() && !item.isTcpOnline()) {
			showShortToast(R.string.tip_device_offline);
			return;
		}
		// CF opens router details and D9 opens bulb details. Every other type opens socket details
		// for the tapped pin.
		if ("CF".equals(item.getDeviceType())) {
			PageManager.startRouterDetailAct(SocketMainActivity.this, item);
		} else if ("D9".equals(item.getDeviceType())) {
			PageManager.startBulbDetailAct(SocketMainActivity.this, item);
		} else {
			PageManager.startSocketDetailAct(SocketMainActivity.this, item, pinIndex);
		}
	}

	public void switchGroupControl(Device device, int openState) {
		if (!device.isUdpOnline() && !device.isTcpOnline()) {
			showShortToast(R.string.tip_device_offline);
			return;
		}
		// Pin 15 switches both outlets at once, so both wait slots are set, and the timeout
		// carries 15 in arg1 to clear both.
		NetLibApi.getInstance().controlDevice(device, 15, openState);
		boolean[] waitState = device.getIsWaitForSwitch();
		waitState[0] = true;
		waitState[1] = true;
		device.setIsWaitForSwitch(waitState);
		mAdapter.notifyDataSetChanged();
		if (mHandler != null) {
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MSG_CANCLE_BUTTON_WAIT_ANIMATION, 15, 0, device), 3 * 1000);
		}
	}

	public void switchControl(boolean autoClose, Device device, int pinIndex) {
		if (!device.isUdpOnline() && !device.isTcpOnline()) {
			showShortToast(R.string.tip_device_offline);
			return;
		}
		// The auto-close choice is saved to the cache first. Turning it off also cancels any
		// auto-close already queued for this device.
		device.setAutoCloseState(autoClose);
		DeviceCache.getInstance().updateDevice(device);
		if (!autoClose) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCLE_AUTO_CLOSE, device));
		}
		int brightLevel;
		// Toggles the pin: an open pin gets level 0 and a closed one gets 255. For example, if pin
		// 1 is open, 0 is sent to pin 1.
		if (device.getOpenState()[pinIndex]) {
			brightLevel = 0;
		} else {
			brightLevel = 255;
		}
		if ("D8".equals(device.getDeviceType())) {
			NetLibApi.getInstance().controlDimmer(device, pinIndex, brightLevel,
					device.getDimmerProgress(), device.getDimmerMinValue(), device.getDimmerMaxValue());
		} else if ("D9".equals(device.getDeviceType())) {
			NetLibApi.getInstance().controlBulb(device, pinIndex, brightLevel,
					device.getBulbBrightness(), device.getBulbTempLevel());
		} else {
			NetLibApi.getInstance().controlDevice(device, pinIndex, brightLevel);
		}
		// The wait flag stays set until the MSG_CANCLE_BUTTON_WAIT_ANIMATION queued below fires 3
		// s later with this pin in arg1.
		boolean[] waitState = device.getIsWaitForSwitch();
		waitState[pinIndex] = true;
		device.setIsWaitForSwitch(waitState);
		mAdapter.notifyDataSetChanged();
		if (mHandler != null) {
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MSG_CANCLE_BUTTON_WAIT_ANIMATION, pinIndex, 0, device),
					3 * 1000);
		}
	}
}
