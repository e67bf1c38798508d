/*
 * Shows a group's timers in a swipe-to-refresh list and lets the user add, edit, toggle and
 * batch-delete them. Each query fetches the timers from the server. It keeps the server values in
 * groupUTCTimerList and builds groupLocalTimerList, whose copies have their hours and repeat
 * converted to local time for display; both lists are filled in the same loop, so they line up by
 * position after a query. Multi-select mode is entered and left through GroupEditEvent posts on
 * the Otto bus, which this fragment both posts and receives. Changes are sent to the server first
 * and then to each sub-device of the group through NetLibApi.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.GroupTimerAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.GroupEditEvent;
import com.rallador.rec.bus.GroupQueryEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTimerFragment extends Fragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GroupTimerAdapter mAdapter;
    private Group group;
    private RelativeLayout operateLayout;
    private DeleteView deleteLayout;
    private TextView delete;
    private CheckBox checkBox;
    private TextView addLabel;
    private AddView addLayout;
    /**
     * One checkbox flag per row. The adapter receives this same list object, so it is always
     * cleared and refilled in place and never replaced.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();
    /**
     * True while multi-select mode is on. It decides whether item taps open the editor, whether
     * back is consumed, and how showTimerList rebuilds the flags.
     */
    private boolean isLongPress = false;

    /**
     * Local-time copies shown by the adapter; the list is handed over in initView and refilled in
     * place on each query.
     */
    private List<Timer> groupLocalTimerList = new ArrayList<>();
    /**
     * Timers exactly as the server returned them; editGroupTimer sends from these so the server
     * gets its own time values back.
     */
    private List<Timer> groupUTCTimerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps both subscribeEvent methods
        // receiving for the fragment's whole life.
        BusProvider.getInstance().register(this);
        // Later calls to group.getGroupId() rely on the "obj" argument having been supplied.
        handleParam();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_group_timer, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying on every resume brings in timers added or edited in the activities that
        // PageManager starts.
        queryGroupTimerList();
    }

    private void handleParam() {
        if (getArguments() != null) {
            group = getArguments().getParcelable("obj");
        }
    }

    public void initView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        operateLayout = (RelativeLayout) view.findViewById(R.id.operateLayout);
        deleteLayout = (DeleteView) view.findViewById(R.id.deleteLayout);
        delete = (TextView) view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        checkBox = (CheckBox) view.findViewById(R.id.mCheckBox);
        checkBox.setOnClickListener(this);
        addLabel = (TextView) view.findViewById(R.id.addLabel);

        addLayout = (AddView) view.findViewById(R.id.addLayout);
        addLayout.setOnClickListener(this);
        addLabel.setText(R.string.label_add_timer);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment for its callbacks (activateTimer, itemClickAction,
        // onLongClickAction, onItemCheckBoxClickAction) together with the shared lists.
        mAdapter = new GroupTimerAdapter(this, groupLocalTimerList, checkedBoxStateList);
        mRecyclerView.setAdapter(mAdapter);

        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeResources(
                R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryGroupTimerList();
            }
        });

    }

    @Subscribe
    public void subscribeEvent(GroupQueryEvent event) {
        // Only page 1 triggers a refresh. The spinner is switched on by hand because this refresh
        // did not start from a swipe.
        if (event.getCurrentPage() == 1) {
            swipeRefreshLayout.setRefreshing(true);
            queryGroupTimerList();
        }
    }

    @Subscribe
    public void subscribeEvent(GroupEditEvent event) {
        // State 0 leaves multi-select; any other value enters it. Posts made by this fragment also
        // arrive here.
        if (event.getState() == 0) {
            exitLongPressState();
        } else {
            if (mAdapter != null) {
                mAdapter.setLongPressedState(true);
                isLongPress = true;
            }
        }
    }


    /**
     * After confirmation the chosen rows are removed from the adapter, their UTC entries are
     * dropped, and the deletions are sent. Both dialog buttons post state 0, so multi-select ends
     * either way.
     */
    private void confirmDeleteTimer() {
        final ArrayList<Timer> removeList = mAdapter.getRemoveList();
        if (removeList != null && !removeList.isEmpty()) {
            ((BaseActivity) getActivity()).showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.removeItems(removeList);
                            for (Timer ts : removeList) {
                                // Walking backwards means that removing entry i does not shift
                                // entries not yet visited. Every UTC entry with a matching index
                                // is removed, including duplicates.
                                for (int i = groupUTCTimerList.size() - 1; i >= 0; i--) {
                                    if (ts != null && groupUTCTimerList.get(i).getIndex() == ts.getIndex()) {
                                        groupUTCTimerList.remove(i);
                                    }
                                }
                            }
                            removeTime(removeList);
                            GroupEditEvent event = new GroupEditEvent();
                            event.setState(0);
                            BusProvider.getInstance().post(event);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                            GroupEditEvent event = new GroupEditEvent();
                            event.setState(0);
                            BusProvider.getInstance().post(event);
                        }
                    }
            );
        } else {
            ((BaseActivity) getActivity()).showShortToast(R.string.tip_nothing_selected);
        }
    }

    /**
     * Sends one server delete per non-null timer, then one batch per sub-device that carries every
     * index. For example, deleting indexes 3 and 7 makes two deleteGroupTimer calls; a "D2" device
     * then gets two deleteGroupAlarm calls with [3, 7], one with 0 and one with 1.
     */
    private void removeTime(ArrayList<Timer> tsList) {
        List<Integer> indexList = null;
        if (tsList != null) {
            indexList = new ArrayList<>();
            for (Timer ts : tsList) {
                if (ts != null) {
                    deleteGroupTimer(ts.getIndex());
                    indexList.add(ts.getIndex());
                }
            }
        }
        if (indexList != null) {
            ArrayList<Device> subDevices = group.getSubDevices();
            if (subDevices != null) {
                for (Device device : subDevices) {
                    // These four device types get the call with both 0 and 1 as the second
                    // argument; every other type gets only 0.
                    if ("D2".equals(device.deviceType) || "DB".equals(device.deviceType) || "DD".equals(device.deviceType) || "A2".equals(device.deviceType)) {
                        NetLibApi.getInstance().deleteGroupAlarm(device, 0, indexList);
                        NetLibApi.getInstance().deleteGroupAlarm(device, 1, indexList);
                    } else {
                        NetLibApi.getInstance().deleteGroupAlarm(device, 0, indexList);
                    }
                }
            }
        }
    }


    /**
     * Rebuilds every flag to the same value, sized to the adapter's current list. An empty list
     * leaves the flags empty.
     */
    private void selectAll(boolean selected) {
        List<Timer> list = mAdapter.getTimerList();
        checkedBoxStateList.clear();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(i, selected);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first unchecked row. The header checkbox is ticked only when there is none, which
     * includes an empty list. For example, flags [true, false, true] give index 1, so the header
     * is cleared. It also shows the delete bar and posts state 1 to stay in multi-select.
     */
    public void changeCheckboxSelectedState() {
        int index = -1;
        List<Timer> list = mAdapter.getTimerList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Needs at least as many flags as the adapter has timers.
                if (!checkedBoxStateList.get(i)) {
                    index = i;
                    break;
                }
            }
        }
        deleteLayout.setVisibility(View.VISIBLE);
        GroupEditEvent event = new GroupEditEvent();
        event.setState(1);
        BusProvider.getInstance().post(event);

        if (index != -1) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }


    public void exitLongPressState() {
        // Does nothing outside multi-select, so repeated state 0 events are harmless.
        if (isLongPress) {
            isLongPress = false;
            deleteLayout.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).dismissProgressDialog();
            mAdapter.setLongPressedState(false);

            List<Timer> list = mAdapter.getTimerList();
            // Resets the flags to one false per row and clears each timer's checked mark, so no
            // selection carries into the next multi-select session.
            checkedBoxStateList.clear();
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(false);
            }
            if (list != null && !list.isEmpty()) {
                for (Timer ts : list) {
                    if (ts != null) {
                        ts.setChecked(false);
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Outside multi-select the adapter gets the local list with fresh all-false flags. Inside it
     * the user's choices are kept, and the flags are padded with false or trimmed from the end to
     * match the local list. For example, 5 flags and 3 timers leave the first 3 flags.
     */
    private void showTimerList() {
        if (!isLongPress) {
            checkedBoxStateList.clear();
            for (int i = 0; i < groupLocalTimerList.size(); i++) {
                checkedBoxStateList.add(false);
            }

            mAdapter.changeTimerList(groupLocalTimerList, checkedBoxStateList);
        } else {
            while (checkedBoxStateList.size() < groupLocalTimerList.size()) {
                checkedBoxStateList.add(false);
            }
            while (checkedBoxStateList.size() > groupLocalTimerList.size()) {
                checkedBoxStateList.remove(checkedBoxStateList.size() - 1);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the adapter with a row position when that row's activation is toggled.
     */
    public void activateTimer(int position) {
        editGroupTimer(position);
    }

    public void itemClickAction(Timer ts) {
        // In multi-select a tap does not open the editor.
        if (!isLongPress) {
            int useNum = ts.getIndex();
            // The timer's index is passed as the slot being edited.
            PageManager.startEditGroupAlarmAct(getActivity(), this.group, useNum, ts);
        }
    }

    /**
     * Enters multi-select, shows the delete bar, clears the header checkbox and tells other
     * subscribers through a state 1 post.
     */
    public void onLongClickAction() {
        mAdapter.setLongPressedState(true);
        isLongPress = true;
        deleteLayout.setVisibility(View.VISIBLE);
        GroupEditEvent event = new GroupEditEvent();
        event.setState(1);
        BusProvider.getInstance().post(event);
        checkBox.setChecked(false);

    }

    public void onItemCheckBoxClickAction(CheckBox checkBox, int position) {
        // Ignores positions that have no flag.
        if (position < checkedBoxStateList.size()) {
            checkedBoxStateList.set(position, checkBox.isChecked());
            mAdapter.notifyDataSetChanged();
            changeCheckboxSelectedState();
        }

    }

    /**
     * Returns true when the back press was used to leave multi-select, which happens through a
     * state 0 post. Otherwise it returns false so the caller can handle back itself.
     */
    public boolean onBackEvent() {
        boolean ret = false;
        if (isLongPress) {
            GroupEditEvent event = new GroupEditEvent();
            event.setState(0);
            BusProvider.getInstance().post(event);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLayout:
                // Adding is refused when the list holds exactly 32 timers; the limit message is
                // formatted with 32.
                if (groupLocalTimerList != null && groupLocalTimerList.size() == 32) {
                    ((BaseActivity) getActivity()).showConfirmDialog(String.format(getString(R.string.tip_timer_limit), 32), null);
                } else {
                    PageManager.startAddGroupAlarmAct(getActivity(), group);
                }
                break;
            case R.id.delete:
                confirmDeleteTimer();
                break;
            case R.id.mCheckBox:
                selectAll(checkBox.isChecked());
                break;
            default:
                break;
        }
    }

    private void queryGroupTimerList() {
        // On success the response replaces both lists. A failure response shows the server's error
        // code as a toast. Every outcome stops the refresh spinner.
        RecHttpApi.getInstance().getGroupTimerList(group.getGroupId(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean success = jo.optBoolean("success");
                        if (success) {
                            // Both lists are cleared only after a successful response, so a failed
                            // query leaves the previous rows on screen.
                            groupLocalTimerList.clear();
                            groupUTCTimerList.clear();
                            JSONArray arr = jo.getJSONArray("list");
                            if (arr != null && arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject timerObj = arr.getJSONObject(i);
                                    int flag = timerObj.getInt("flag");
                                    // Bit 7 and above become the activated value and the low seven
                                    // bits the repeat value. For example, flag 0x85 (133) gives
                                    // activated 1 and repeat 5.
                                    int activated = flag >> 7;
                                    int repeat = flag & 0x7F;

                                    Timer timer = new Timer();
                                    timer.setIndex(timerObj.getInt("num"));
                                    timer.setbActivated(activated);
                                    timer.setRepeat(repeat);
                                    timer.setStartHour(timerObj.getInt("startHour"));
                                    timer.setStartMinute(timerObj.getInt("startMin"));
                                    timer.setStopHour(timerObj.getInt("endHour"));
                                    timer.setStopMinute(timerObj.getInt("endMin"));
                                    groupUTCTimerList.add(timer);

                                    // The conversion returns JSON text; its startHour, stopHour
                                    // and repeat fields fill the local copy.
                                    String result_json = NetLibApi.getInstance().parseTimeToLocal(timer);
                                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result_json);

                                    // separate copy so the UTC entry keeps its server values
                                    Timer localTimer = new Timer();
                                    // Index, activation and minutes are copied unchanged; only the
                                    // hours and repeat come from the conversion.
                                    localTimer.setIndex(timer.getIndex());
                                    localTimer.setbActivated(timer.getbActivated());
                                    localTimer.setStartMinute(timer.getStartMinute());
                                    localTimer.setStopMinute(timer.getStopMinute());
                                    localTimer.setStartHour(obj.getIntValue("startHour"));
                                    localTimer.setStopHour(obj.getIntValue("stopHour"));
                                    localTimer.setRepeat(obj.getIntValue("repeat"));
                                    groupLocalTimerList.add(localTimer);
                                }
                            }
                            // Runs even when "list" is empty, so an empty result clears the rows.
                            showTimerList();
                        } else {
                            int code = jo.optInt("code");
                            // The toast is shown only while the fragment is still attached.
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
            public void onError(String msg) {
                super.onError(msg);
                swipeRefreshLayout.setRefreshing(false);
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }
        });

    }

    private void editGroupTimer(final int position) {
        // Position indexes both lists, so they must still line up.
        Timer t = groupUTCTimerList.get(position);
        // the row's switch flipped the local copy
        t.setbActivated(groupLocalTimerList.get(position).getbActivated());
        ((BaseActivity) getActivity()).showProgressDialog(R.string.label_request);
        // The server receives the UTC values with the new activation state. Only on success is the
        // local copy pushed to the devices.
        RecHttpApi.getInstance().addGroupTimer(t.getIndex(), t.getbActivated(), t.getRepeat(), t.getStartHour(), t.getStartMinute(), t.getStopHour(), t.getStopMinute(),group.getGroupId(), false, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
                try {
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean success = jo.optBoolean("success");
                        if (success) {
                            // Devices get the local-time copy, while the server got the UTC
                            // values.
                            editDeviceGroupAlarm(groupLocalTimerList.get(position));
                        } else {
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
            public void onError(String msg) {
                super.onError(msg);
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the timer to every non-null sub-device, and the call used depends on the device type.
     */
    private void editDeviceGroupAlarm(Timer t) {
        ArrayList<Device> subDevices = group.getSubDevices();
        if (subDevices != null && subDevices.size() > 0) {
            for (int i = 0; i < subDevices.size(); i++) {
                Device device = subDevices.get(i);
                if (device != null) {
                    if ("D2".equals(device.deviceType) || "DB".equals(device.deviceType) || "DD".equals(device.deviceType) || "A2".equals(device.deviceType)) {
                        NetLibApi.getInstance().setGroupAlarm(device, 0, t);
                        NetLibApi.getInstance().setGroupAlarm(device, 1, t);
                    } else if ("D5".equals(device.deviceType)) {
                        // For "D5", the device object is swapped for the DeviceCache entry with
                        // the same MAC address before sending.
                        device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                        NetLibApi.getInstance().setGroupAlarm_reverseSwitch(device, 0, t);
                    } else {
                        NetLibApi.getInstance().setGroupAlarm(device, 0, t);
                    }
                }
            }
        }
    }

    /**
     * Deletes one timer slot on the server. On success the rows are rebuilt with showTimerList; a
     * failure code is shown as a toast.
     */
    private void deleteGroupTimer(int num) {
        RecHttpApi.getInstance().deleteGroupTimer(num,group.getGroupId(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean success = jo.optBoolean("success");
                        if (success) {
                            showTimerList();
                        } else {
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
            public void onError(String msg) {
                super.onError(msg);
            }
        });

    }

}
