/*
 * Shows one device's timers as rows with start and stop times, on/off labels for sun-flagged
 * timers, a weekday repeat summary, and either an activation switch or a delete checkbox. Taps,
 * long presses, checkbox clicks and switch changes go to the owning TimerFragment.
 * checkedBoxStateList is read by position both to tick boxes and to build getRemoveList, so it
 * must stay index-aligned with timerList. A D5 device with reverse direction set shows the start
 * and stop times swapped.
 */
package com.rallador.rec.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.fragment.TimerFragment;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; removeItems changes the caller's list.
     */
    private List<Timer> timerList;
    /**
     * True in delete mode, where each bind shows the checkbox instead of the switch.
     */
    private boolean longPressedState = false;
    /**
     * Tick state per timer index, supplied by the caller; a position past its end leaves the box
     * as the recycled view had it.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();
    private TimerFragment fragment;
    /**
     * Its type and reverse-direction flag choose the time layout, and a long press in delete mode
     * writes its checkbox flag.
     */
    private Device device;

    public static final int STYLE_TYPE_NORMAL = 0;
    public static final int STYLE_TYPE_BULB = 1;

    public TimerAdapter(Device device, List<Timer> timerList, TimerFragment fragment, List<Boolean>
            checkedBoxStateList) {
        this.device = device;
        this.timerList = timerList;
        this.fragment = fragment;
        this.checkedBoxStateList = checkedBoxStateList;
    }

    /**
     * Both lists are swapped together so their indexes stay matched, then every row redraws.
     */
    public void changeTimerList(List<Timer> timerList, List<Boolean> checkedBoxStateList) {
        this.timerList = timerList;
        this.checkedBoxStateList = checkedBoxStateList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return (this.timerList != null && timerList.size() > 0) ? this.timerList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The bulb layout is always inflated, whatever viewType is.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_list_item_bulb, parent,
                false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            // Positions beyond the list leave the row as recycled.
            if (position < timerList.size()) {
                final Timer timer = timerList.get(position);
                String ON;
                String OFF;
                String state = "";
                // Mask with all seven days set; a timer whose repeat equals it gets the everyday
                // label instead of day names.
                int everyday = DateTimeUtil.getFlagByte(new boolean[]{true, true, true, true, true, true, true});
                String repeat = "";
                // Sun flag 1 shows the sun icon and both state labels; any other value hides them.
                if (timer.getSunFlag() == 1) {
                    recyclerViewHolder.sunIcon.setVisibility(View.VISIBLE);
                    recyclerViewHolder.tvTimeState.setVisibility(View.VISIBLE);
                    recyclerViewHolder.tvStopTimeState.setVisibility(View.VISIBLE);
                } else {
                    recyclerViewHolder.sunIcon.setVisibility(View.INVISIBLE);/*此状态显示在本视图中，但不可见。 当布局为可见时，此视图的布局参数将被保留。*/
                    recyclerViewHolder.tvTimeState.setVisibility(View.GONE);
                    recyclerViewHolder.tvStopTimeState.setVisibility(View.GONE);
                }

                // 去掉停止时间的drawable
                recyclerViewHolder.tvStopTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // A tap always reports the timer. In delete mode it also flips the box and reports
                // the position, so the fragment's selection follows what is shown.
                recyclerViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.itemClickAction(timer);
                        if (longPressedState) {
                            recyclerViewHolder.cb_delete.setChecked(!recyclerViewHolder.cb_delete.isChecked());
                            fragment.onItemCheckBoxClickAction(recyclerViewHolder.cb_delete, position);
                        }
                    }
                });

                // The fragment is told first; if delete mode is already on, the box flips and its
                // state goes to the adapter's device. Returning true consumes the press so no
                // click follows.
                recyclerViewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        fragment.onLongClickAction();
                        if (longPressedState) {
                            recyclerViewHolder.cb_delete.setChecked(!recyclerViewHolder.cb_delete.isChecked());
                            device.setCheckBoxChecked(recyclerViewHolder.cb_delete.isChecked());
                            fragment.changeCheckboxSelectedState();
                        }
                        return true;
                    }
                });

                recyclerViewHolder.cb_delete.setVisibility(longPressedState ? View.VISIBLE : View.GONE);// 长按
                recyclerViewHolder.btn_active.setVisibility(longPressedState ? View.GONE : View.VISIBLE);
                // bActivated 1 shows the switch open.
                recyclerViewHolder.btn_active.setOpened(timer.getbActivated() == 1);

                recyclerViewHolder.btn_active.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the shared Timer object, redraws so the switch
                        // matches, then hands the timer to fragment.activateTimer.
                        if (timer.getbActivated() == 1) {
                            timer.setbActivated(0);
                        } else {
                            timer.setbActivated(1);
                        }
                        notifyDataSetChanged();
                        fragment.activateTimer(timer);
                    }
                });
                // The box is set only when the state list covers this position.
                if (position < checkedBoxStateList.size()) {
                    recyclerViewHolder.cb_delete.setChecked(checkedBoxStateList.get(position));
                }
                recyclerViewHolder.cb_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the position goes to the fragment, which owns the tick state.
                        fragment.onItemCheckBoxClickAction((CheckBox) v, position);
                    }
                });
                // D5 in reversed direction: start and stop times are shown swapped
                if ("D5".equals(device.getDeviceType()) && device.getReverseDirection() == 1) {
                    // An hour or minute of 255 counts as unset and shows "--:--". Here the start
                    // time fills the stop field and the stop time the start field, and neither
                    // state label is written.
                    if (timer.getStartHour() == 255 || timer.getStartMinute() == 255) {
                        recyclerViewHolder.tvStopTime.setText("--:--");
                    } else {
                        recyclerViewHolder.tvStopTime.setText(DateTimeUtil.getTimeStr(timer.getStartHour(), timer
                                .getStartMinute()));
                    }
                    if (timer.getStopHour() == 255 || timer.getStopMinute() == 255) {
                        recyclerViewHolder.tvTime.setText("--:--");
                    } else {
                        recyclerViewHolder.tvTime.setText(DateTimeUtil.getTimeStr(timer.getStopHour(), timer
                                .getStopMinute()));
                    }
                } else {
                    ON = fragment.getString(R.string.label_ON);// 开
                    OFF = fragment.getString(R.string.label_OFF);// 关
                    // 时间
                    if (timer.getStartHour() == 255 || timer.getStartMinute() == 255) {
                        // With no start time the state label gets the still-empty state text.
                        recyclerViewHolder.tvTime.setText("--:--");
                        recyclerViewHolder.tvTimeState.setText(state);
                    } else {
                        // On or off text appears only for sun timers; otherwise state stays empty.
                        if (timer.getSunFlag() == 1) {
                            if (timer.getStartSwitch() == 1) {
                                state = ON;
                            } else {
                                state = OFF;
                            }
                        }

                        recyclerViewHolder.tvTime.setText(DateTimeUtil.getTimeStr(timer.getStartHour(), timer
                                .getStartMinute()));
                        recyclerViewHolder.tvTimeState.setText(state);
                    }

                    if (timer.getStopHour() == 255 || timer.getStopMinute() == 255) {
                        recyclerViewHolder.tvStopTime.setText("--:--");
                    } else {
                        // For sun timers state is recomputed from the stop switch, so the start
                        // label's value never carries into the stop label. With no stop time, the
                        // stop state label is left unwritten.
                        if (timer.getSunFlag() == 1) {
                            if (timer.getStopSwitch() == 1) {
                                state = ON;
                            } else {
                                state = OFF;
                            }
                        }

                        recyclerViewHolder.tvStopTime.setText(DateTimeUtil.getTimeStr(timer.getStopHour(), timer
                                .getStopMinute()));
                        recyclerViewHolder.tvStopTimeState.setText(state);
                    }
                }
                Resources resources = fragment.getResources();// 获取资源
                // Resources come from the fragment, so this needs it attached to a context.
                if (timer.getRepeat() == everyday) {
                    repeat = fragment.getString(R.string.label_everyday);
                } else {
                    String[] weekdays = resources.getStringArray(R.array.day_of_week);// 星期
                    boolean byteState;
                    // For each index i that ByteUtil.getBit reports set, weekdays[i] is added:
                    // indexes 0 to 5 are appended after two spaces, and index 6 is put first. For
                    // example, 0, 2 and 6 set gives weekdays[6] followed by four spaces, then
                    // weekdays[0], two spaces and weekdays[2]. Without index 6 the text begins
                    // with two spaces.
                    for (int i = 0; i < 7; i++) {
                        byteState = ByteUtil.getBit((byte) timer.getRepeat(), i);
                        if (byteState) {
                            if (i == 6) {// 第7位放在最前面
                                repeat = weekdays[i] + "  " + repeat;
                            } else {
                                repeat = repeat + "  " + weekdays[i];
                            }
                        }
                    }
                }
                recyclerViewHolder.tv_repeat.setText(repeat);
            }
        }
    }

    public void setLongPressedState(boolean longPressedState) {
        // Redraws all rows so each one swaps between switch and checkbox.
        this.longPressedState = longPressedState;
        notifyDataSetChanged();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CheckBox cb_delete;
        private ImageView sunIcon;
        private TextView tv_repeat;
        private SwitchView btn_active;
        private TextView tvTime;
        private TextView tvStopTime;
        private TextView tvTimeState;
        private TextView tvStopTimeState;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            cb_delete = (CheckBox) itemView.findViewById(R.id.cb_delete);
            sunIcon = (ImageView) itemView.findViewById(R.id.sunIcon);
            tv_repeat = (TextView) itemView.findViewById(R.id.tv_repeat);
            btn_active = (SwitchView) itemView.findViewById(R.id.btn_active);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStopTime = (TextView) itemView.findViewById(R.id.tv_stopTime);// 停止时间
            tvTimeState = (TextView) itemView.findViewById(R.id.tv_time_state);
            tvStopTimeState = (TextView) itemView.findViewById(R.id.tv_stopTime_state);// 停止时间状态
        }
    }

    /**
     * Picks timers whose state entry is true, matched by index, so a true entry beyond the end of
     * timerList would throw. Returns null only when timerList is null, otherwise a list that may
     * be empty.
     */
    public ArrayList<Timer> getRemoveList() {
        ArrayList<Timer> removeList = null;
        if (timerList == null) {
            removeList = null;
        } else {
            removeList = new ArrayList<>();
            for (int i = 0; i < checkedBoxStateList.size(); i++) {
                boolean state = checkedBoxStateList.get(i);// 复选框选中状态
                if (state) {
                    removeList.add(timerList.get(i));
                }
            }
        }
        return removeList;
    }

    /**
     * Removes by equals and redraws; checkedBoxStateList is left as is, so the caller resets it
     * through changeTimerList to keep indexes aligned.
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
