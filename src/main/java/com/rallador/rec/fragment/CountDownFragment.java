/*
 * Shows one device's countdown timers in a RecyclerView and keeps them in step with the server and
 * the local device cache. Queries go out through NetLibApi from the initial load, pull-to-refresh,
 * a 60-second Timer, deletes and bus events. When a listener callback reports this device's MAC,
 * mHandler re-reads DeviceCache and hands the list to the adapter. Long-press edit mode is tracked
 * by isLongPress and checkedBoxStateList, which must hold one flag per adapter item. The bus is
 * registered in onCreate and unregistered in onDestroy, while the UI listener is registered only
 * between onResume and onPause.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.CountDownAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddCountDownEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DeleteCountDownEvent;
import com.rallador.rec.bus.EnterTimerEditEvent;
import com.rallador.rec.bus.QueryCountDownEvent;
import com.rallador.rec.bus.SelectCountDownEvent;
import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.ui.listener.CountDownDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the count-down list of a device.
 */
public class CountDownFragment extends MyFragment implements CountDownDataChangeUIListener {

    /**
     * Message codes handled by mHandler: 1 sends a network query, 2 stops the spinner and redraws
     * from the cache.
     */
    private final int MSG_QUERY_COUNT_DOWN_LIST = 1;
    private final int MSG_COMPLETE_QUERY_COUNT_DOWN = 2;
    private RecyclerView mRecyclerView;
    private CountDownAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Device item;
    private Timer timer;
    /**
     * Shared with the adapter through its constructor and refilled in place with clear and add,
     * never reassigned, so both sides see the same flags.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
    private boolean isLongPress = false;
    /**
     * Pin index passed with the device to every query, delete and add/edit page start except the
     * "D5" pages.
     */
    private int pinIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
        // "obj" carries the Device and "index" the pin; without arguments item stays unset.
        if (getArguments() != null) {
            item = getArguments().getParcelable("obj");
            pinIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alarm_list, container, false);
        initView(view);
        // Must follow initView because lazyLoadData uses swipeRefreshLayout.
        lazyLoadData();
        // 启动定时任务，每60秒查询一次倒计时
        timer = new Timer();
        // First run after 60000 ms, then every 60000 ms; the task only posts a message, so the
        // query itself runs through mHandler.
        timer.scheduleAtFixedRate(new CountDownTask(), 1 * 60 * 1000,
                1 * 60 * 1000);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While paused, query results no longer reach setCountDown or queryCountDown, so the list
        // is not redrawn even though the timer keeps querying.
        UIListenerMananger.getInstance().registerCountDownListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterCountDownListener(this);
    }

    private void initView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout_recycler_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green, R.color.google_red,
                R.color.google_yellow);

        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mHandler.sendEmptyMessage(MSG_QUERY_COUNT_DOWN_LIST);
                        // The delayed completion stops the spinner and redraws from the cache
                        // after 2000 ms even if no callback arrives.
                        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_QUERY_COUNT_DOWN, 2000);
                    }
                });


        mRecyclerView = (RecyclerView) view
                .findViewById(R.id.recycler_view_recycler_view);
        // Width in dp, e.g. 1280 px at density 2.0 gives 640 dp and a single-column list; 1200 dp
        // or more gives 3 columns, 800 to 1199 gives 2.
        if (getScreenWidthDp() >= 1200) { // 平板
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }else if(getScreenWidthDp() >= 800){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else { // 手机
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }
        mAdapter = new CountDownAdapter(item, null, this, checkedBoxStateList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private int getScreenWidthDp() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer cast truncates, so 1199.9 dp counts as 1199.
        return (int) (metrics.widthPixels / metrics.density);
    }

    @Subscribe
    public void subscribeEvent(AddCountDownEvent event) {
        // At most one countdown per device: a list of exactly one shows the limit dialog instead
        // of opening the add page.
        if (item.getCountDownList() != null
                && item.getCountDownList().size() == 1) {// 倒计时最多只能添加一个
            ((BaseActivity) getActivity()).showConfirmDialog(
                    R.string.tip_count_down_limit, null);
        } else {
            // With anti-theft entries present the user must confirm before the add page opens.
            if (item.getAntiTheftList() != null
                    && item.getAntiTheftList().size() > 0) {
                ((BaseActivity) getActivity()).showSelectDialog(
                        R.string.tip_countdown, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // "D5" devices use the reverse-switch page, which takes no pin
                                // index.
                                if ("D5".equals(item.getDeviceType())) {
                                    PageManager.startAddReverseSwitchCountDownAct(getActivity(), item);
                                } else {
                                    PageManager.startAddCountDownAct(getActivity(), item, pinIndex);
                                }
                            }
                        }, null);
            } else {
                if ("D5".equals(item.getDeviceType())) {
                    PageManager.startAddReverseSwitchCountDownAct(getActivity(), item);
                } else {
                    PageManager.startAddCountDownAct(getActivity(), item, pinIndex);
                }
            }

        }

    }

    @Subscribe
    public void subscribeEvent(final DeleteCountDownEvent event) {
        final ArrayList<CountDown> removeList = mAdapter.getRemoveList();
        // Nothing selected shows a toast and leaves edit mode unchanged.
        if (removeList != null && !removeList.isEmpty()) {
            ((BaseActivity) getActivity()).showSelectDialog(
                    R.string.tip_delete, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removes locally first so the list updates at once, then tells the
                            // server, then leaves edit mode.
                            mAdapter.removeItems(removeList);
                            // 向服务器发指令删除定时器
                            removeCountDownItem(removeList);
                            exitLongPressState();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitLongPressState();
                        }
                    });
        } else {
            ((BaseActivity) getActivity())
                    .showShortToast(R.string.tip_nothing_selected);
        }
    }

    private void removeCountDownItem(ArrayList<CountDown> list) {
        NetLibApi.getInstance().deleteCountDown(item, pinIndex);
        // Re-queries after 1500 ms so the list shows the server's state after the delete.
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_COUNT_DOWN_LIST, 1500);
    }

    @Subscribe
    public void subscribeEvent(SelectCountDownEvent event) {
        List<CountDown> list = mAdapter.getCountDownList();
        // Rebuilt from scratch so the flags match the adapter list size, each set to the event's
        // select-all value.
        checkedBoxStateList.clear();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(i, event.isSelected());
            }
        }
        mAdapter.changeCountDownList(mAdapter.getCountDownList(),
                checkedBoxStateList);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void subscribeEvent(EnterTimerEditEvent event) {
        // Page 2 is the timer list; state 0 leaves edit mode, any other state enters it if the
        // adapter exists.
        if (event.getCurrentPage() == 2) {// 判断是否是定时器列表
            if (event.getState() == 0) {// 退出长按状态
                exitLongPressState();
            } else {
                if (mAdapter != null) {
                    mAdapter.setLongPressedState(true);
                    isLongPress = true;
                }
            }
        }

    }

    private void exitLongPressState() {
        if (isLongPress) {
            // Cleared before posting, so if this fragment receives its own state-0 event the
            // nested call does nothing.
            isLongPress = false;
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setState(0);
            BusProvider.getInstance().post(event);

            ((BaseActivity) getActivity()).dismissProgressDialog();
            mAdapter.setLongPressedState(false);
            List<CountDown> list = mAdapter.getCountDownList();
            // Resets every checkbox flag and each CountDown's checked flag so no selection
            // survives into the next edit.
            checkedBoxStateList.clear();
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(false);
            }
            if (list != null && !list.isEmpty()) {
                for (CountDown cd : list) {
                    cd.setChecked(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    public void onItemCheckBoxClickAction(CheckBox checkBox, int position) {
        // Positions beyond the flag list are ignored.
        if (position < checkedBoxStateList.size()) {
            checkedBoxStateList.set(position, checkBox.isChecked());
            mAdapter.notifyDataSetChanged();
            changeCheckboxSelectedState();
        }

    }

    // 通过定时器的选中状态，改变全选选中状态框
    public void changeCheckboxSelectedState() {
        // Holds the first unchecked position, or -1 when all are checked; e.g. flags [true, false]
        // give 1, so select-all is reported false.
        int index = -1;
        List<CountDown> list = mAdapter.getCountDownList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (!checkedBoxStateList.get(i)) {
                    index = i;
                    break;
                }
            }
        }
        EnterTimerEditEvent event = new EnterTimerEditEvent();
        event.setCurrentPage(2);
        event.setState(1);
        // An empty list leaves index at -1 and reports select-all as true.
        if (index != -1) {
            event.setSelectAll(false);
        } else {
            event.setSelectAll(true);
        }
        BusProvider.getInstance().post(event);
    }

    private void showCountDownList() {
        // Skipped in edit mode so a refresh does not wipe the user's selections.
        if (!isLongPress) {
            // When the cache has this MAC, item is replaced so later queries and page starts use
            // the fresh device; otherwise the list is left as is.
            Device cached = DeviceCache.getInstance().getDevice(item.getMacAddr());// 设备的计时器更新了就会刷新计时受
            List<CountDown> countDownList = null;
            if (cached != null) {
                item = cached;
                countDownList = item.getCountDownList();
            }
            if (countDownList != null) {
                checkedBoxStateList.clear();
                for (int i = 0; i < countDownList.size(); i++) {
                    checkedBoxStateList.add(false);
                }
                mAdapter.changeCountDownList(countDownList, checkedBoxStateList);
                showEmpty(countDownList);
            }
        }

    }

    private void showEmpty(List<CountDown> countDownList) {
        if (countDownList != null && countDownList.size() > 0) {
            // White background when timers exist, the empty-state colour otherwise.
            mRecyclerView.setBackgroundColor(getResources().getColor(
                    R.color.color_white));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(
                    R.color.color_bg));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_COUNT_DOWN_LIST:
                    // Only starts the query; results come back through setCountDown or
                    // queryCountDown, which post message 2.
                    NetLibApi.getInstance().queryCountDown(item, pinIndex);
                    break;
                case MSG_COMPLETE_QUERY_COUNT_DOWN:
                    // Ignored once the fragment is detached, since the steps below use views and
                    // resources.
                    if (!CountDownFragment.this.isAdded()) {
                        return;
                    }
                    // Drops pending duplicates, such as the 2000 ms refresh message when a
                    // callback already arrived.
                    mHandler.removeMessages(MSG_COMPLETE_QUERY_COUNT_DOWN);
                    swipeRefreshLayout.setRefreshing(false);
                    showCountDownList();

                    break;
            }
        }

        ;
    };

    /**
     * Returns true when the back press was used to leave edit mode, false when the caller should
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
    public void setCountDown(String mac, int result) {
        // Callbacks for other devices are ignored by MAC comparison.
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_QUERY_COUNT_DOWN);
        }

    }

    @Override
    public void queryCountDown(String mac) {
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_QUERY_COUNT_DOWN);
        }

    }

    public void itemClickAction(CountDown t) {
        // Clicks only open the edit page outside edit mode and when the device has a MAC; the
        // timer's number goes along as useNum.
        if (!isLongPress) {
            int useNum = t.getNum();
            if (!StringUtil.isEmpty(item.getMacAddr())) {
                if ("D5".equals(item.getDeviceType())) {
                    PageManager.startEditReverseSwitchCountDownAct(getActivity(), item, useNum, t);
                } else {
                    PageManager.startEditCountDownAct(getActivity(), item, pinIndex, useNum, t);
                }
            }
        }


    }

    public void onLongClickAction() {
        // Enters edit mode and posts page 2, state 1 so other subscribers show their edit
        // controls.
        mAdapter.setLongPressedState(true);
        isLongPress = true;
        EnterTimerEditEvent event = new EnterTimerEditEvent();
        event.setCurrentPage(2);
        event.setState(1);
        BusProvider.getInstance().post(event);
    }

    public boolean onItemLongClick() {
        return true;
    }

    @Subscribe
    public void subscribeEvent(QueryCountDownEvent event) {
        // Any QueryCountDownEvent reloads from the server with the spinner showing.
        lazyLoadData();
    }

    public void lazyLoadData() {
        // The spinner stays on until a completion message turns it off.
        swipeRefreshLayout.setRefreshing(true);
        NetLibApi.getInstance().queryCountDown(item, pinIndex);
    }

    @Override
    public void onDestroy() {
        // Unregisters and cancels the timer so no further bus events or periodic queries reach
        // this fragment.
        BusProvider.getInstance().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message to mHandler.
     */
    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_QUERY_COUNT_DOWN_LIST);
        }
    }

}
