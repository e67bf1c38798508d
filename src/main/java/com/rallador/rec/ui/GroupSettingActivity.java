/*
 * Lets the user create a new device group, or edit an existing one, by moving devices between a
 * selected and an unselected expandable section and then saving over HTTP. A Group passed in the
 * intent puts the screen in edit mode; without it the screen creates a group. On load or swipe
 * refresh, edit mode fetches the group's members first and then the ungrouped devices, and every
 * returned address is resolved to a Device through DeviceCache. Saving checks the name and
 * selection, packs the chosen devices' state into a pin value, sends it with the member list, and
 * then tells each device over NetLibApi whether it joined or left.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.adapter.GroupDeviceAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.StringUtil;

import drawthink.expandablerecyclerview.bean.RecyclerViewData;
import drawthink.expandablerecyclerview.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDatas always holds exactly two sections: index 0 for selected devices and index 1 for
 * unselected ones. Click handling and every query callback depend on that order.
 */
public class GroupSettingActivity extends BaseActivity implements OnRecyclerViewListener.OnItemClickListener {

    @BindView(R.id.swipe_refresh_layout_recycler_view)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view_recycler_view)
    RecyclerView mRecyclerview;
    @BindView(R.id.groupName)
    TextView groupName;
    @BindView(R.id.groupNameLayout)
    RelativeLayout groupNameLayout;
    @BindView(R.id.rl_canvers)
    RelativeLayout rlCanvers;

    private GroupDeviceAdapter adapter;
    /**
     * After initView adds the two sections, entries are only replaced with set, never added or
     * removed, so positions 0 and 1 stay fixed.
     */
    private List<RecyclerViewData> mDatas;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same two list objects are wrapped in mDatas for the whole screen's life. Refreshes clear
     * and refill them in place rather than replacing them.
     */
    private ArrayList<Device> selectedList = new ArrayList<Device>();
    private ArrayList<Device> unSelectedList = new ArrayList<Device>();

    /**
     * Null when creating a new group. When it is non-null, onCreate, refresh, saving and the name
     * dialog all switch to edit mode.
     */
    private Group group;
    /**
     * Snapshot of the name and pin taken when the screen opened. editGroupInfo compares against it
     * to skip the update request when neither has changed.
     */
    private long oldPin;
    private String oldGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initView, which reads the bound views.
        ButterKnife.bind(this);
        mDatas = new ArrayList<RecyclerViewData>();
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // handleParam runs before initView because initView reads group to choose the title.
        handleParam();
        initView();

        // The spinner starts here and is stopped by whichever query callback ends the load chain.
        swipeRefreshLayout.setRefreshing(true);
        if(group != null){
            oldGroupName = group.getGroupName();
            oldPin = group.getPin();
            groupName.setText(group.getGroupName());
            // Edit mode loads the members first; that callback then chains into
            // queryNoGroupDeviceList.
            queryGroupDeviceList();
        }else{
            queryNoGroupDeviceList();
        }

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_group_setting);
    }

    private void handleParam(){
        // getParcelableExtra returns null when the "obj" extra is absent, which leaves the screen
        // in create mode.
        group = (Group) getIntent().getParcelableExtra("obj");
    }
    private void initView() {
        if(group != null){
            setTitleText(group.getGroupName());
        }else{
            setTitleText(R.string.tip_group_add);
        }

        setRightText(R.string.label_save);

        mRecyclerview.setLayoutManager(linearLayoutManager);
        // Section order must match the switch in childItemClicked: position 0 is selected and
        // position 1 is unselected.
        mDatas.add(new RecyclerViewData(getString(R.string.label_groups_selected), selectedList, true));
        mDatas.add(new RecyclerViewData(getString(R.string.label_groups_unselected), unSelectedList, true));
        adapter = new GroupDeviceAdapter(this, this, mDatas);
        adapter.setOnItemClickListener(this);
        mRecyclerview.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode queryGroupDeviceList clears and refills selectedList itself. In
                // create mode nothing reloads it from the server, so it is cleared here and a
                // refresh drops any picks made so far.
                if(group != null){
                    queryGroupDeviceList();
                }else{
                    selectedList.clear();
                    queryNoGroupDeviceList();
                }
            }
        });
    }


    /**
     * Opens a text prompt prefilled with the existing group's name, or "Group" for a new one. OK
     * with a non-empty entry updates the label only; saving happens later in onRightClick. An
     * empty entry keeps the old label and shows a warning.
     */
    @OnClick(R.id.groupNameLayout)
    public void onGroupNameClicked() {
        final MAlertDialog ad = new MAlertDialog(GroupSettingActivity.this);
        ad.setTitle(getString(R.string.tip_enter_group_name));
        if(group != null){
            ad.setEdit(group.getGroupName());
        }else{
            ad.setEdit("Group");
        }
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                String groupNameStr = ad.getEdit();
                if (!StringUtil.isEmpty(groupNameStr)) {
                    groupName.setText(groupNameStr);
                }else{
                    showConfirmDialog(R.string.tip_group_name_empty, null);
                }
            }
        });
        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Checks run in order: first a non-empty trimmed name, then at least one selected device; only
     * then is a request sent. In edit mode the info update and the member update go out as two
     * independent requests, and only the member update closes the screen on success.
     */
    @Override
    public void onRightClick() {
        String groupNameContent = groupName.getText().toString().trim();
        if (StringUtil.isEmpty(groupNameContent)) {
            showConfirmDialog(getString(R.string.tip_enter_group_name), null);
        } else if (selectedList.size() <= 0) {
            showConfirmDialog(getString(R.string.tip_enter_selected_device_null), null);
        } else {
            if(group == null){
                addGroup();
            }else{
                editGroupInfo();
                editGroupDeviceList();
            }
        }
    }

    @Override
    public void onGroupItemClick(int position, int groupPosition, View view) {
    }

    @Override
    public void onChildItemClick(int position, int groupPosition, int childPosition, View view) {
    }

    /**
     * Both click entry points share one handler, so tapping either child view moves the device.
     */
    public void onItemClicked(int groupPosition, int childPosition) {
        childItemClicked(groupPosition, childPosition);
    }

    public void onItem2Clicked(int groupPosition, int childPosition) {
        childItemClicked(groupPosition, childPosition);
    }

    /**
     * Only devices reported online over UDP or TCP can move; offline ones get a toast instead. For
     * example, tapping a device in section 1 removes it from unSelectedList and appends it to the
     * end of selectedList.
     */
    private void childItemClicked(int groupPosition, int childPosition){
        Device device = (Device) mDatas.get(groupPosition).getChild(childPosition);
        if(device.isUdpOnline() || device.isTcpOnline()){
            switch (groupPosition) {
                case 0: // move to unselect group
                    selectedList.remove(device);
                    unSelectedList.add(device);
                    break;
                case 1: // move to select group
                    unSelectedList.remove(device);
                    selectedList.add(device);
                    break;
            }
            // New wrappers are built around the same lists and handed to the adapter so it redraws
            // both sections.
            mDatas.set(0, new RecyclerViewData<>(getString(R.string.label_groups_selected), selectedList, true));
            mDatas.set(1, new RecyclerViewData<>(getString(R.string.label_groups_unselected), unSelectedList, true));
            adapter.setAllDatas(mDatas);
        }else{
            showShortToast(R.string.tip_device_offline);
        }
    }

    /**
     * Sends flag 0 to every selected device and flag 1 to every unselected one, so devices left
     * out of the group are told as well as those added. Both save callbacks call this only after
     * the server reports success.
     */
    private void addDeviceToGroup() {
        for (int i = 0; i < selectedList.size(); i++) {
            Device device = selectedList.get(i);
            NetLibApi.getInstance().setDeviceAddGroup(device, 0);
        }
        for (int i = 0; i < unSelectedList.size(); i++) {
            Device device = unSelectedList.get(i);
            NetLibApi.getInstance().setDeviceAddGroup(device, 1);
        }
    }

    /**
     * 添加分组
     */
    private void addGroup(){
        // devices stays an empty string if building the JSON fails. onRightClick has already
        // ensured selectedList is not empty.
        String devices = "";
        try{
            if(selectedList != null && selectedList.size() > 0 ) {
                // Builds an array with one {"mac": ..., "pin": 0} object per selected device, in
                // list order.
                JSONArray deviceArr = new JSONArray();
                for(int i=0; i<selectedList.size(); i++) {
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("mac", selectedList.get(i).getMacAddr());
                    deviceObj.put("pin", 0);
                    deviceArr.put(deviceObj);
                }
                devices = deviceArr.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog(R.string.label_request);
        // The pin is computed before sending. With group null, getGroupPin records no function
        // type.
        int pin = getGroupPin();
        RecHttpApi.getInstance().addGroup(groupName.getText().toString().trim(), "", devices, 0, pin,0,new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // A non-empty response closes the progress dialog. On success, membership is
                    // pushed to the devices and the screen closes; otherwise the server code is
                    // shown as a message.
                    if(!StringUtil.isEmptyJson(data)) {
                        dismissProgressDialog();
                        JSONObject jo = new JSONObject(data);
                        // optBoolean yields false when "success" is missing, so such a response is
                        // treated as a failure; optInt then yields 0 if "code" is missing too.
                        boolean flag = jo.optBoolean("success");
                        if(flag) {
                            addDeviceToGroup();
                            finish();
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(GroupSettingActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });

    }

    /**
     * Builds the group pin value from the selected devices' function and open state.
     */
    private int getGroupPin(){
        boolean isTwoWay = false;
        boolean hasDimmer = false;
        boolean hasBulb = false;
        boolean openState1 = false;
        boolean openState2 = false;
        boolean openState = false;

        int dimmerProgress = 0;  // dimmer brightness
        int bulbBright = 0;   // bulb brightness
        int bulbCT = 0; // bulb color temperature

        // Walks every selected device. Later devices overwrite dimmerProgress, bulbCT and
        // bulbBright, so those values come from the last matching device in the list.
        if(null != selectedList && selectedList.size() > 0){
            for(int i=0; i<selectedList.size(); i++){
                Device device = selectedList.get(i);
                if(null != device){
                    // For the four listed types both channel states are ORed in, so those types
                    // must return at least two entries from getOpenState. Every other type
                    // contributes only its first entry.
                    if("DD".equals(device.getDeviceType()) || "DB".equals(device.getDeviceType()) ||
                            "D2".equals(device.getDeviceType()) || "A2".equals(device.getDeviceType())) {
                        isTwoWay = true;
                        openState1 |= device.getOpenState()[0];
                        openState2 |= device.getOpenState()[1];
                    }else{
                        openState1 |= device.getOpenState()[0];
                    }

                    // Types D8 and A3, and D9 with child type 1 or 2, count as dimmers; any other
                    // D9 counts as a bulb.
                    if(device.deviceType.equals("D8") || device.deviceType.equals("A3")){
                        hasDimmer = true;
                        dimmerProgress = device.getDimmerProgress();
                    }else if(device.deviceType.equals("D9")){
                        if(device.getChildType() == 1 || device.getChildType() == 2) {
                            hasDimmer = true;
                            dimmerProgress = device.getBulbBrightness();
                        }else{
                            hasBulb = true;
                            bulbCT = device.getBulbTempLevel();
                            bulbBright = device.getBulbBrightness();
                        }
                    }

                }
            }
        }
        if(isTwoWay){
            openState = openState1;
        }else {
            openState = openState1 | openState2;
        } // 如果是双技设备, 则只要第一路状态为打开, 就认为分组状态为打开


        // Exactly one branch fills the four bytes: a bulb anywhere in the selection wins over a
        // dimmer, which wins over the plain case. The matching function type (2, 1 or 0) is stored
        // on an existing group. Byte 2 carries the level, with the 0x80 bit set when on, so a
        // level stays distinct from that bit only below 128. Example: a bulb at temperature level
        // 30 and brightness 50 that is on gives {0, 30, 0xB2, 0}; a dimmer at 40 that is off gives
        // {0, 0, 40, 100}.
        byte pinByte[] = new byte[4];
        int pin = 0;
        if(hasBulb){
            if(null != group) {
                group.setGroupFunctionType(2);
            }
            pinByte[0] = (byte)0;
            pinByte[1] = (byte)bulbCT;
            if(openState){
                pinByte[2] = (byte) (bulbBright | 0x80);
            }else{
                pinByte[2] = (byte) bulbBright;
            }
            pinByte[3] = (byte)0;
            pin = ByteUtil.bytes2Int(pinByte);
        }else if (hasDimmer){
            if(null != group) {
                group.setGroupFunctionType(1);
            }
            pinByte[0] = (byte)0;
            pinByte[1] = (byte)0;
            if(openState){
                pinByte[2] = (byte) (dimmerProgress | 0x80);
            }else{
                pinByte[2] = (byte) dimmerProgress;
            }
            pinByte[3] = (byte)100;
            pin = ByteUtil.bytes2Int(pinByte);
        }else{
            // 如果分组内没有不支持色温与亮度设备, 则分组状态以第一路状态为准
            if(null != group) {
                group.setGroupFunctionType(0);
            }
            pinByte[0] = (byte)0;
            pinByte[1] = (byte)0;
            if(openState){
                // Plain groups carry no level, so byte 2 is all ones when on and zero when off.
                pinByte[2] = (byte) (0xFF);
            }else{
                pinByte[2] = (byte) 0;
            }
            pinByte[3] = (byte)0;
            pin = ByteUtil.bytes2Int(pinByte);
        }
        return pin;
    }

    /**
     * 编辑分组
     */
    private void editGroupDeviceList(){
        // Uses the same member array format as addGroup: one {"mac", "pin": 0} object per selected
        // device.
        String devices = "";
        try{
            if(selectedList != null && selectedList.size() > 0 ) {
                JSONArray deviceArr = new JSONArray();
                for(int i=0; i<selectedList.size(); i++) {
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("mac", selectedList.get(i).getMacAddr());
                    deviceObj.put("pin", 0);
                    deviceArr.put(deviceObj);
                }
                devices = deviceArr.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(R.string.label_request);
        // Replaces the group's member list on the server. On success it pushes membership to the
        // devices, updates the group's name, posts the Group on the bus and closes the screen.
        RecHttpApi.getInstance().updateGroupDevices(group.getGroupId(), devices ,0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if(!StringUtil.isEmptyJson(data)) {
                        dismissProgressDialog();
                        JSONObject jo = new JSONObject(data);
                        boolean flag = jo.optBoolean("success");
                        if(flag) {
                            addDeviceToGroup();
                            group.setGroupName(groupName.getText().toString().trim());
                            // Posts the edited Group instance to bus subscribers. Its pin is set
                            // only in editGroupInfo's callback, which can arrive before or after
                            // this one.
                            BusProvider.getInstance().post(group);
                            finish();
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(GroupSettingActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    /**
     * 修改分组信息(组名, pin)
     */
    private void editGroupInfo(){
        // getGroupPin also records the function type on group as a side effect, even when the
        // request below is skipped.
        final String newGroupName = groupName.getText().toString().trim();
        // 如果pin 和 分组名未改变, 则不用更新
        final int pin = getGroupPin();
        // oldPin is a long, so the int pin is widened for the comparison. An unchanged name
        // together with a pin equal to the opening value sends nothing.
        if(!(newGroupName.equals(oldGroupName) && oldPin == pin)){
            // Shows no progress dialog; errors appear only as toasts, while editGroupDeviceList
            // drives the dialog and closes the screen.
            RecHttpApi.getInstance().updateGroupInfo(group.getGroupId(), newGroupName, "", pin, 0, new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        if (!StringUtil.isEmptyJson(data)) {
                            JSONObject jo = new JSONObject(data);
                            boolean flag = jo.optBoolean("success");
                            if (flag) {
                                // The local group is updated only after the server accepts the
                                // change.
                                group.setPin(pin);
                                group.setGroupName(newGroupName);
                            } else {
                                int code = jo.optInt("code");
                                showShortToast(ResultCode.getErrorMsg(GroupSettingActivity.this, code));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    showShortToast(R.string.tip_request_timeout);
                }
            });
        }
    }


    private void queryGroupDeviceList(){
        // Loads the current members. Each returned macAddress is looked up in DeviceCache, and
        // addresses the cache does not know are skipped.
        RecHttpApi.getInstance().getGroupDeviceList(group.getGroupId(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if(!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean flag = jo.optBoolean("success");
                        if(flag) {
                            JSONObject job = jo.getJSONObject("data");
                            JSONArray groupArr = job.getJSONArray("group");
                            // The list is cleared only once a successful response has parsed this
                            // far, so a failed request keeps the previous members.
                            selectedList.clear();
                            if(groupArr != null && groupArr.length() > 0) {
                                for(int i=0; i<groupArr.length(); i++) {
                                    String macAddress = groupArr.getJSONObject(i).getString("macAddress");
                                    Device tempDevice = DeviceCache.getInstance().getDevice(macAddress);
                                    if(tempDevice != null) {
                                        selectedList.add(tempDevice);
                                    }
                                }
                            }
                            mDatas.set(0, new RecyclerViewData<>(getString(R.string.label_groups_selected), selectedList, true));
                            // The spinner keeps running on success; the chained query stops it and
                            // pushes both sections to the adapter.
                            queryNoGroupDeviceList();
                        }else {
                            // The error flag, parse failures and network errors each stop the
                            // spinner here, because the chain does not continue past them.
                            swipeRefreshLayout.setRefreshing(false);
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(GroupSettingActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                swipeRefreshLayout.setRefreshing(false);
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    /**
     * Fills the unselected section with devices that belong to no group. It leaves out addresses
     * unknown to DeviceCache and devices of type CF, CE or D4.
     */
    private void queryNoGroupDeviceList(){

        RecHttpApi.getInstance().getNoGroupDeviceList(new HttpUtils.HttpCallback(){
            @Override
            public void onSuccess(String data) {
                try {
                    // The spinner is stopped before parsing, so every response ends the refresh
                    // animation whatever its content.
                    swipeRefreshLayout.setRefreshing(false);
                    if(!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean flag = jo.optBoolean("success");
                        if (flag) {
                            JSONObject job = jo.getJSONObject("data");
                            JSONArray noGroupArr = job.getJSONArray("noGroup");
                            unSelectedList.clear();
                            if(noGroupArr != null && noGroupArr.length() > 0) {
                                for(int i=0; i<noGroupArr.length(); i++) {
                                    String macAddress = noGroupArr.getJSONObject(i).getString("macAddress");
                                    Device tempDevice = DeviceCache.getInstance().getDevice(macAddress);
                                    if(tempDevice != null) {
                                        // these device types are not offered for grouping
                                        if(!( "CF".equals(tempDevice.deviceType) || "CE".equals(tempDevice.deviceType) ||
                                                "D4".equals(tempDevice.deviceType))) {
                                            unSelectedList.add(tempDevice);
                                        }
                                    }
                                }
                            }
                            mDatas.set(1, new RecyclerViewData<>(getString(R.string.label_groups_unselected), unSelectedList, true));
                            // Pushes both sections to the adapter in one call, including the
                            // selected list that queryGroupDeviceList refilled earlier.
                            adapter.setAllDatas(mDatas);
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(GroupSettingActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                swipeRefreshLayout.setRefreshing(false);
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
}
