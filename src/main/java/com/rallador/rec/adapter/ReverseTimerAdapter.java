/*
 * Shows reverse-switch timers in a RecyclerView for a ReverseSwitchTimerActivity. Each row has a
 * start time, a stop column giving direction and run time, the repeat days and an activation
 * switch. A long press puts rows into delete mode, where checkboxes replace switches. Checkbox
 * states come from the caller as a list aligned by index with the timers. getRemoveList and
 * removeItems use those states to find and drop the checked timers. Every row event is passed to
 * the activity.
 */
package com.rallador.rec.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.ui.ReverseSwitchTimerActivity;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ReverseTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Delete mode flag. When true, rows show checkboxes in place of switches.
     */
    private boolean longPressedState = false;
    /**
     * Entry i is the checked state of timer i. The constructor replaces this initial empty list
     * with the caller's list.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
    private ReverseSwitchTimerActivity activity;
    private List<Timer> timerList;

    public ReverseTimerAdapter(List<Timer> timerList, ReverseSwitchTimerActivity activity,
                               List<Boolean> checkedBoxStateList) {
        this.timerList = timerList;
        this.activity = activity;
        this.checkedBoxStateList = checkedBoxStateList;
    }

    /**
     * Replaces both lists together so their indexes stay aligned, then rebinds every row.
     */
    public void changeTimerList(List<Timer> timerList,
                                List<Boolean> checkedBoxStateList) {
        this.timerList = timerList;
        this.checkedBoxStateList = checkedBoxStateList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return timerList != null && timerList.size() > 0 ? timerList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  RecyclerViewHolder){
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            if(position < timerList.size()) {
                
                final Timer t = timerList.get(position);
                
                // Hides the divider text view in every row this adapter binds.
                recyclerViewHolder.tv_diver.setVisibility(View.GONE);

                recyclerViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.itemClickAction(t);
                    }
                });

                recyclerViewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.onLongClickAction();
                        return true;
                    }
                });

                recyclerViewHolder.cb_delete.setVisibility(longPressedState ? View.VISIBLE : View.GONE);
                recyclerViewHolder.btn_active.setVisibility(longPressedState ? View.GONE : View.VISIBLE);
                // An activation value of 1 means on.
                recyclerViewHolder.btn_active.setOpened(t.getbActivated() == 1);
                recyclerViewHolder.btn_active.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the Timer object and redraws, then passes the timer
                        // itself to the activity.
                        if (t.getbActivated() == 1) {
                            t.setbActivated(0);
                        } else {
                            t.setbActivated(1);
                        }
                        notifyDataSetChanged();
                        activity.activateTimer(t);
                    }
                });

                // If the state list is shorter than this position, the checkbox's checked state is
                // not set here.
                if (position < checkedBoxStateList.size())
                    recyclerViewHolder.cb_delete.setChecked(checkedBoxStateList.get(position));
                recyclerViewHolder.cb_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onItemCheckBoxClickAction((CheckBox) v,position);
                    }
                });

                // The start time is formatted without any check for an unset value.
                recyclerViewHolder.tvTime.setText(DateTimeUtil.getTimeStr(t.getStartHour(), t.getStartMinute()));
                String stopStr = "";
                // The stop hour holds the direction (1 is Up, 2 is Down) and the stop minute holds
                // the run time in seconds, from 30 up to 240. For example, hour 2 with minute 120
                // gives " Down 2min". A value not listed adds nothing, so two unlisted values
                // leave the column empty.
                switch (t.getStopHour()){
                    case 1:
                        stopStr = " Up";
                        break;
                    case 2:
                        stopStr = " Down";
                        break;
                }
                switch (t.getStopMinute()){
                    case 30:
                        stopStr += " 30s";
                        break;
                    case 60:
                        stopStr += " 1min";
                        break;
                    case 120:
                        stopStr += " 2min";
                        break;
                    case 180:
                        stopStr += " 3min";
                        break;
                    case 240:
                        stopStr += " 4min";
                        break;
                }
                recyclerViewHolder.tvStopTime.setText(stopStr);

                Resources m_res = activity.getResources();
                String strRepeat = "";
                String[] arrayRepeat = m_res.getStringArray(R.array.day_of_week);
                // Bits 0 to 6 of the repeat byte pick day names. Bit 6's name goes first and the
                // rest follow in bit order. For example, 0x41 gives "day6    day0".
                for (int i = 0; i < 7; i++) {
                    boolean bDaySel = ByteUtil.getBit((byte) (t.getRepeat()), i);
                    if (bDaySel) {
                        if (i == 6)
                            strRepeat = arrayRepeat[i] + "  " + strRepeat;
                        else
                            strRepeat = strRepeat + "  " + arrayRepeat[i];
                    }
                }
                recyclerViewHolder.tv_repeat.setText(strRepeat);
            }
            
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rootLayout;
        private CheckBox cb_delete;
        private TextView tv_repeat;
        private SwitchView btn_active;
        private TextView tvTime;
        private TextView tvStopTime;
        private TextView tv_diver;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            cb_delete = (CheckBox) itemView.findViewById(R.id.cb_delete);
            tv_repeat = (TextView) itemView.findViewById(R.id.tv_repeat);
            btn_active = (SwitchView) itemView.findViewById(R.id.btn_active);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStopTime = (TextView) itemView.findViewById(R.id.tv_stopTime);
            tv_diver = (TextView) itemView.findViewById(R.id.tv_diver);
            
        }
    }

    /**
     * Switches between checkbox and switch mode and redraws every row.
     */
    public void setLongPressedState(boolean longPressedState) {
        this.longPressedState = longPressedState;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when there is no timer list. It loops over the state list's length, so the
     * timer list must be at least that long.
     */
    public ArrayList<Timer> getRemoveList() {
        ArrayList<Timer> tmpRemoveList = null;
        if (timerList == null)
            return null;
        tmpRemoveList = new ArrayList<Timer>();
        for (int i = 0; i < checkedBoxStateList.size(); i++) {
            if (checkedBoxStateList.get(i))
                tmpRemoveList.add(timerList.get(i));
        }
        return tmpRemoveList;
    }

    /**
     * Removes each timer's first equal match from the list. The checkbox states are not updated.
     */
    public void removeItems(List<Timer> removeList) {
        if (removeList != null) {
            for (Timer timer : removeList) {
                timerList.remove(timer);
            }
            notifyDataSetChanged();
        }
    }

    public List<Timer> getTimerList() {
        return timerList;
    }
}
