/*
 * Shows device groups as rows, each with a name, a device-count line, on and off radio buttons and
 * a delete checkbox. Power taps and row taps go to the owning GroupFragment, and the checkbox
 * state is stored on each Group itself. The fragment turns delete mode on through
 * setLongPressedState, then reads getRemoveList and calls removeList. moveItem reorders groups,
 * and neither it nor removeList notifies the RecyclerView.
 */
package com.rallador.rec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.GroupFragment;
import com.rallador.rec.R;
import com.rallador.rec.entity.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器
 *
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private GroupFragment fragment;
    private List<Group> groupList;
    /**
     * Delete mode shows the checkboxes, hides the power buttons and makes row taps toggle
     * selection.
     */
    private boolean longPressedState;

    // 色温值
    private int[] colornumber = { 91, 123, 147, 154, 156, 165, 174, 176, 182, 179, 184, 179, 187, 198, 189, 213, 227, 236,
            262, 278};
    // 色温值档位值的关系
    private int[] gearnumber = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95};

    /**
     * In countColorTemperature, this gives the base value of each gear. gearnumber gives that
     * gear's starting progress, and colornumber divided by 5 gives its step per progress unit.
     */
    private int[] sumnumber = { 2700, 3091, 3205, 3343, 3488, 3635, 3791, 3956, 4123, 4296, 4466, 4641, 4813, 4991, 5120,
            5390, 5584, 5802, 6018, 6282, 6500};

    public GroupAdapter(GroupFragment fragment,List<Group> groupList){
        this.fragment = fragment;
        this.groupList = groupList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RecyclerViewHolder)) {
            return;
        }
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        final Group group = groupList.get(position);
        if(group != null){
            // 根据longPressedState的值，设置Checkbox的可见性
            recyclerViewHolder.mCheckBox.setVisibility(longPressedState ? View.VISIBLE : View.GONE);
            // The checked-change listener is cleared before setChecked, so setting the stored
            // state cannot trigger it; selection is written back only from clicks.
            recyclerViewHolder.mCheckBox.setOnCheckedChangeListener(null);
            recyclerViewHolder.mCheckBox.setChecked(group.isCheckBoxChecked());
            // A tap on the checkbox stores its new state on the Group, then calls
            // changeCheckboxSelectedState on the fragment.
            recyclerViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox b = (CheckBox) v;
                    group.setCheckBoxChecked(b.isChecked());
                    fragment.changeCheckboxSelectedState();
                }
            });
            // 设置开关按钮
            recyclerViewHolder.mPowerOff.setOnClickListener(null);
            // Click listeners are cleared before the radio state is set and are attached again
            // further down. Only the radio that matches isOpenState() is set checked.
            recyclerViewHolder.mPowerOn.setOnClickListener(null);
            if(group.isOpenState()){
                recyclerViewHolder.mPowerOn.setChecked(true);
            }else{
                recyclerViewHolder.mPowerOff.setChecked(true);
            }
            // 设置分组名称
            recyclerViewHolder.mGroupName.setText(group.getGroupName());
            // 设置分组下的设备计数
            int subDeviceCount = group.getSubDevices().size();
            // getSubDevices() must not be null. Counts 0 and 1 use their own strings, and any
            // higher count is formatted into tip_group_many_device, so 3 passes 3.
            if(subDeviceCount == 0){
                recyclerViewHolder.mGroupCount.setText(fragment.getResources().getString(R.string.tip_group_no_device));
            }else if(subDeviceCount == 1){
                recyclerViewHolder.mGroupCount.setText(fragment.getResources().getString(R.string.tip_group_one_device));
            }else{
                recyclerViewHolder.mGroupCount.setText(fragment.getResources().getString(R.string.tip_group_many_device,subDeviceCount));
            }

            // 根据长按状态设置开启关闭按钮的可见性
            if(longPressedState){
                // INVISIBLE, unlike GONE, keeps the buttons' space in the layout.
                recyclerViewHolder.mPowerOn.setVisibility(View.INVISIBLE);
                recyclerViewHolder.mPowerOff.setVisibility(View.INVISIBLE);
            }else{
                recyclerViewHolder.mPowerOn.setVisibility(View.VISIBLE);
                recyclerViewHolder.mPowerOff.setVisibility(View.VISIBLE);
            }


            // A tap notifies the fragment every time. In delete mode it also flips the checkbox
            // and stores the new state on the Group.
            recyclerViewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.itemClickAction(group);
                    if (longPressedState) {
                        recyclerViewHolder.mCheckBox.setChecked(!recyclerViewHolder.mCheckBox.isChecked());
                        group.setCheckBoxChecked(recyclerViewHolder.mCheckBox.isChecked());
                        fragment.changeCheckboxSelectedState();
                    }
                }
            });
            // The fragment is notified first, and the checkbox toggles only if delete mode is
            // already on. Returning true consumes the event, so no click follows.
            recyclerViewHolder.groupLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.onLongPressAction();
                    if (longPressedState) {
                        recyclerViewHolder.mCheckBox.setChecked(!recyclerViewHolder.mCheckBox.isChecked());
                        group.setCheckBoxChecked(recyclerViewHolder.mCheckBox.isChecked());
                        fragment.changeCheckboxSelectedState();
                    }
                    return true;
                }
            });

            // 设置开启事件
            recyclerViewHolder.mPowerOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on button sends 0xFF and the off button sends 0x00 to controlGroupSwitch
                    // for this group.
                    fragment.controlGroupSwitch(group,0xFF);
                }
            });

            // 设置关闭事件
            recyclerViewHolder.mPowerOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.controlGroupSwitch(group,0x00);
                }
            });



        }
    }

    @Override
    public int getItemCount() {
        return groupList != null && groupList.size() > 0 ? groupList.size() : 0;
    }
    /**
     * Replaces the list reference and rebinds every row.
     */
    public void changeGroupList(List<Group> groupList){
        this.groupList = groupList;
        notifyDataSetChanged();
    }

    /**
     * 刷新某个group项
     */
    public void notifyItemChanged(Group group){
        // The group is found by equals. When found, the passed object replaces the stored one at
        // that index and only that row is rebound; otherwise nothing happens.
        int positon = -1;
        if(groupList.contains(group)){
            positon = groupList.indexOf(group);
        }
        if(positon != -1){
            groupList.set(positon,group);
            notifyItemChanged(positon);
        }
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout groupLayout;
        private TextView mGroupName;
        private TextView mGroupCount;
        private RadioButton mPowerOn;   // 开
        private RadioButton mPowerOff;  // 关
        private CheckBox mCheckBox;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            groupLayout = (RelativeLayout) itemView.findViewById(R.id.groupLayout);
            mGroupName = (TextView) itemView.findViewById(R.id.mGroupName);
            mGroupCount = (TextView) itemView.findViewById(R.id.mGroupCount);
            mPowerOn = (RadioButton) itemView.findViewById(R.id.mPowerOn);
            mPowerOff = (RadioButton) itemView.findViewById(R.id.mPowerOff);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.mCheckBox);
        }
    }

    public List<Group> getGroupList(){
        return this.groupList;
    }


    /**
     * Returns null for a null or empty list. Otherwise it returns a new list, possibly empty, of
     * the groups whose isCheckBoxChecked() is true.
     */
    public List<Group> getRemoveList(){
        List<Group> removeList = new ArrayList<>();
        List<Group> list = getGroupList();
        if (null == list || list.isEmpty()) {
            removeList = null;
        } else {
            for (Group item : list) {
                if (item.isCheckBoxChecked()) {
                    removeList.add(item);
                }
            }
        }
        return removeList;
    }

    /**
     * Each group is removed by equals, and no notify call is made, so the rows change on screen
     * only after a later refresh.
     */
    public void removeList(List<Group> removeList){
        if (null != removeList && !removeList.isEmpty()) {
            for (Group group : removeList) {
                groupList.remove(group);
            }
        }
    }

    /**
     * 将group item拖动到某个位置
     * @param item 要拖动的项
     * @param toPosition 拖动到指定位置的序号
     */
    public void moveItem(Group item,int toPosition){
            // toPosition counts in the list after removal, so it may be 0 to size-1: moving A to 2
            // in [A, B, C] gives [B, C, A]. No notify call is made here.
            if (null != groupList && groupList.contains(item)) {
                groupList.remove(item);
                groupList.add(toPosition, item);
            }

    }
    /**
     * Switches delete mode and rebinds all rows, so checkbox and power-button visibility follow.
     */
    public void setLongPressedState(boolean longPress){
        longPressedState = longPress;
        notifyDataSetChanged();
    }

    /**
     * 根据进度值计算色温，结果不超过6500并按50取整
     */
    private int countColorTemperature(int progress) {
        int sum = 2700;
        int chongfu = 50;
        int chongfu1 = 5;
        // The gear is progress / 5, capped at 19 for progress 100, so progress must stay within 0
        // to 104. Progress 12 gives gear 2: 3205 + (12 - 10) * 29 = 3263, rounded to 3250.
        // Progress 100 gives 6282 + 5 * 55 = 6557, capped to 6500.
        int temp = progress / chongfu1;
        if (temp == 20){
            temp = 19;
        }
        int gear = temp ;
        sum = sumnumber[gear] + (progress - gearnumber[gear]) * (colornumber[gear] / chongfu1);
        if (sum > 6500) {
            sum = 6500;
        }

        // Integer division followed by multiplication rounds down to a multiple of 50.
        sum = sum / chongfu;
        sum = sum * chongfu;
        return sum;
    }






}
