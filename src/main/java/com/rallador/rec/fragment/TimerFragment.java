/*
 * Shows one device's timers for a single page: alarms when currentPage is 1, anti-theft timers
 * when it is 3. Timers are read and changed through NetLibApi commands and Otto bus events.
 * Loading has two steps: query commands go out, and the list is redrawn from DeviceCache when
 * MSG_COMPLETE_REFRESH runs. That message comes either at once from a matching UI listener
 * callback or after a 2-second fallback delay. Bus events from the host screen start adding,
 * deleting, select-all and edit mode, and each is ignored unless its page equals currentPage. The
 * adapter is handed checkedBoxStateList, which the fragment rebuilds to match the timer list on
 * every redraw and whenever edit mode ends.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.LatestTimerUtil;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.TimerAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddTimerEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DeleteTimerEvent;
import com.rallador.rec.bus.EnterTimerEditEvent;
import com.rallador.rec.bus.QueryTimerEvent;
import com.rallador.rec.bus.SelecteTimerEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.SunTimerOffset;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表之 timer
 *
 */
public class TimerFragment extends MyFragment implements AlarmDataChangeUIListener, AntiTheftDataChangeUIListener, View.OnTouchListener {
    /**
     * Device whose timers are shown. It is set from the arguments, then replaced by the
     * DeviceCache entry for the same MAC on each redraw, so later commands use that copy.
     */
    private Device item;
    /**
     * Page selector read from the "flag" argument: 1 means alarms, 3 means anti-theft. With any
     * other value no queries are sent and getCurrentTimerList yields an empty list.
     */
    private int currentPage = 1;
    /**当前设备对应的继电器按钮顺序*/
    private int pinIndex;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TimerAdapter mAdapter;
    /**
     * Handler message codes: MSG_QUERY_TIMER_LIST resends the page's query commands, and
     * MSG_COMPLETE_REFRESH stops the spinner and redraws the list.
     */
    private final int MSG_QUERY_TIMER_LIST = 3;
    private final int MSG_COMPLETE_REFRESH = 4;


    /**
     * One entry per timer in list order, true when that row's checkbox is ticked. Its size must
     * track the adapter's list, because changeCheckboxSelectedState and onItemCheckBoxClickAction
     * look entries up by row index.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();
    /**
     * True while the list is in multi-select edit mode; redraws are skipped and item clicks are
     * ignored while it is set.
     */
    private boolean isLongPress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events reach the fragment for its
        // whole lifetime, even while it is paused.
        BusProvider.getInstance().register(this);
        handleParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alarm_list, container,false);
        view.setOnTouchListener(this);
        // initView must run before lazyLoadData, because the load turns on the swipe spinner that
        // initView creates.
        initView(view);
        lazyLoadData(currentPage);
        return view;
    }

    /**
     * Without arguments the fields keep their defaults: no device, pin 0 and page 1.
     */
    private void handleParam() {
        if (getArguments() != null) {
            item = getArguments().getParcelable("obj");
            pinIndex = getArguments().getInt("index");
            currentPage = getArguments().getInt("flag");
        }
    }

    private void initView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout_recycler_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red,
                R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sends the query now and schedules the redraw 2 s later as a fallback; an
                // earlier listener callback redraws sooner and cancels that fallback.
                mHandler.sendEmptyMessage(MSG_QUERY_TIMER_LIST);
                mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 2000);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives this fragment as its callback target and the checkedBoxStateList
        // object itself. The fragment later changes that list with clear, add and set and never
        // reassigns the field.
        mAdapter = new TimerAdapter(item, null, this,checkedBoxStateList);
        mRecyclerView.setAdapter(mAdapter);
    }
    
    private int getScreenWidthDp() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float density = dm.density;
        float widthPx = dm.widthPixels;
        // Converts the screen width from pixels to dp, e.g. 1080 px at density 3.0 gives 360.
        return (int)(widthPx / density);
    }
    
    
    /**
     * 响应新建定时事件
     * @param event 新建定时器事件对象
     */
    @Subscribe
    public void subscribeEvent(AddTimerEvent event) {
        // Page 1 adds an alarm. The cap is 32, or 20 for D5 devices, which get the reverse-alarm
        // editor instead. When the list is at the cap, a message formatted with that number is
        // shown and nothing opens.
        if (event.getCurrentPage() == 1) {
            if (event.getCurrentPage() == currentPage) {
                int maxNumLimit = 32;
                if ("D5".equals(item.getDeviceType())) {
                    maxNumLimit = 20;//逆向定时最多20个
                }
                // 当前设备下的timer数量达到上限,提示并退出
                if (item.getAlarmList() != null && item.getAlarmList().size() == maxNumLimit) {
                    ((BaseActivity)getActivity()).showConfirmDialog(
                            String.format(getString(R.string.tip_timer_limit), maxNumLimit), null);
                    return;
                }

                // When anti-theft entries exist, the user must confirm the select dialog before
                // the add screen opens; the null second listener makes declining do nothing.
                if (item.getAntiTheftList() != null && item.getAntiTheftList().size() > 0) {
                    ((BaseActivity)getActivity()).showSelectDialog(R.string.tip_timer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("D5".equals(item.deviceType)) {
                                PageManager.startAddReverseAlarmAct(getActivity(), item);
                            } else {
                                PageManager.startAddAlarmAct(getActivity(), item, pinIndex);
                            }
                        }
                    }, null);
                } else {
                    if ("D5".equals(item.deviceType)) {
                        PageManager.startAddReverseAlarmAct(getActivity(), item);
                    } else {
                        PageManager.startAddAlarmAct(getActivity(), item, pinIndex);
                    }
                }

            }
        }


        // Page 3 adds an anti-theft entry, capped at 10. Existing alarms or countdowns trigger the
        // same confirm-first dialog.
        if (event.getCurrentPage() == 3) {
            if (event.getCurrentPage() == currentPage) {
                if (item.getAntiTheftList() != null && item.getAntiTheftList().size() == 10) {
                    ((BaseActivity)getActivity()).showConfirmDialog(R.string.tip_anti_thief_limit, null);
                } else {
                    if ((item.getAlarmList() != null && item.getAlarmList().size() > 0)
                            || item.getCountDownList() != null && item.getCountDownList().size() > 0) {
                        ((BaseActivity)getActivity()).showSelectDialog(R.string.tip_anti_thief, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PageManager.startAddAntiTheftAct(getActivity(), item, pinIndex);
                            }
                        },null);

                    } else {
                        PageManager.startAddAntiTheftAct(getActivity(), item, pinIndex);
                    }
                }
            }
        }
    }

    /**
     * 响应删除定时事件
     * @param event 删除定时器事件对象
     */
    @Subscribe
    public void subscribeEvent(DeleteTimerEvent event) {
        if (event.getCurrentPage() == currentPage) {
            // Timers chosen in the adapter; an empty or null selection only shows a toast.
            ArrayList<Timer> removeList = mAdapter.getRemoveList();
            if (removeList == null || removeList.isEmpty()) {
                ((BaseActivity)getActivity()).showShortToast(R.string.tip_nothing_selected);
            } else {
                ((BaseActivity)getActivity()).showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order: drop the rows locally, send the delete commands, then leave edit
                        // mode. Leaving edit mode rebuilds the checkbox states from the adapter's
                        // list after the removal.
                        mAdapter.removeItems(removeList);
                        removeTimeSwitchItem(removeList);
                        exitLongPressState();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)getActivity()).dismissProgressDialog();
                        exitLongPressState();
                    }
                });
            }
        }
    }

    /**
     * Sun timers are not deleted by index: they set the device's sun offset to inactive
     * (bActivated 0) and resend it. Other timers add their index, e.g. alarms at 2 and 5 plus a
     * sun timer send deleteAlarm with [2, 5] and one setSunAlarmOffset.
     */
    private void removeTimeSwitchItem(ArrayList<Timer> tsList) {
        List<Integer> indexList = null;
        SunTimerOffset sunTimerOffset = null;
        if (tsList != null) {
            indexList = new ArrayList<>();
            for (Timer ts : tsList) {
                if (ts != null) {
                    if (ts.getSunFlag() == 1) {
                        sunTimerOffset = item.getSunTimerOffset();
                        sunTimerOffset.setbActivated(0);
                    } else {
                        indexList.add(ts.getIndex());
                    }
                }
            }
        }

        //delete from server
        if (indexList != null) {
            if (currentPage == 1) {//alarm
                NetLibApi.getInstance().deleteAlarm(item, pinIndex, indexList);
            } else if (currentPage == 3) {//antitheft
                NetLibApi.getInstance().deleteAntiTheft(item, pinIndex, indexList);
            }
        }

        if (sunTimerOffset != null) {
            NetLibApi.getInstance().setSunAlarmOffset(item, pinIndex, sunTimerOffset);
        }
        // The re-query is sent 1.5 s later, so the reloaded list comes after the commands sent
        // above.
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
    }
    
    @Subscribe
    public void subscribeEvent(SelecteTimerEvent event) {
        // Select-all or select-none: every state is set to event.isSelected(), one per timer, and
        // handed back to the adapter together with the same timer list.
        if (event.getCurrentPage() == currentPage) {
            List<Timer> list = mAdapter.getTimerList();
            checkedBoxStateList.clear();
            if(list != null && !list.isEmpty()){
                for(int i =0;i< list.size();i++){
                    checkedBoxStateList.add(i, event.isSelected());
                }
            }
            mAdapter.changeTimerList(list,checkedBoxStateList);
        }
    }
    
    /**
     * 改变chebox勾选状态
     */
    public void changeCheckboxSelectedState(){
        // 与全选按钮相关联的checkbox出现变化
        int index = -1;
        // Finds the first unticked row. index stays -1 if every row is ticked or the list is
        // empty, and then selectAll is reported true. E.g. states [true, false, true] give index 1
        // and selectAll false.
        List<Timer> list=mAdapter.getTimerList();
        if(list!=null && !list.isEmpty()){
            for(int i=0;i<list.size();i++){
                if(!checkedBoxStateList.get(i)){
                    index=i;
                    break;
                }
            }
        }
        // State 1 keeps the host in edit mode while telling it whether its select-all control
        // should show as ticked.
        EnterTimerEditEvent event = new EnterTimerEditEvent();
        event.setCurrentPage(currentPage);
        event.setState(1);
        if(index!=-1){
            event.setSelectAll(false);
        }else{
            event.setSelectAll(true);
        }
        BusProvider.getInstance().post(event);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Device reply callbacks arrive only between onResume and onPause; for replies that come
        // while paused, the 2-second fallback does the redraw.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
    }

    @Subscribe
    public void subscribeEvent(EnterTimerEditEvent event) {
        if (event.getCurrentPage() == currentPage) {
            // State 0 leaves edit mode; any other state enters it. The state-1 event posted by
            // onLongClickAction also comes back here and just sets the same flags again.
            if (event.getState() == 0) {//cancel
                exitLongPressState();
            } else {//变为长按编辑状态
                if(mAdapter!=null){
                    mAdapter.setLongPressedState(true);
                    isLongPress = true;
                }
            }
        }
    }

    private void exitLongPressState() {
        if (isLongPress) {
            // Cleared before posting so that, when this fragment receives its own state-0 event
            // and calls back here, the guard stops a second pass.
            isLongPress = false;
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setState(0);
            BusProvider.getInstance().post(event);
            
            ((BaseActivity)getActivity()).dismissProgressDialog();
            mAdapter.setLongPressedState(false);
            List<Timer> list = mAdapter.getTimerList();
            // Resets both the state list (all false, one per adapter row) and each Timer's checked
            // flag, then redraws every row.
            checkedBoxStateList.clear();
            if(list != null && list.size() > 0){
                for(int i =0;i< list.size();i++){
                    checkedBoxStateList.add(false);
                }
            }
            
            if(list!=null && !list.isEmpty()){
                for(Timer ts : list){
                    if(ts!=null){
                        ts.setChecked(false);
                    }
                }
            }
            
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showTimerList() {
        // Skipped in edit mode so that a refresh cannot wipe the user's current selection.
        if (!isLongPress) {
            // Uses the DeviceCache entry for this MAC when one exists; otherwise the current item
            // is kept.
            Device cached = DeviceCache.getInstance().getDevice(item.getMacAddr());//update device info
            if (cached != null) {
                item = cached;
            }
            // A null list leaves the adapter unchanged. Otherwise the states are reset to all
            // false, one per timer, before the adapter gets the new list.
            List<Timer> timerList = getCurrentTimerList();
            //数据不为空
            if (timerList != null) {
                //通知更新多选框状态集合
                checkedBoxStateList.clear();
                for (int i = 0; i < timerList.size(); i++) {
                    checkedBoxStateList.add(false);
                }
                mAdapter.changeTimerList(timerList,checkedBoxStateList);
                showEmpty(timerList);
            }
        }
    }

    private void showEmpty(List<Timer> timerList) {
        
    }


    /**
     * 激活或禁用timer
     * @param time 定时器对象
     */
    public void activateTimer(Timer time) {
        // Sun timers share one offset record on the device: its bActivated takes the timer's
        // value, the record is resent, and a query follows at once. Other timers are resent with
        // their new state and re-queried after 1.5 s; alarms also update LatestTimerUtil first.
        if (time.getSunFlag() == 1) {
            SunTimerOffset sunTimerOffset = item.getSunTimerOffset();
            sunTimerOffset.setbActivated(time.getbActivated());
            NetLibApi.getInstance().setSunAlarmOffset(item, pinIndex, sunTimerOffset);
            mHandler.sendEmptyMessage(MSG_QUERY_TIMER_LIST);
        } else {
            if (currentPage == 1) {//alarm
                LatestTimerUtil.getInstance().updateLatestTimerInfo(time, item, pinIndex);
                NetLibApi.getInstance().setAlarm(item, pinIndex, time, false);
            } else if (currentPage == 3) {//antitheft
                NetLibApi.getInstance().setAntiTheft(item, pinIndex, time, false);
            }
            mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
        }
    }

    /**
     * 响应用户单击某个列表项的逻辑
     * @param ts 某个定时器对象
     */
    public void itemClickAction(Timer ts) {
        // Sun timers open the sun-timer screen. Other timers open an editor for slot
        // ts.getIndex(), but only when the device has a MAC. Page 1 uses the reverse editor for D5
        // and the alarm editor otherwise, and page 3 uses the anti-theft editor.
        if(!isLongPress){//非长按编辑状态，进入编辑界面
            if (ts.getSunFlag() == 1) {//日出日落
                PageManager.startSunTimerAct(getActivity(), item, pinIndex);
            } else {
                int useNum = ts.getIndex();
                if (!StringUtil.isEmpty(item.getMacAddr())) {
                    if (currentPage == 1) {//普通定时
                        if ("D5".equals(item.deviceType)) {//D5，逆向定时
                            PageManager.startEditReverseTimerAct(getActivity(), item, useNum, ts);
                        } else {//其他
                            PageManager.startEditAlarmAct(getActivity(), item,pinIndex, useNum, ts);
                        }
                    } else if (currentPage == 3) {//防盗定时
                        PageManager.startEditAntiTheftAct(getActivity(), item,pinIndex, useNum, ts);
                    }
                }


            }
        }
    }
    
    /**
     * Enters edit mode locally, then posts state 1 with this page so the host can change its title
     * bar.
     */
    public void onLongClickAction(){
        //通知Activity变更title栏的显示
        mAdapter.setLongPressedState(true);
        isLongPress = true;
        EnterTimerEditEvent event = new EnterTimerEditEvent();
        event.setCurrentPage(currentPage);
        event.setState(1);
        BusProvider.getInstance().post(event);
    }
    
    public void onItemCheckBoxClickAction(CheckBox checkBox,int position){
        // Positions beyond the state list are ignored, so a click on a row without a state entry
        // changes nothing.
        if (position < checkedBoxStateList.size()) {
            //更新某个item的多选框选中状态
            checkedBoxStateList.set(position, checkBox.isChecked());
            //刷新列表
            mAdapter.notifyDataSetChanged();
            //顶部全选按钮根据情况相应变化
            changeCheckboxSelectedState();
        }
    }

    /**
     * 获取发当前页面涉及的timer列表
     */
    private List<Timer> getCurrentTimerList() {
        // Returns a new empty list only when item is null or the page is neither 1 nor 3.
        // Otherwise it returns the device's own list, which may be null.
        List<Timer> timerList = new ArrayList<>();
        if (item != null) {
            if (currentPage == 1) {//普通定时列表，并非日出日落定时
                timerList = item.getAlarmList();
            } else if (currentPage == 3)  {
                timerList = item.getAntiTheftList();
            }
        }
        return timerList;
    }


    /**
     * 当按下返回键时，响应退出长按编辑状态
     */
    public boolean onBackEvent() {
        // Returns true only when edit mode was active and has now been left; false means the back
        // press was not handled here.
        boolean back = false;
        if (isLongPress) {
            exitLongPressState();
            back = true;
        }
        return back;
    }
    
    @Override
    public void setAlarm(String mac,int result) {
       // Each listener callback reacts only to replies for this device's MAC and ignores the
       // result code. It redraws at once, and the handler then drops the pending 2-second fallback
       // message.
       if(item.getMacAddr().equals(mac)){
           mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
       }
    }


    @Override
    public void queryAlarm(String mac) {
        if(item.getMacAddr().equals(mac)){
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }

    @Override
    public void setAntiTheft(String mac,int result) {
        if(item.getMacAddr().equals(mac)){
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }

    @Override
    public void queryAntiTheft(String mac) {
        if(item.getMacAddr().equals(mac)){
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }

    /**
     * 定时器刷新事件发生时，重新获取数据
     * @param event 刷新事件对象
     */
    @Subscribe
    public void subscribeEvent(QueryTimerEvent event) {
        // A refresh request for this page reruns the full load, with the spinner and the fallback
        // timer.
        if (event.getCurrentPage() == currentPage) {
            lazyLoadData(currentPage);
        }
    }

    
    
    /**
     * 刷新，发送命令获取timer的列表
     *
     * @param currentPage 1, 3分别代表alarm, anti-thief
     */
    public void lazyLoadData(int currentPage) {
        // The parameter shadows the field; both calls in this fragment pass the field. Page 1
        // queries alarms, sun alarms and the sun offset, and page 3 queries anti-theft. The
        // 2-second message ends the spinner even if no reply comes.
        swipeRefreshLayout.setRefreshing(true);
        if (currentPage == 1) {//alarm
            NetLibApi.getInstance().queryAlarm(item, pinIndex);
            NetLibApi.getInstance().querySunAlarm(item, pinIndex);
            NetLibApi.getInstance().querySunAlarmOffset(item, pinIndex);
        }

        if (currentPage == 3) {//anti-thief
            NetLibApi.getInstance().queryAntiTheft(item, pinIndex);
        }
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 2000);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same query set as lazyLoadData, but the spinner is left as it is.
                case MSG_QUERY_TIMER_LIST://re-query the timer list
                    if (currentPage == 1) {
                        NetLibApi.getInstance().queryAlarm(item, pinIndex);
                        NetLibApi.getInstance().querySunAlarm(item, pinIndex);
                        NetLibApi.getInstance().querySunAlarmOffset(item, pinIndex);
                    }

                    if (currentPage == 3) {
                        NetLibApi.getInstance().queryAntiTheft(item, pinIndex);
                    }

                    break;

                case MSG_COMPLETE_REFRESH:
                    // isAdded stops view and resource use after the fragment is detached, because
                    // delayed messages can still fire then. Removing queued copies lets a
                    // listener-triggered redraw cancel the pending fallback, so the list is not
                    // redrawn twice.
                    if (isAdded()) {
                        mHandler.removeMessages(MSG_COMPLETE_REFRESH);
                        swipeRefreshLayout.setRefreshing(false);
                        showTimerList();
                    }
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the root view, so touches do not fall through to views behind
        // the fragment.
        return true;
    }
}
