/*
 * Shows the devices that belong to one group as a single expandable section in a pull-to-refresh
 * list, and opens a device's detail screen when it is tapped. The group arrives as the "obj"
 * argument or through the event bus. Each resume, pull-down or first-page GroupQueryEvent asks the
 * server for the group's members. The reply's MAC addresses are resolved through DeviceCache into
 * selectedList, which is then written back to the group, posted on the bus and pushed into the
 * adapter. Data changes for listed devices trigger a redraw routed through mHandler.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.GroupDeviceAdapter;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.GroupQueryEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import drawthink.expandablerecyclerview.bean.RecyclerViewData;
import drawthink.expandablerecyclerview.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDeviceFragment extends MyFragment implements
        OnRecyclerViewListener.OnItemClickListener, DeviceDataChangeUIListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GroupDeviceAdapter mAdapter;
    private Group group;

    /**
     * Devices resolved from the latest server reply. The same list object backs section 0 of
     * mDatas and is handed to the group, and it is cleared and refilled in place on each reply, so
     * every holder sees the new members.
     */
    private ArrayList<Device> selectedList = new ArrayList<Device>();

    /**
     * Sections for the adapter. initView appends the selected-devices section, and later replies
     * replace index 0 only.
     */
    private List<RecyclerViewData> mDatas;

    private final int MSG_UPDATE_DEVICE_INFO = 1;

    /**
     * Created on the fragment's thread, so notifyDeviceData can be called from any thread while
     * notifyDataSetChanged runs on this handler's looper. The device carried in the message is not
     * read.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DEVICE_INFO:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events are received even while the
        // fragment is paused.
        BusProvider.getInstance().register(this);
        mDatas = new ArrayList<RecyclerViewData>();
        // Must run before onResume, because queryGroupDeviceList reads group.getGroupId().
        handleParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_group_device, container,
                false);
        initView(view);
        return view;
    }

    private void handleParam() {
        if (getArguments() != null) {
            group = getArguments().getParcelable("obj");
        }
    }

    /**
     * Receives any Group posted on the bus, including the one this fragment posts after a
     * successful query, and makes it the group used by the next query.
     */
    @Subscribe
    public void subscribeEvent(Group group) {
        this.group = group;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so device-change callbacks are only requested
        // while the fragment is resumed.
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);

        queryGroupDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(
                this);
    }

    private void initView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Section 0 wraps selectedList under the "selected" label. The click handlers rely on this
        // when they cast getChild to Device.
        mDatas.add(new RecyclerViewData<Device>(
                getString(R.string.label_groups_selected), selectedList, true));

        mAdapter = new GroupDeviceAdapter(getActivity(), this, mDatas);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green, R.color.google_red, R.color.google_yellow);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        queryGroupDeviceList();
                    }
                });
    }

    @Subscribe
    public void subscribeEvent(GroupQueryEvent event) {
        // Only a first-page event forces a refresh, and the spinner is turned on by hand because
        // no pull gesture started it. Events for later pages are ignored.
        if (event.getCurrentPage() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            queryGroupDeviceList();
        }
    }

    private void queryGroupDeviceList() {
        // The callback expects a reply shaped like {success, code, data:{group:[{macAddress}]}}.
        RecHttpApi.getInstance().getGroupDeviceList(group.getGroupId(),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // The spinner is stopped first, so it also ends for an empty reply,
                            // which changes nothing else.
                            swipeRefreshLayout.setRefreshing(false);
                            if (!StringUtil.isEmptyJson(data)) {
                                JSONObject jo = new JSONObject(data);
                                if (jo.optBoolean("success")) {
                                    // getJSONObject and getJSONArray throw if "data" or "group" is
                                    // missing. That happens before the clear, so the previous list
                                    // stays intact and the catch only logs.
                                    JSONArray groupArr = jo.getJSONObject("data")
                                            .getJSONArray("group");
                                    selectedList.clear();
                                    if (groupArr != null && groupArr.length() > 0) {
                                        for (int i = 0; i < groupArr.length(); i++) {
                                            // Entries whose MAC is not in DeviceCache are dropped,
                                            // so three MACs with one unknown yield two devices. A
                                            // missing macAddress key throws midway, leaving a
                                            // partial list with nothing posted.
                                            String macAddress = groupArr
                                                    .getJSONObject(i).getString(
                                                            "macAddress");
                                            Device tempDevice = DeviceCache
                                                    .getInstance()
                                                    .getDevice(macAddress);
                                            if (tempDevice != null) {
                                                selectedList.add(tempDevice);
                                            }
                                        }
                                    }
                                    group.setSubDevices(selectedList);
                                    // Posted before the isAdded check, so bus subscribers learn
                                    // the new members even when this fragment is detached.
                                    BusProvider.getInstance().post(group);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Replaces section 0 with a new wrapper around the same list,
                                    // and setAllDatas rebuilds the adapter from it.
                                    mDatas.set(0, new RecyclerViewData<Device>(
                                            getString(R.string.label_groups_selected),
                                            selectedList, true));
                                    mAdapter.setAllDatas(mDatas);
                                } else if (isAdded()) {
                                    // On success=false, the reply's code (0 if absent) is turned
                                    // into a message by ResultCode and toasted, but only while
                                    // attached.
                                    int code = jo.optInt("code");
                                    ((BaseActivity) getActivity())
                                            .showShortToast(ResultCode
                                                    .getErrorMsg(getActivity(),
                                                            code));
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure, the spinner is stopped and a timeout toast shown only while
                        // the fragment is attached.
                        super.onError(msg);
                        if (isAdded()) {
                            swipeRefreshLayout.setRefreshing(false);
                            ((BaseActivity) getActivity())
                                    .showShortToast(R.string.tip_request_timeout);
                        }
                    }
                });
    }

    @Override
    public void onGroupItemClick(int position, int groupPosition, View view) {

    }

    @Override
    public void onChildItemClick(int position, int groupPosition,
                                 int childPosition, View view) {

    }

    /**
     * Requires the UDP or TCP link to be online. Type "D5" opens the reverse-switch screen and
     * "D9" the bulb screen. Any other type opens the socket screen with 0. Offline devices only
     * produce a toast.
     */
    public void onItemClicked(int groupPosition, int childPosition) {
        Device device = (Device) mDatas.get(groupPosition).getChild(
                childPosition);
        if (device.isUdpOnline() || device.isTcpOnline()) {
            if ("D5".equals(device.getDeviceType())) {
                PageManager.startReverseSwitchDetailAct(getActivity(), device);
            } else if ("D9".equals(device.getDeviceType())) {// 灯球
                PageManager.startBulbDetailAct(getActivity(), device);
            } else {
                PageManager.startSocketDetailAct(getActivity(), device, 0);
            }
        } else {
            ((BaseActivity) getActivity())
                    .showShortToast(R.string.tip_device_offline);
        }
    }

    /**
     * Uses the same online check as onItemClicked, but opens the socket screen with 1 whatever the
     * device type.
     */
    public void onItem2Clicked(int groupPosition, int childPosition) {
        Device device = (Device) mDatas.get(groupPosition).getChild(
                childPosition);
        if (device.isUdpOnline() || device.isTcpOnline()) {
            PageManager.startSocketDetailAct(getActivity(), device, 1);
        } else {
            ((BaseActivity) getActivity())
                    .showShortToast(R.string.tip_device_offline);
        }
    }

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        // Only api IDs 9 and 6 cause a redraw, and only when the cached device for that MAC is in
        // the current list, as decided by Device equality in contains.
        if (apiID == 9 || apiID == 6) {
            Device device = DeviceCache.getInstance().getDevice(mac);
            if (selectedList.contains(device)) {
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_UPDATE_DEVICE_INFO, 0, 0, device));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate.
        BusProvider.getInstance().unregister(this);
    }
}
