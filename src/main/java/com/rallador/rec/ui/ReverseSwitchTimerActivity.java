/*
 * Shows one device's timers, taken from the "obj" intent extra, in a swipe-to-refresh list and
 * lets the user add, edit, enable or bulk-delete them. Each change is sent through NetLibApi and
 * followed by a device query. The replies arrive on the alarm listener callbacks, which post
 * MSG_COMPLETE_REFRESH so the handler stops the spinner and rebuilds the list from DeviceCache. A
 * long press enters selection mode, where checkedBoxStateList holds one flag per row alongside the
 * adapter's timer list, and the header check box and delete bar follow those flags. The listener
 * is registered only between onResume and onPause.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.LatestTimerUtil;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.ReverseTimerAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReverseSwitchTimerActivity extends BaseActivity implements AlarmDataChangeUIListener {
    /**
     * Handler codes: the first sends a fresh device query; the second ends a refresh and redraws
     * the list from the cache.
     */
    private final int MSG_QUERY_TIMER_LIST = 3;
    private final int MSG_COMPLETE_REFRESH = 4;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;


    @BindView(R.id.operateLayout)
    RelativeLayout operateLayout;

    @BindView(R.id.deleteLayout)
    DeleteView deleteLayout;

    @BindView(R.id.mCheckBox)
    CheckBox checkBox;

    @BindView(R.id.addLabel)
    TextView addLabel;

    @BindView(R.id.addLayout)
    AddView addLayout;

    private ReverseTimerAdapter mAdapter;

    /**
     * One flag per timer row, passed by reference to the adapter, so changes made here appear
     * after notifyDataSetChanged; it is rebuilt whenever the list reloads or selection mode ends.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();
    /**
     * True while selection mode is active; it blocks item clicks and list reloads so the user's
     * picks are not reset.
     */
    private boolean isLongPress = false;
    /**
     * The device being shown; it is replaced by the cached copy on each reload so its alarm list
     * stays current.
     */
    private Device item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleParam();
        initView();
    }

    private void handleParam() {
        item = getIntent().getParcelableExtra("obj");
    }

    public void initView() {
        setTitleText(R.string.label_timer);
        addLabel.setText(R.string.label_add_timer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts without timers and shares the flag list; showTimerList fills it
        // later.
        mAdapter = new ReverseTimerAdapter(null, this, checkedBoxStateList);
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The query reply normally ends the refresh; the delayed message ends it after
                // 2000 ms if no reply for this device arrives.
                mHandler.sendEmptyMessage(MSG_QUERY_TIMER_LIST);
                mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 2000);
            }
        });

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_group_timer);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        onBackEvent();
    }

    @Override
    public void onRightClick() {
        // The done button only acts in selection mode.
        if (isLongPress) {
            setRightGone();
            exitLongPressState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before the query goes out, so the reply can reach queryAlarm;
        // querying on every resume also shows timers added or edited on the pages this activity
        // opens.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        swipeRefreshLayout.setRefreshing(true);
        NetLibApi.getInstance().queryAlarm(item, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
    }

    @OnClick(R.id.delete)
    public void deleteAction() {
        confirmDeleteTimer();
    }

    @OnClick(R.id.mCheckBox)
    public void CheckBoxAction() {
        selectAll(checkBox.isChecked());
    }

    @OnClick(R.id.addLayout)
    public void addTimer() {
        // a device holds at most 20 timers
        if (null!=item.getAlarmList()&& item.getAlarmList().size()== 20){
            showConfirmDialog(String.format(getString(R.string.tip_timer_limit),20),null);
            return;
        }
        PageManager.startAddReverseAlarmAct(this, item);
    }

    public void confirmDeleteTimer() {
        // The selected timers come from the adapter, and nothing is sent when none are selected.
        final ArrayList<Timer> removeList = mAdapter.getRemoveList();
        if (removeList == null || removeList.isEmpty()) {
            showShortToast(R.string.tip_nothing_selected);
            return;
        }

        showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows leave the adapter at once, before the device confirms, and the later query
                // replaces the list with the device's own state.
                mAdapter.removeItems(removeList);
                removeTimeSwitchItem(removeList);
                exitLongPressState();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel keeps every timer and only leaves selection mode.
                ReverseSwitchTimerActivity.this.dismissProgressDialog();
                exitLongPressState();
            }
        });
    }

    /**
     * Sends the device slot indexes of the chosen timers (Timer.getIndex, not row positions) in
     * one delete request, then schedules a query 1500 ms later so the list reloads from the
     * device.
     */
    private void removeTimeSwitchItem(ArrayList<Timer> tsList) {
        List<Integer> indexList = null;
        if (tsList != null) {
            indexList = new ArrayList<>();
            for (Timer ts : tsList) {
                if (ts != null) {
                    indexList.add(ts.getIndex());
                }
            }
        }
        if (indexList != null) {
            NetLibApi.getInstance().deleteAlarm(item, 0, indexList);
        }
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
    }

    /**
     * Rebuilds the flag list with one value per current timer; for example, three timers with b
     * true give [true, true, true].
     */
    public void selectAll(boolean b) {
        List<Timer> list = mAdapter.getTimerList();
        checkedBoxStateList.clear();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(i, b);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the header box only when no row is unchecked: flags [true, false, true] stop at index
     * 1 and clear it, while [true, true] leave index at -1 and check it; it also shows the delete
     * bar and the done label.
     */
    public void changeCheckboxSelectedState() {
        int index = -1;
        List<Timer> list = mAdapter.getTimerList();

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (!checkedBoxStateList.get(i)) {
                    index = i;
                    break;
                }
            }
        }


        deleteLayout.setVisibility(View.VISIBLE);
        setRightGone();
        setRightText(R.string.label_done);
        if (index != -1) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

    }

    /**
     * Leaves selection mode: hides the delete bar, resets the flags to one false per timer, clears
     * each timer's checked mark and redraws; outside selection mode it does nothing.
     */
    public void exitLongPressState() {
        if (isLongPress) {
            isLongPress = false;
            deleteLayout.setVisibility(View.GONE);
            setRightGone();
            dismissProgressDialog();
            mAdapter.setLongPressedState(false);
            List<Timer> list = mAdapter.getTimerList();
            checkedBoxStateList.clear();
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(false);
            }
            if (list == null || list.isEmpty()) {
                return;
            }
            for (Timer ts : list) {
                if (ts != null) {
                    ts.setChecked(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Skipped in selection mode so a reload cannot wipe the user's picks; otherwise it swaps in
     * the cached device for this MAC address, resets one false flag per timer and hands both lists
     * to the adapter.
     */
    private void showTimerList() {
        if (isLongPress) {
            return;
        }
        Device cached = DeviceCache.getInstance().getDevice(item.getMacAddr());
        if (cached != null) {
            item = cached;
        }
        List<Timer> timerList = getCurrentTimerList();
        if (timerList != null) {
            checkedBoxStateList.clear();
            for (int i = 0; i < timerList.size(); i++) {
                checkedBoxStateList.add(false);
            }
            mAdapter.changeTimerList(timerList, checkedBoxStateList);
        }
    }

    /**
     * Returns the device's alarm list, or an empty list when there is no device.
     */
    private List<Timer> getCurrentTimerList() {
        List<Timer> timerList = new ArrayList<>();
        if (null != item) {
            timerList = item.getAlarmList();
        }
        return timerList;
    }

    /**
     * Records the timer through LatestTimerUtil, sends it to the device, then queries again 1500
     * ms later; the setAlarm callback may redraw sooner.
     */
    public void activateTimer(Timer time) {
        LatestTimerUtil.getInstance().updateLatestTimerInfo(time, item, 0);
        NetLibApi.getInstance().setAlarm(item, 0, time, false);
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
    }

    /**
     * Created with the activity, so messages run on the main thread; every list reload goes
     * through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_TIMER_LIST:
                    NetLibApi.getInstance().queryAlarm(item, 0);
                    break;
                case MSG_COMPLETE_REFRESH:
                    // Cancels a pending delayed completion left by a swipe, so the list is not
                    // redrawn a second time.
                    mHandler.removeMessages(MSG_COMPLETE_REFRESH);
                    swipeRefreshLayout.setRefreshing(false);
                    showTimerList();
                    break;
            }
        }
    };

    /**
     * Ignored in selection mode or when the device has no MAC address; otherwise it opens the
     * editor with the timer's slot index.
     */
    public void itemClickAction(Timer ts) {
        if (isLongPress) {
            return;
        }
        int useNum = ts.getIndex();
        if (StringUtil.isEmpty(item.getMacAddr())) {
            return;
        }
        PageManager.startEditReverseTimerAct(this, item, useNum, ts);
    }

    public void onLongClickAction() {
        mAdapter.setLongPressedState(true);
        isLongPress = true;
        deleteLayout.setVisibility(View.VISIBLE);
        setRightGone();
        setRightText(R.string.label_done);
        checkBox.setChecked(false);
    }

    /**
     * Positions past the end of the flag list are ignored; a valid click stores the row's new
     * state and updates the header check box.
     */
    public void onItemCheckBoxClickAction(CheckBox checkBox, int position) {
        if (position < checkedBoxStateList.size()) {
            checkedBoxStateList.set(position, checkBox.isChecked());
            mAdapter.notifyDataSetChanged();
            changeCheckboxSelectedState();
        }

    }

    /**
     * Returns true when back was used to leave selection mode, and false when the caller should
     * handle it.
     */
    public boolean onBackEvent() {
        boolean flag = false;
        if (isLongPress) {
            exitLongPressState();
            flag = true;
        }
        return flag;
    }

    @Override
    public void setAlarm(String mac, int result) {
        // Only results for this activity's device end the refresh.
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }

    @Override
    public void queryAlarm(String mac) {
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }
}
