/*
 * Shows the user's groups from the server in a swipe-to-refresh list, and switches, selects and
 * deletes them. Each refresh goes through queryGroupList, which parses the JSON reply, finds
 * member devices by MAC in DeviceCache, decodes each group's pin in parseGroupPinData and hands
 * the list to changeGroupList and the adapter. Edit mode is shared state in isLongPress, set by
 * long presses and by Otto EnterEditEvent posts for page 1; while it is on, item clicks, switching
 * and pull refresh are blocked. Select-all and delete arrive as bus events, which reach the
 * fragment only after onCreateView registers it.
 */
package com.rallador.rec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.adapter.GroupAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddGroupEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DeleteEvent;
import com.rallador.rec.bus.EnterEditEvent;
import com.rallador.rec.bus.SelectAllEvent;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group fragment to display group list
 */
public class GroupFragment extends Fragment {

    /**
     * Shown instead of the list whenever changeGroupList gets a null or empty list.
     */
    private RelativeLayout noGroupLayout;
    private TextView emptyText;
    private LinearLayout addLayout;
    private TextView addShortCut;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GroupAdapter mAdapter;
    /**
     * True while the list is in selection (edit) mode; item clicks, group switching and
     * pull-to-refresh are ignored while it is set.
     */
    private boolean isLongPress = false;

    private DeviceDao deviceDao;
    /**
     * Last value given to setUserVisibleHint, so onResume only reloads when this page is the one
     * on screen.
     */
    private boolean isVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_socket_list, null);
        // Registered here and unregistered in onDestroy; until this runs, none of the Subscribe
        // methods below receive events.
        BusProvider.getInstance().register(this);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page fetches, so resuming the host does not query for a hidden tab.
        if (isVisibleToUser) {
            swipeRefreshLayout.setRefreshing(true);
            queryGroupList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Becoming visible triggers a fresh load with the spinner shown; the query callbacks stop
        // the spinner again.
        if (isVisibleToUser) {
            swipeRefreshLayout.setRefreshing(true);
            queryGroupList();
        }
    }

    private void initView(View view) {
        deviceDao = new DeviceDao();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_recycler_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_recycler_view);
        noGroupLayout = (RelativeLayout) view.findViewById(R.id.noDeviceLayout);
        addLayout = (LinearLayout) view.findViewById(R.id.addLayout);
        emptyText = (TextView) view.findViewById(R.id.description);
        addShortCut = (TextView) view.findViewById(R.id.addShortCut);
        addShortCut.setText(R.string.tip_group_add);
        emptyText.setText(R.string.tip_group_list_empty);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty-state add row is not handled here; it is posted as an
                // AddGroupEvent for whoever listens.
                BusProvider.getInstance().post(new AddGroupEvent());
            }
        });

        // The column count comes from the width in dp. For example, 2400 px at density 2.0 is 1200
        // dp and gets three columns, 1800 px at 2.0 is 900 dp and gets two, and 1280 px at 2.0 is
        // 640 dp and gets a single-column list.
        int screenWidth = getScreenWidthDp();
        if (screenWidth >= 1200) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }else if (screenWidth >= 800) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }
        // Starts with a null list; data arrives later through changeGroupList.
        mAdapter = new GroupAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode a pull is cancelled at once, so the current selection is not
                // replaced by fresh data.
                if (!isLongPress) {
                    queryGroupList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private int getScreenWidthDp() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts pixels to dp; the cast truncates, so 1199.9 dp counts as 1199 and stays below
        // the three-column threshold.
        return (int)(dm.widthPixels / dm.density);
    }



    @Subscribe
    public void subscribeEvent(EnterEditEvent event) {
        // Only events for page 1 are handled here; state 0 leaves edit mode and any other state
        // enters it.
        if (event.getCurrentPage() == 1) {
            if (event.getState() == 0) {
                exitLongPressState();
            } else {
                if (mAdapter != null) {
                    mAdapter.setLongPressedState(true);
                    isLongPress = true;
                }
            }
        }
    }

    private void changeGroupList(List<Group> groupList) {
        // Network callbacks can land after the fragment is detached, when getActivity() cannot be
        // used, so the update is dropped then.
        if (!isAdded()) {
            return;
        }
        if (groupList == null || groupList.size() == 0) {
            noGroupLayout.setVisibility(View.VISIBLE);
        } else {
            noGroupLayout.setVisibility(View.GONE);
            // The host's right-hand add icon is set only for a non-empty list outside edit mode;
            // an empty list leaves the icon as it is.
            if (!isLongPress) {
                ((BaseActivity) getActivity()).setRightDrawable(R.drawable.icon_add);

            }
        }
        // The list goes to the adapter in every case, including null or empty.
        mAdapter.changeGroupList(groupList);
    }

    private void exitLongPressState() {
        // Clears the flag, unchecks every group and redraws, so a later entry to edit mode starts
        // with nothing selected.
        isLongPress = false;
        ((BaseActivity) getActivity()).dismissProgressDialog();
        mAdapter.setLongPressedState(false);
        List<Group> list = mAdapter.getGroupList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Group item = list.get(i);
                item.setCheckBoxChecked(false);
            }
        }
        changeGroupList(list);
    }

    @Subscribe
    public void subscribeEvent(DeleteEvent event) {
        if (event.getCurrentPage() == 1) {
            // The checked groups are captured now; the confirm button deletes exactly these.
            final List<Group> removeList = mAdapter.getRemoveList();
            if (removeList != null && !removeList.isEmpty()) {
                ((BaseActivity) getActivity()).showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroupList(removeList);
                    }
                }, null);
                ((BaseActivity) getActivity()).dismissProgressDialog();
                // Edit mode ends right after the dialog opens, not after confirmation, so it ends
                // whether the user confirms or cancels. This event also comes back to this
                // fragment's own EnterEditEvent handler, which runs exitLongPressState.
                EnterEditEvent editEvent = new EnterEditEvent();
                editEvent.setCurrentPage(1);
                editEvent.setState(0);
                BusProvider.getInstance().post(editEvent);
            } else {
                ((BaseActivity) getActivity()).showShortToast(R.string.tip_nothing_selected);
            }
        }
    }

    /**
     * For each non-null group, the server delete is sent and each member device gets
     * setDeviceAddGroup(device, 1); the code does not wait for any reply.
     */
    private void deleteGroupList(List<Group> removeList) {
        for (Group group : removeList) {
            if (group != null) {
                deleteGroup(group);
                ArrayList<Device> deviceList = group.getSubDevices();
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device device = deviceList.get(i);
                        NetLibApi.getInstance().setDeviceAddGroup(device, 1);
                    }
                }
            }
        }
        // The groups leave the adapter at once, before any server reply, and the empty state is
        // refreshed from what remains.
        mAdapter.removeList(removeList);
        List<Group> list = mAdapter.getGroupList();
        changeGroupList(list);
    }

    @Subscribe
    public void subscribeEvent(SelectAllEvent event) {
        if (event.getCurrentPage() == 1) {
            // Sets every checkbox to the event's selected flag and redraws; a null or empty list
            // is just redrawn.
            List<Group> list = mAdapter.getGroupList();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Group item = list.get(i);
                    item.setCheckBoxChecked(event.isSelected());
                }
            }
            changeGroupList(list);
        }
    }

    public void changeCheckboxSelectedState() {
        // Holds the index of the first unchecked group, or stays -1 when every group is checked.
        int index = -1;
        List<Group> list = mAdapter.getGroupList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Group item = list.get(i);
                if (!item.isCheckBoxChecked()) {
                    index = i;
                    break;
                }
            }
        }
        EnterEditEvent event = new EnterEditEvent();
        event.setCurrentPage(1);
        event.setState(1);
        // Example: with three groups all checked, index stays -1 and selectAll is true; with the
        // second one unchecked, index is 1 and selectAll is false. A null or empty list also
        // yields true.
        if (index != -1) {
            event.setSelectAll(false);
        } else {
            event.setSelectAll(true);
        }
        BusProvider.getInstance().post(event);
    }

    public void onLongPressAction() {
        // Enters edit mode only once; repeated long presses while already in it post nothing.
        if (!isLongPress) {
            isLongPress = true;
            mAdapter.setLongPressedState(isLongPress);
            EnterEditEvent event = new EnterEditEvent();
            event.setCurrentPage(1);
            event.setState(1);
            // This page-1, state-1 event also reaches this fragment's own handler, which sets the
            // same state again.
            BusProvider.getInstance().post(event);
        }
    }

    public void itemClickAction(Group group) {
        // In edit mode a tap does not open the detail screen.
        if (!isLongPress) {
            PageManager.startGroupDetailAct(getActivity(), group);
        }
    }

    public void timerClickAction(Group group) {
        if (isLongPress) {
        }
    }


    public void controlGroupSwitch(Group group, int state) {
        // Switching is ignored in edit mode; a state of 255 turns the group on and any other value
        // turns it off.
        if (!isLongPress) {
            ArrayList<Device> deviceList = group.getSubDevices();
            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    Device device = deviceList.get(i);
                    if (device != null) {
                        // Each member device gets the command for its type, and null entries are
                        // skipped. D8 and A3 get the dimmer command with the device's own progress
                        // and range, D9 gets the bulb command with its own brightness and
                        // temperature level, and D5 gets a reverse-switch command with 1 for on
                        // (255) and 2 for anything else.
                        if ("D8".equals(device.getDeviceType())
                                || "A3".equals(device.getDeviceType())) {
                            NetLibApi.getInstance().controlDimmer(device, 0, state, device.getDimmerProgress()
                                    , device.getDimmerMinValue(), device.getDimmerMaxValue());
                        } else if ("D9".equals(device.getDeviceType())) {
                            NetLibApi.getInstance().controlBulb(device, 0, state, device.getBulbBrightness(), device.getBulbTempLevel());
                        } else if ("D5".equals(device.getDeviceType())) {
                            // 处理反向开关开关逻辑
                            NetLibApi.getInstance().controlReverseSwitch(device, state == 255 ? 1 : 2);
                        } else if ("D2".equals(device.getDeviceType())
                                || "DB".equals(device.getDeviceType())
                                || "DD".equals(device.getDeviceType())
                                || "A2".equals(device.getDeviceType())) {
                            // D2, DB, DD and A2 pass 0x0f as the second argument; every type not
                            // matched above passes 0.
                            NetLibApi.getInstance().controlDevice(device, 0x0f, state);
                        } else {
                            NetLibApi.getInstance().controlDevice(device, 0, state);
                        }
                    }

                }
            }
            // The local state and the row are updated right away, without waiting for any device
            // reply.
            if (state == 255) {
                group.setOpenState(true);
                mAdapter.notifyItemChanged(group);
            } else {
                group.setOpenState(false);
                mAdapter.notifyItemChanged(group);
            }
            // Rebuilds the pin from the group's values: byte 1 holds the temperature, byte 2 holds
            // the brightness with bit 0x80 set when on, and bytes 0 and 3 are zero. Example:
            // brightness 50 switched on gives byte 2 = 50 | 0x80 = 178, which parseGroupPinData
            // reads back as brightness 50 and open.
            byte[] tempbyte = new byte[4];
            tempbyte[0] = 0;
            tempbyte[1] = (byte) group.getTemprature();
            if (state == 255) {
                tempbyte[2] = (byte) (group.getBrightness() | 0x80);
            } else {
                tempbyte[2] = (byte) (group.getBrightness());
            }
            tempbyte[3] = 0;
            group.setPin(ByteUtil.bytes2Int(tempbyte));
            // The new pin is sent to the server so the next queryGroupList decodes the same on/off
            // state.
            editGroupPin(group);
        }
    }

    private void editGroupPin(Group group) {
        // Sends the group's current id, name, image and pin; the reply is only parsed, and nothing
        // in it is applied locally.
        RecHttpApi.getInstance().updateGroupInfo(group.getGroupId(), group.getGroupName(), group.getGroupImage(), group.getPin(), 0L, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtil.isEmptyJson(response)) {
                        new JSONObject(response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);

            }
        });
    }


    private void queryGroupList() {

        // The reply is JSON with a success flag and a list of groups, each with an id, name,
        // imageName, pin, orderNumber and a device array of MACs.
        RecHttpApi.getInstance().getGroupList(0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The spinner stops first, so it ends even when the parsing below throws.
                    swipeRefreshLayout.setRefreshing(false);
                    if (!StringUtil.isEmptyJson(response)) {
                        JSONObject jo = new JSONObject(response);
                        if (jo.optBoolean("success")) {
                            List<Group> groupList = new ArrayList<>();
                            // getJSONArray, getString and getInt throw JSONException when a key is
                            // missing or has the wrong type; the catch then drops the whole reply
                            // and the adapter keeps its old list.
                            JSONArray groupArr = jo.getJSONArray("list");
                            if (groupArr != null && groupArr.length() > 0) {
                                for (int i = 0; i < groupArr.length(); i++) {
                                    JSONObject obj = groupArr.getJSONObject(i);
                                    Group group = new Group();
                                    group.setGroupId(obj.getString("id"));
                                    group.setGroupName(obj.getString("name"));
                                    group.setGroupImage(obj.getString("imageName"));
                                    group.setPin(obj.getInt("pin"));
                                    group.setOrderNumber(obj.getInt("orderNumber"));
                                    JSONArray arr = obj.getJSONArray("device");
                                    if (arr != null && arr.length() > 0) {
                                        ArrayList<Device> list = new ArrayList<>();
                                        for (int j = 0; j < arr.length(); j++) {
                                            JSONObject macObj = arr.getJSONObject(j);
                                            String mac = macObj.getString("mac");
                                            // Members are found in DeviceCache by MAC, and MACs
                                            // not in the cache are dropped; a group with an empty
                                            // device array gets no sub-device list set.
                                            Device tempDevice = DeviceCache.getInstance().getDevice(mac);
                                            if (tempDevice != null) {
                                                list.add(tempDevice);
                                            }
                                        }
                                        group.setSubDevices(list);
                                    }
                                    // The pin is decoded only after the sub-devices are set just
                                    // above, because they decide which fields are read.
                                    groupList.add(parseGroupPinData(group));
                                    // Each group's icon is fetched separately in the background;
                                    // see downloadGroupImage.
                                    downloadGroupImage(group.getGroupImage());
                                }
                            }
                            changeGroupList(groupList);
                        } else {
                            // When success is false, the server code is shown as a toast, but only
                            // while the fragment is still attached.
                            int code = jo.optInt("code");
                            if (isAdded()) {
                                ((BaseActivity) getActivity()).showShortToast(ResultCode.getErrorMsg(getActivity(), code));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                // The spinner also stops on a network failure; the shown list is left unchanged.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private Group parseGroupPinData(Group group) {
        // Flags are gathered over all members: any D9 whose child type is not 1 or 2 sets isBuble,
        // and any D8, A3 or D9 of child type 1 or 2 sets isBright.
        boolean isBuble = false;
        boolean isBright = false;
        ArrayList<Device> devicelist = group.getSubDevices();
        if (devicelist != null && devicelist.size() > 0) {
            for (int i = 0; i < devicelist.size(); i++) {
                Device device = devicelist.get(i);
                if (device != null) {
                    if (device.deviceType.equals("D8") || device.deviceType.equals("A3")) {
                        isBright = true;
                    } else if (device.deviceType.equals("D9")) {
                        if (device.getChildType() == 1 ||
                                device.getChildType() == 2) {
                            isBright = true;
                        } else {
                            isBuble = true;
                        }
                    }
                }
            }
        }
        // isBuble wins over isBright. Example: a group with one D8 and one D9 of child type 3
        // becomes switch, brightness and temperature; with only a D8 it becomes switch and
        // brightness; with no such devices or no member list, only the on/off bit is read.
        if (isBuble) {
            group.setGroupFunctionType(Group.RL_GROUP_FUNCTION_TYPE_SWITCH_AND_BRIGHTNESS_AND_TEMPRATURE);
            byte[] pin = ByteUtil.int2ByteArray(group.getPin());
            group.setTemprature(pin[1]);
            // The low seven bits of byte 2 are the brightness and bit 0x80 is the on flag, the
            // same layout controlGroupSwitch writes.
            group.setBrightness(pin[2] & 0x7f);
            int open = pin[2] & 0x80;
            group.setOpenState(open != 0);
        } else if (isBright) {
            group.setGroupFunctionType(Group.RL_GROUP_FUNCTION_TYPE_SWITCH_AND_BRIGHTNESS);
            byte[] pin = ByteUtil.int2ByteArray(group.getPin());
            group.setBrightness(pin[2] & 0x7f);
            int open = pin[2] & 0x80;
            group.setOpenState(open != 0);
        } else {
            group.setGroupFunctionType(Group.RL_GROUP_FUNCTION_TYPE_SWITCH);
            byte[] pin = ByteUtil.int2ByteArray(group.getPin());
            group.setOpenState((pin[2] & 0x80) != 0);
        }
        return group;
    }


    private void deleteGroup(Group group) {
        // The reply is ignored; the caller updates the local list regardless.
        RecHttpApi.getInstance().deleteGroup(group.getGroupId(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

        });
    }

    /**
     * 下载图片到本地
     */
    private void downloadGroupImage(String imgName) {
        // Errors from file access or the download request are printed and otherwise ignored, so a
        // missing icon does not stop the list from loading.
        try {
            File imgDir = MApplication.getInstance().getImgDir();
            if (!StringUtil.isEmpty(imgName)) {
                File iconFile = new File(imgDir, imgName);
                // A zero-length file is deleted so that the check below downloads it again; a
                // non-empty file is kept as it is.
                if (iconFile.exists() && iconFile.length() == 0) {
                    iconFile.delete();
                }
                if (!iconFile.exists()) {
                    // The image is saved under imgName in the app image directory; the callback
                    // does nothing with the path.
                    RecHttpApi.getInstance().downloadImage(imgName, imgDir.getAbsolutePath(), new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String filePath) {

                        }

                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            // not registered when no view was ever created
        }
    }
}
