/*
 * Shows the device list held by DeviceCache in a RecyclerView and turns taps, switch toggles and
 * edit-mode actions into NetLibApi commands, database updates and Otto bus events. Device status
 * callbacks from UIListenerMananger and bus events come back in and are funnelled through mHandler
 * or runOnUiThread, so adapter rows are refreshed on the Handler's thread. The isLongPress flag,
 * set and cleared by EnterEditEvent, decides whether refresh, item clicks and the toolbar's right
 * button act normally or belong to edit mode. Bus registration spans onCreateView to onDestroy,
 * while the device listeners are held only between onResume and onPause.
 */
package com.rallador.rec;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallador.rec.adapter.SimpleItemTouchHelperCallback;
import com.rallador.rec.adapter.SocketDeviceAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddDeviceEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DeleteDeviceEvent;
import com.rallador.rec.bus.DeleteEvent;
import com.rallador.rec.bus.EnterEditEvent;
import com.rallador.rec.bus.SelectAllEvent;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.ui.MainActivity;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.CountDownDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.FindDeviceListener;
import com.rallador.rec.ui.listener.PIRDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as the adapter's drag starter and as the listener for device, alarm, countdown, find and
 * PIR callbacks, so the adapter and UIListenerMananger both call straight back into this fragment.
 */
public class HomeFragment extends Fragment implements
        SocketDeviceAdapter.OnStartDragListener, DeviceDataChangeUIListener,
        AlarmDataChangeUIListener, CountDownDataChangeUIListener,
        FindDeviceListener, PIRDataChangeUIListener {

    /**
     * Message codes for mHandler. The pending-message calls key on these values together with the
     * Device object, so each code must stay distinct.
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
    private final int MSG_UPDATE_PIR_MODE = 10;

    /**
     * True while the list is in edit mode. It stops pull-to-refresh and item navigation and keeps
     * the add icon from replacing the edit-mode label on the right button.
     */
    private boolean isLongPress = false;
    private DeviceDao deviceDao;
    private PushRecordDao recordDao;
    private NotificationManager notificationManager;

    private LinearLayout addLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private SocketDeviceAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private RelativeLayout noDeviceLayout;

    /**
     * Clears the waiting flags for every device in the list, then redraws it. D2 devices have
     * their first and second slots cleared and every other type only the first, so each wait array
     * must hold at least as many slots as this touches.
     */
    private void cancelAllSwitchButtonWaitAnima(List<Device> deviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if ("D2".equals(d.getDeviceType())) {
                // 双开关，设置其中一路设备Loading状态为false
                if (d != null) {
                    boolean[] waitState = d.getIsWaitForSwitch();
                    waitState[0] = false;
                    d.setIsWaitForSwitch(waitState);
                }
                // 双开关，设置其中另一路设备Loading状态为false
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

        changeDeviceList(deviceList);
    }

    /**
     * Single place where the list and the empty-state view are kept in step. The isAdded guard
     * keeps getActivity and the views in use only while the fragment is attached, and a null or
     * empty list shows the placeholder and hides the right button.
     */
    private void changeDeviceList(List<Device> deviceList) {
        if (isAdded()) {
            if ((deviceList == null) || (deviceList.size() == 0)) {
                noDeviceLayout.setVisibility(View.VISIBLE);
                ((BaseActivity) getActivity()).setRightGone();
            } else {
                noDeviceLayout.setVisibility(View.GONE);
                if (!isLongPress) {
                    ((BaseActivity) getActivity()).setRightDrawable(R.drawable.icon_add);
                }
            }
            // The adapter is always handed the list, even an empty one, so old rows do not linger
            // after the last device is removed.
            mAdapter.changeDeviceList(deviceList);
        }
    }

    /**
     * 初始化UI控件.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_socket_list, null);
        if (getArguments() != null) {
            // MainActivity hands on the "mac"/"index" extras of startMainActWithParam.
            final String mac = getArguments().getString("mac");
            final int pinIndex = getArguments().getInt("index");
            if (!StringUtil.isEmpty(mac)) {
                // The push-record page opens 1000 ms later, after the list has been built, and is
                // given the same mac and pin index.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageManager.startPushRecordAct(getActivity(), mac, pinIndex);
                    }
                }, 1000);
            }
        }
        // Registered here and removed in onDestroy, so bus events can arrive while the fragment is
        // paused and not visible.
        BusProvider.getInstance().register(this);
        initView(view);

        return view;
    }

    private void initView(View view) {
        addLayout = (LinearLayout) view.findViewById(R.id.addLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_recycler_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_recycler_view);
        noDeviceLayout = (RelativeLayout) view.findViewById(R.id.noDeviceLayout);

        // Each view creation builds new DAOs. The notification manager is fetched once from the
        // application context and kept while the fragment instance lives.
        deviceDao = new DeviceDao();
        recordDao = new PushRecordDao();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService
                    (Context.NOTIFICATION_SERVICE);
        }

        List<Device> deviceList = DeviceCache.getInstance().getSocketList();

        // Columns depend on screen width in dp. For example, 1600 px at density 2.0 is 800 dp and
        // gives 2 columns, 2400 px at density 2.0 is 1200 dp and gives 3, and anything under 800
        // dp gets a plain vertical list.
        if (getScreenWidthDp() >= 1200) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);//设置每排3个
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (getScreenWidthDp() >= 800) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);//设置每排2个
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }
        mAdapter = new SocketDeviceAdapter(this, this, deviceList);
        mRecyclerView.setAdapter(mAdapter);
        // Drag and swipe handling is delegated to SimpleItemTouchHelperCallback. The adapter
        // starts drags through onStartDrag, which needs mItemTouchHelper to be attached here
        // first.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter, getActivity());
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode the pull gesture is cancelled at once. Otherwise status requests go
                // out and the spinner is stopped by MSG_COMPLETE_REFRESH after 1000 ms, whether or
                // not any reply has arrived.
                if (!isLongPress) {
                    refreshDeviceListInfo(1);
                    mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Sets the first state of the right button. Unlike changeDeviceList, a fragment already in
        // edit mode shows the done label here rather than leaving the button untouched.
        if ((deviceList == null) || (deviceList.size() == 0)) {
            noDeviceLayout.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).setRightGone();
        } else {
            noDeviceLayout.setVisibility(View.GONE);
            if (isLongPress) {
                ((BaseActivity) getActivity()).setRightText(R.string.label_done);
            } else {
                ((BaseActivity) getActivity()).setRightDrawable(R.drawable.icon_add);
            }
        }

        addLayout = (LinearLayout) view.findViewById(R.id.addLayout);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a device is handled by whoever subscribes to AddDeviceEvent, not by this
                // fragment.
                BusProvider.getInstance().post(new AddDeviceEvent());
            }
        });
    }

    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to density-independent pixels, truncating the fraction by the int cast.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are paired with the unregister calls in onPause. The list is then
        // reloaded from the cache, so changes made while paused are shown on return.
        UIListenerMananger.getInstance().registerPIRDataChangeListener(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerCountDownListener(this);
        List<Device> deviceList = DeviceCache.getInstance().getSocketList();
        changeDeviceList(deviceList);
    }


    @Subscribe
    public void subscribeEvent(EnterEditEvent event) {
        // Page 0 is the home list. State 0 leaves edit mode, and any other state is passed to the
        // adapter as its long-press state, but only once the adapter exists.
        if (event.getCurrentPage() == 0) {// 首页
            if (event.getState() == 0) {
                exitLongPressState();
            } else {
                if (mAdapter != null) {
                    mAdapter.setLongPressedState(event.getState());
                    this.isLongPress = true;
                }
            }
        }
    }

    @Subscribe
    public void subscribeEvent(Device device) {
        // Rows are refreshed only while the fragment is visible. Updates posted while hidden are
        // picked up when onResume reloads the list.
        if (isVisible()) {
            mAdapter.notifyItemChanged(device);
        }
    }

    /**
     * Leaves edit mode by resetting the adapter state and clearing every row's checked and
     * expanded flags, then redraws through changeDeviceList, which restores the add icon now that
     * isLongPress is false.
     */
    public void exitLongPressState() {
        this.isLongPress = false;
        ((BaseActivity) getActivity()).dismissProgressDialog();
        mAdapter.setLongPressedState(0);
        List<Device> list = mAdapter.getDeviceList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Device item = list.get(i);
                item.setCheckBoxChecked(false);
                item.setExpended(false);
            }
        }
        changeDeviceList(list);
    }

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        Device device = DeviceCache.getInstance().getDevice(mac);
        // API ids 6, 8 and 9 ask for a plain row refresh. Id 7 is acted on only for D1 devices and
        // carries arg1 8, which lets the handler start the auto-close timer.
        if ((apiID == 8) || (apiID == 9) || (apiID == 6)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_INFO, 0, 0, device));
        } else if (apiID == 7) {
            if (device.getDeviceType().equals("D1")) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DEVICE_INFO, 8, 0, device));
            }
        }
    }

    @Subscribe
    public void subscribeEvent(DeleteEvent event) {
        if (event.getCurrentPage() == 0) {
            // Deletion works on the adapter's collected selection. An empty selection gives a
            // toast and returns early, leaving edit mode on.
            final List<Device> removeList = mAdapter.getRemoveList();
            if (removeList == null || removeList.isEmpty()) {
                ((BaseActivity) getActivity()).showShortToast(R.string.tip_nothing_selected);
                return;
            }
            ((BaseActivity) getActivity()).showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDeviceList(removeList);
                }
            }, null);
            ((BaseActivity) getActivity()).dismissProgressDialog();
            // Posting state 0 for page 0 also reaches this fragment's own EnterEditEvent
            // subscriber, so edit mode ends as soon as the dialog is shown, before the user
            // answers it.
            EnterEditEvent event1 = new EnterEditEvent();
            event1.setCurrentPage(0);
            event1.setState(0);
            BusProvider.getInstance().post(event1);
        }
    }

    /**
     * For each device: release it through NetLibApi, mark it deleted in the database, cancel the
     * system notification of each unread push record and mark that record read, delete its
     * records, then drop it from the cache. The adapter and empty-state view are updated once at
     * the end.
     */
    private void deleteDeviceList(List<Device> removeList) {
        for (Device d : removeList) {
            if (d != null) {
                NetLibApi.getInstance().unLockDevice(d);
                deviceDao.markDeviceDelete(d);
                // Unread records are handled one by one so that each notification id is cancelled
                // before the records are deleted below.
                List<PushRecord> unReadRecord = recordDao.getUnReadPushList(d.getMacAddr());
                if (unReadRecord != null) {
                    for (PushRecord record : unReadRecord) {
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
        changeDeviceList(deviceList);
    }

    @Subscribe
    public void subscribeEvent(DeleteDeviceEvent event) {
        // This event has no page check and removes the single device from the adapter whichever
        // page posted it.
        mAdapter.removeDevice(event.getDevice());
        List<Device> deviceList = mAdapter.getDeviceList();
        changeDeviceList(deviceList);
    }

    @Subscribe
    public void subscribeEvent(SelectAllEvent event) {
        // Sets every row's checkbox to the event's selected value and redraws through
        // changeDeviceList.
        if (event.getCurrentPage() == 0) {
            List<Device> list = mAdapter.getDeviceList();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Device item = list.get(i);
                    item.setCheckBoxChecked(event.isSelected());
                }
            }
            changeDeviceList(list);
        }
    }

    /**
     * Reports whether every row is now checked. The index of the first unchecked row is found:
     * with three rows and the second unchecked, index is 1 and select-all is false. An empty list,
     * or one with every row checked, leaves index at -1 and select-all true.
     */
    public void changeCheckboxSelectedState() {
        List<Device> list = mAdapter.getDeviceList();
        int index = -1;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Device item = list.get(i);
                if (!item.isCheckBoxChecked()) {
                    index = i;
                    break;
                }
            }
        }
        // State 1 keeps the list in edit mode when this event reaches the fragment's own
        // subscriber.
        EnterEditEvent event = new EnterEditEvent();
        event.setCurrentPage(0);
        event.setState(1);
        if (index != -1) {
            event.setSelectAll(false);
        } else {
            event.setSelectAll(true);
        }
        BusProvider.getInstance().post(event);
    }

    /**
     * Asks every cached device for its status. Types D2, DB, DD, CE and A2 are asked about
     * channels 0 and 1, and any other type only about channel 0. Replies come back through
     * notifyDeviceData rather than through this method.
     */
    private void refreshDeviceListInfo(int fromDevice) {
        List<Device> deviceList = DeviceCache.getInstance().getSocketList();
        if ((deviceList != null) && (deviceList.size() > 0)) {
            for (Device device : deviceList) {
                if (device != null) {
                    if ("D2".equals(device.getDeviceType())
                            || "DB".equals(device.getDeviceType())
                            || "DD".equals(device.getDeviceType())
                            || "CE".equals(device.getDeviceType())
                            || "A2".equals(device.getDeviceType())) {
                        NetLibApi.getInstance().getDeviceStatus(device, 0);
                        NetLibApi.getInstance().getDeviceStatus(device, 1);
                    } else {
                        NetLibApi.getInstance().getDeviceStatus(device, 0);
                    }
                }
            }
        }
    }




    public void itemClickAction(int pinIndex, Device item) {
        // Taps are ignored in edit mode. An online device, reached by either UDP or TCP, opens the
        // detail page for its type, with D4 and unknown types going to the socket page with the
        // pin index. An offline device shows a toast.
        if (!isLongPress) {
            if (item.isUdpOnline() || item.isTcpOnline()) {
                if ("D4".equals(item.getDeviceType())) {
                    PageManager.startSocketDetailAct(getActivity(), item, pinIndex);
                } else if ("D5".equals(item.getDeviceType())) {
                    PageManager.startReverseSwitchDetailAct(getActivity(), item);
                } else if ("CF".equals(item.getDeviceType())
                        || "CE".equals(item.getDeviceType())) {
                    PageManager.startRouterDetailAct(getActivity(), item);
                } else if ("D9".equals(item.getDeviceType())) {
                    PageManager.startBulbDetailAct(getActivity(), item);
                } else {
                    PageManager.startSocketDetailAct(getActivity(), item, pinIndex);
                }
            } else {
                ((MainActivity) getActivity()).showShortToast(R.string.tip_device_offline);
            }
        }
    }

    public void onLongClickAction() {
        ((MainActivity) getActivity()).onLongPressAction();
    }

    /**
     * Asks for a new name for the device, prefilled with its current global name. The typed text
     * is checked and saved in confirmEditGroupName once OK is pressed.
     */
    public void onClickGroupName(final Device device) {
        final MAlertDialog ad = new MAlertDialog(getActivity());
        ad.setTitle(getString(R.string.tip_enter_group_name));
        ad.setEdit(device.getGlobalName());
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                confirmEditGroupName(device, ad.getEdit());
            }
        });
        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * A non-empty name is written to the cache, the database and the row in that order. An empty
     * name only shows a notice and leaves the device unchanged.
     */
    private void confirmEditGroupName(Device device, String groupName) {
        if (!StringUtil.isEmpty(groupName)) {
            device.setGlobalName(groupName);
            DeviceCache.getInstance().updateDevice(device);
            deviceDao.updateDevice(device);
            mAdapter.notifyItemChanged(device);
        } else {
            ((BaseActivity) getActivity()).showConfirmDialog(R.string.tip_group_name_empty, null);
        }
    }

    /**
     * Sends one command for both channels using index 15. If either channel is on, value 0 is
     * sent, for example {true, false} gives 0. If both are off, the ternary falls to 0xff.
     */
    public void switchGroupControl(final Device device, int position) {
        if (device.isUdpOnline() || device.isTcpOnline()) {
            int i = 0;
            if (device.getOpenState()[0] || device.getOpenState()[1]) {
                i = 0;
            } else {
                i = device.getOpenState()[0] ? 0 : 0xff;
            }
            NetLibApi.getInstance().controlDevice(device, 15, i);
            // Both wait slots are set so both buttons show loading. The message with arg1 15
            // clears them after 3000 ms unless a reply redraws the row sooner.
            boolean[] isWaitForSwitch = device.getIsWaitForSwitch();
            isWaitForSwitch[0] = true;
            isWaitForSwitch[1] = true;
            device.setIsWaitForSwitch(isWaitForSwitch);
            mAdapter.notifyItemChanged(device);
            if (mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCLE_BUTTON_WAIT_ANIMATION, 15, position,
                        device), 3000);
            }
        } else {
            ((BaseActivity) getActivity()).showShortToast(R.string.tip_device_offline);
        }
    }

    /**
     * Toggles one pin: value 0 if it is on, 0xff if it is off. The auto-close flag follows
     * isSelect, and turning it off also cancels any pending MSG_AUTO_CLOSE for this device.
     */
    public void switchControl(boolean isSelect, final Device device, int pinIndex, int position) {
        if (device.isUdpOnline() || device.isTcpOnline()) {
            device.setAutoCloseState(isSelect);
            DeviceCache.getInstance().updateDevice(device);
            if (!isSelect) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCLE_AUTO_CLOSE, device));
            }
            int i = 0;
            if (device.getOpenState()[pinIndex]) {
                i = 0;
            } else {
                i = 0xff;
            }
            // D4 advances its spotlight mode instead of switching, dimmers and bulbs resend their
            // current level settings with the new state, and CF and CE only restart after the user
            // confirms. Every other type gets a plain on/off command.
            if ("D4".equals(device.getDeviceType())) {
                changePIRMode(device);
            } else if ("D8".equals(device.getDeviceType()) || "A3".equals(device
                    .getDeviceType())) {
                NetLibApi.getInstance().controlDimmer(device, pinIndex, i, device.getDimmerProgress(), device
                        .getDimmerMinValue(), device.getDimmerMaxValue());
            } else if ("D9".equals(device.getDeviceType())) {
                NetLibApi.getInstance().controlBulb(device, pinIndex, i, device.getBulbBrightness(), device
                        .getBulbTempLevel());
            } else if ("CF".equals(device.getDeviceType()) || "CE".equals(device
                    .getDeviceType())) {
                ((BaseActivity) getActivity()).showSelectDialog(R.string.tip_restarter_confirm_message, new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetLibApi.getInstance().restartRouter(device, 0);
                    }
                }, null);
            } else {
                NetLibApi.getInstance().controlDevice(device, pinIndex, i);
            }

            // pinIndex must be inside the device's wait array. Its slot is set at once for every
            // type, including a restart still waiting on the dialog, and cleared by the delayed
            // message after 3000 ms.
            boolean[] isWaitForSwitch = device.getIsWaitForSwitch();
            isWaitForSwitch[pinIndex] = true;
            device.setIsWaitForSwitch(isWaitForSwitch);
            mAdapter.notifyItemChanged(device);
            if (mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCLE_BUTTON_WAIT_ANIMATION, pinIndex,
                        position, device), 3000);
            }
        } else {
            ((BaseActivity) getActivity()).showShortToast(R.string.tip_device_offline);
        }
    }

    /**
     * Cycles the spotlight mode 0 to 1 to 2 to 0. Any other value is left as it is but still sent.
     */
    public void changePIRMode(Device device) {
        if (device.getSpotLightMode() == 0) {
            device.setSpotLightMode(1);
        } else if (device.getSpotLightMode() == 1) {
            device.setSpotLightMode(2);
        } else if (device.getSpotLightMode() == 2) {
            device.setSpotLightMode(0);
        }
        NetLibApi.getInstance().setPIRMode(device);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterPIRDataChangeListener(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterCountDownListener(this);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * every message below, including the auto-close command, runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIND_DEVICE:
                case MSG_UPDATE_DEVICE_INFO:
                    Device device2 = (Device) msg.obj;
                    mAdapter.notifyItemChanged(device2);
                    int state = msg.arg1;
                    // arg1 8 comes only from the API id 7 path. When the device has auto-close set
                    // and pin 0 is on, an auto-close message carrying the same Device is queued
                    // 5000 ms later.
                    if ((state == 8) && (device2.isAutoCloseState()) && (device2.getOpenState()[0])) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTO_CLOSE, device2),
                                5 * 1000);
                    }
                    break;
                case MSG_CANCLE_BUTTON_WAIT_ANIMATION:

                    Device device3 = (Device) msg.obj;

                    if (device3 != null) {
                        boolean[] bulbeWaitArray = device3.getIsWaitForSwitch();
                        int index = msg.arg1;
                        // An index of 15 marks a group command from switchGroupControl and clears
                        // both wait slots, so every other clear still queued for the device is
                        // dropped. Any other value is a pin index into the wait array.
                        if (index == 15) {
                            // removeMessages with an object matches that exact Device, so queued
                            // clears for other devices still run.
                            mHandler.removeMessages(MSG_CANCLE_BUTTON_WAIT_ANIMATION, device3);
                            bulbeWaitArray[0] = false;
                            bulbeWaitArray[1] = false;
                        } else {
                            bulbeWaitArray[index] = false;
                        }
                        device3.setIsWaitForSwitch(bulbeWaitArray);
                        mAdapter.notifyItemChanged(device3);
                    }
                    break;
                case MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION:
                    // Earlier queued messages of this code are dropped, so the list passed with
                    // this message is the last one applied.
                    mHandler.removeMessages(MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION);
                    List<Device> deviceList = (List<Device>) msg.obj;
                    cancelAllSwitchButtonWaitAnima(deviceList);
                    break;
                case MSG_COMPLETE_REFRESH:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case MSG_SET_BUTTON_ENABLE:
                    mHandler.removeMessages(MSG_SET_BUTTON_ENABLE);
                    int index = (Integer) msg.obj;
                    break;
                case MSG_EXIT_LONG_PRESS_STATE:
                    exitLongPressState();
                    break;
                // Sends value 0 to pin 0, the same value switchControl uses to turn a pin off. It
                // fires only if MSG_CANCLE_AUTO_CLOSE has not removed it first.
                case MSG_AUTO_CLOSE:
                    Device device = (Device) msg.obj;
                    if (device != null) {
                        NetLibApi.getInstance().controlDevice(device, 0, 0);
                    }
                    break;
                case MSG_CANCLE_AUTO_CLOSE:
                    Device device4 = (Device) msg.obj;
                    // Cancels only auto-close messages whose obj is this same Device instance.
                    mHandler.removeMessages(MSG_AUTO_CLOSE, device4);
                    break;
                case MSG_UPDATE_PIR_MODE:
                    Device device5 = (Device) msg.obj;
                    mAdapter.notifyItemChanged(device5);
                    break;
            }
        }
    };

    @Override
    public void setAlarm(String mac, int result) {

    }

    @Override
    public void queryAlarm(final String mac) {
        // This callback may come in off the UI thread, so the row refresh is posted to the
        // Activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(DeviceCache.getInstance().getDevice(mac));
            }
        });
    }

    @Override
    public void setCountDown(String mac, int result) {

    }

    @Override
    public void queryCountDown(final String mac) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(DeviceCache.getInstance().getDevice(mac));
            }
        });
    }

    @Override
    public void onFindDevice(boolean isTimeout, String mac) {
        if (!isTimeout) {
            List<Device> deviceList = DeviceCache.getInstance().getSocketList();
            changeDeviceList(deviceList);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, usually from a drag handle, to start a manual drag through the
        // helper attached in initView.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public boolean isLongPress() {
        return isLongPress;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. Events keep arriving after onDestroyView
        // until this runs.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void setPIRMode(String mac, int result) {

    }

    @Override
    public void getPIRMode(String mac) {
        // The device is looked up at once, and the row refresh is posted to mHandler so it runs on
        // the Handler's thread.
        Device device = DeviceCache.getInstance().getDevice(mac);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PIR_MODE, device));
    }

    @Override
    public void setPIRSensorParam(String mac, int result) {

    }

    @Override
    public void getPIRSensorParam(String mac) {

    }

    @Override
    public void setPIRPanicMode(String mac, int result) {

    }

    @Override
    public void getPIRPanicMode(String mac) {

    }
}
