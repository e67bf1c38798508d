/*
 * Shows the countdowns of one device as rows, each with a remaining-time label, a switch-action
 * label and a delete checkbox. The owning fragment passes in the countdowns and a parallel list of
 * checkbox states indexed by position. The fragment receives every row tap, long press and
 * checkbox tap. setLongPressedState switches all rows into or out of delete mode. getRemoveList
 * then collects the countdowns whose state entry is true, and removeItems drops them and rebinds.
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
import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.fragment.CountDownFragment;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CountDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    // 普通类型Type
    public static final int STYLE_TYPE_NORMAL = 0;
    // 带有灯泡的type
    public static final int STYLE_TYPE_BULB = 1;


    /**
     * Shared by every row. Its type and reverse flag pick the switch labels, and long presses in
     * delete mode write the checkbox state onto it.
     */
    private Device device;
    private List<CountDown> countDownList;
    private CountDownFragment fragment;

    /**
     * Delete mode. When true, each row's checkbox is visible and taps toggle it.
     */
    private boolean longPressedState = false;

    /**
     * Checked state per adapter position, matched to countDownList by index. The constructor
     * replaces this initial empty list with the caller's.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();

    public CountDownAdapter(Device device,
                            List<CountDown> countDownList,
                            CountDownFragment fragment,
                            List<Boolean> checkedBoxStateList) {
        this.device = device;
        this.countDownList = countDownList;
        this.fragment = fragment;
        this.checkedBoxStateList = checkedBoxStateList;
    }

    /**
     * Swaps both lists together so their indexes stay matched, then rebinds every row.
     */
    public void changeCountDownList(List<CountDown> countDownList,List<Boolean> checkedBoxStateList){
        this.countDownList = countDownList;
        this.checkedBoxStateList = checkedBoxStateList;
        notifyDataSetChanged();
    }

    /**
     * The id is the position, so an id follows the row slot rather than a particular countdown.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return countDownList != null && countDownList.size() > 0 ? countDownList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every case, and the fallback below, inflates the same bulb item layout.
        switch (viewType) {
            case STYLE_TYPE_NORMAL: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_count_down_list_item_bulb, parent, false);
                return new RecyclerViewHolder(view);
            }
            case STYLE_TYPE_BULB: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_count_down_list_item_bulb, parent, false);
                return new RecyclerViewHolder(view);
            }
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_count_down_list_item_bulb, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof RecyclerViewHolder)) {
            return;
        }
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Positions past the end of the list are left unbound.
        if (position < countDownList.size()) {
            final CountDown cd = countDownList.get(position);
            recyclerViewHolder.cb_delete.setVisibility(longPressedState ? View.VISIBLE : View.GONE);


            // 给item_checkbox 赋值是否已选状态
            if (position < checkedBoxStateList.size()){
                // When the state list has no entry for this position, the checkbox is not set here
                // and keeps whatever state the recycled view last held.
                recyclerViewHolder.cb_delete.setChecked(checkedBoxStateList.get(position));
            }

            // The listener captures the bound position and passes the checkbox itself, so the
            // fragment can read its new checked state.
            recyclerViewHolder.cb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onItemCheckBoxClickAction((CheckBox) v, position);
                }
            });


            // arr[0] is used as hours and arr[1] as minutes left until the stop time. Each part
            // under 10 gets a leading zero: 3 h 7 min becomes "03:07", and 12 h 45 min becomes
            // "12:45".
            long[] arr = DateTimeUtil.calculateCountDownOffset(cd.getStopTime());
            long hour = arr[0];
            String at = "";
            if (hour < 10) {
                at = "0" + hour;
            } else {
                at = "" + hour;
            }
            String t = "";
            long minute = arr[1];
            if (minute < 10) {
                t = at + ":" + "0" + minute;// 小于10分钟前面补0
            } else {
                t = at + ":" + minute;
            }
            String switchText = "";
            recyclerViewHolder.tv_count_down.setText(t);
            // Binding needs the fragment attached to an activity, since getActivity() returns null
            // otherwise.
            Resources resources = fragment.getActivity().getResources();

            // For D5 devices, openState 1 and 2 map to the open and close labels, swapped when
            // getReverseDirection() is 1; any other openState leaves the label empty. Other device
            // types show ON only for 0xFF and OFF for every other value.
            if ("D5".equals(device.getDeviceType())) {
                if (device.getReverseDirection() == 1) {
                    if(cd.getOpenState() == 1){
                        switchText = "[" + resources.getString(R.string.label_reverse_switch_close) + "]";
                    }else if(cd.getOpenState() == 2){
                        switchText = "[" + resources.getString(R.string.label_reverse_switch_open) + "]";
                    }
                } else {
                    if(cd.getOpenState() == 1){
                        switchText = "[" + resources.getString(R.string.label_reverse_switch_open) + "]";
                    }else if(cd.getOpenState() == 2){
                        switchText = "[" + resources.getString(R.string.label_reverse_switch_close) + "]";
                    }
                }
            } else {
                if (cd.getOpenState() == 0xFF) {
                    switchText = "[" + resources.getString(R.string.label_ON) + "]";
                } else {
                    switchText = "[" + resources.getString(R.string.label_OFF) + "]";
                }
            }
            recyclerViewHolder.tv_switch.setText(switchText);

            // The fragment is told first. In delete mode the tap then toggles the checkbox and
            // records it as a tap on the checkbox would.
            recyclerViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.itemClickAction(cd);
                    if (longPressedState) {
                        recyclerViewHolder.cb_delete.setChecked(!recyclerViewHolder.cb_delete.isChecked());
                        fragment.onItemCheckBoxClickAction(recyclerViewHolder.cb_delete, position);
                    }
                }
            });
            // The fragment is notified first. If delete mode is already on, the checkbox is
            // toggled and the new value is stored on the shared device, not in
            // checkedBoxStateList. Returning true consumes the event, so the click listener does
            // not also fire.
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



        }
    }

    public List<CountDown> getCountDownList() {
        return countDownList;
    }

    public void setLongPressedState(boolean longPress) {
        this.longPressedState = longPress;
        notifyDataSetChanged();
    }

    /**
     * Returns null when there is no countdown list. Otherwise it returns the countdowns at each
     * index whose state entry is true, so states [false, true] give countDownList.get(1). Indexes
     * come from checkedBoxStateList, so it must not be longer than countDownList.
     */
    public ArrayList<CountDown> getRemoveList(){
        ArrayList<CountDown> removeList = null;
        if(countDownList == null){
            removeList = null;
        }else {
            removeList = new ArrayList<>();
            for(int i = 0;i<checkedBoxStateList.size();i++){
                if(checkedBoxStateList.get(i).booleanValue()){
                    removeList.add(countDownList.get(i));
                }
            }


        }
        return removeList;
    }

    /**
     * Each countdown is removed by equals, first match only, then all rows are rebound. A null
     * list does nothing, and checkedBoxStateList is not changed here.
     */
    public void removeItems(List<CountDown> removeList){
        if(removeList != null){
            for(CountDown cd :removeList){
                countDownList.remove(cd);
            }
            notifyDataSetChanged();
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CheckBox cb_delete;
        private TextView tv_count_down;
        private TextView tv_switch;
        private RecyclerViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            cb_delete = (CheckBox) itemView.findViewById(R.id.cb_delete);
            tv_count_down = (TextView) itemView.findViewById(R.id.tv_count_down);
            tv_switch = (TextView) itemView.findViewById(R.id.tv_power);
        }
    }


}
