/*
 * Lists saved devices and gives each row to one of four custom views, chosen by the device type
 * string. Each view receives the HomeFragment callbacks, the drag listener, the long-press state
 * and the row position, and the two-way view also gets the shared DeviceDao. Drag reordering
 * through onItemMove swaps two entries and then saves every device's index as its order number.
 * The list is shared by reference: removeList, removeDevice and moveItem change it without
 * notifying, so callers refresh the view themselves, while changeDeviceList, notifyItemChanged and
 * setLongPressedState redraw.
 */
package com.rallador.rec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.rec.HomeFragment;
import com.rallador.rec.R;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.ui.SocketMainActivity;
import com.rallador.rec.ui.widget.AutoCoseView;
import com.rallador.rec.ui.widget.ModuleView;
import com.rallador.rec.ui.widget.SocketSampleView;
import com.rallador.rec.ui.widget.SocketTwoWayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ItemTouchHelperAdapter {

    /**
     * Callback target handed to every row view's initView.
     */
    private HomeFragment fragment;
    private List<Device> deviceList;
    /**
     * One DAO per adapter, used for order numbers and passed to two-way rows.
     */
    private DeviceDao deviceDao;
    /**
     * Null when built for SocketMainActivity; row views receive it unchanged.
     */
    private final OnStartDragListener dragStartListener;
    /**
     * Passed to each row view on bind; only setLongPressedState changes it, and it redraws so
     * every row sees the new value.
     */
    private int longPressedState = 0;

    /**
     * The list is kept by reference, so reorders and removals here also change the caller's list.
     */
    public SocketDeviceAdapter(HomeFragment fragment, OnStartDragListener dragStartListener, List<Device> deviceList) {
        this.fragment = fragment;
        this.dragStartListener = dragStartListener;
        this.deviceDao = new DeviceDao();
        this.deviceList = deviceList;
    }

    /**
     * The older list of SocketMainActivity. Its rows report to a HomeFragment that is never shown
     * and hands each action on to the activity; rows there have no drag handle.
     */
    public SocketDeviceAdapter(final SocketMainActivity activity, List<Device> deviceList) {
        this.dragStartListener = null;
        this.deviceDao = new DeviceDao();
        this.deviceList = deviceList;
        this.fragment = new HomeFragment() {
            @Override
            public void changeCheckboxSelectedState() {
                activity.changeCheckboxSelectedState();
            }

            @Override
            public void onLongClickAction() {
                activity.onLongClickAction();
            }

            @Override
            public void itemClickAction(int pinIndex, Device item) {
                // Converts the device back to its index in the current list, so the activity gets
                // its present row even after reordering; indexOf gives -1 for a device no longer
                // listed.
                activity.itemClickAction(pinIndex, SocketDeviceAdapter.this.deviceList.indexOf(item));
            }

            @Override
            public void switchControl(boolean isSelect, Device device, int pinIndex, int position) {
                // The position argument is dropped; the activity receives only the device and the
                // pin index.
                activity.switchControl(isSelect, device, pinIndex);
            }

            @Override
            public void switchGroupControl(Device device, int position) {
                // Both channels go off when either is on, else both go on, as on the home page.
                activity.switchGroupControl(device, device.getOpenState()[0] || device.getOpenState()[1] ? 0 : 0xff);
            }

            @Override
            public void onClickGroupName(Device device) {
                // The older list has no group name dialog.
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_socket_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            // A null entry leaves the recycled row exactly as it was last bound.
            Device device = deviceList.get(position);
            if (device != null) {
                // DB, DD and A2 use the two-way view, D2 the module view, D1 the auto-close view,
                // and any other type, null included, the simple socket view. Each branch hides the
                // other three views, so a recycled row never shows a stale one.
                if ("DB".equals(device.getDeviceType()) || "DD".equals(device.getDeviceType())
                        || "A2".equals(device.getDeviceType())) {
                    recyclerViewHolder.socketSampleView.setVisibility(View.GONE);
                    recyclerViewHolder.autoCloseView.setVisibility(View.GONE);
                    recyclerViewHolder.moduleView.setVisibility(View.GONE);
                    recyclerViewHolder.socketTwoWayView.setVisibility(View.VISIBLE);
                    recyclerViewHolder.socketTwoWayView.initView(fragment, dragStartListener, holder, deviceDao, device,
                            longPressedState, position);
                } else if ("D2".equals(device.getDeviceType())) {
                    recyclerViewHolder.socketSampleView.setVisibility(View.GONE);
                    recyclerViewHolder.autoCloseView.setVisibility(View.GONE);
                    recyclerViewHolder.moduleView.setVisibility(View.VISIBLE);
                    recyclerViewHolder.socketTwoWayView.setVisibility(View.GONE);
                    recyclerViewHolder.moduleView.initView(fragment, dragStartListener, holder, device,
                            longPressedState, position);
                } else if ("D1".equals(device.getDeviceType())) {
                    recyclerViewHolder.socketSampleView.setVisibility(View.GONE);
                    recyclerViewHolder.autoCloseView.setVisibility(View.VISIBLE);
                    recyclerViewHolder.moduleView.setVisibility(View.GONE);
                    recyclerViewHolder.socketTwoWayView.setVisibility(View.GONE);
                    recyclerViewHolder.autoCloseView.initView(fragment, dragStartListener, holder, device, longPressedState,
                            position);
                } else {
                    recyclerViewHolder.socketSampleView.setVisibility(View.VISIBLE);
                    recyclerViewHolder.autoCloseView.setVisibility(View.GONE);
                    recyclerViewHolder.moduleView.setVisibility(View.GONE);
                    recyclerViewHolder.socketTwoWayView.setVisibility(View.GONE);
                    recyclerViewHolder.socketSampleView.initView(fragment, dragStartListener, holder, device,
                            longPressedState, position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return (this.deviceList != null && this.deviceList.size() > 0) ? this.deviceList.size() : 0;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping and then notifying a move keeps the data and the screen in step. For example,
        // moving 0 to 1 on [A,B,C] gives [B,A,C].
        Collections.swap(deviceList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Every device, not only the two moved, gets its list index as order number and is written
        // through the DAO, so each move costs one update per device.
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            device.setOrderNumber(i);
            deviceDao.updateDevice(device);
        }
    }

    /**
     * Takes the new list by reference and redraws every row.
     */
    public void changeDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
        notifyDataSetChanged();
    }

    /**
     * Finds the row through contains and indexOf, which rely on Device.equals, then stores the
     * given instance there and redraws that row alone. A device not in the list is ignored.
     */
    public void notifyItemChanged(Device device) {
        int positon = -1;
        if (deviceList.contains(device)) {
            positon = deviceList.indexOf(device);
        }
        if (positon != -1) {
            deviceList.set(positon, device);
            // Resolves to RecyclerView's notifyItemChanged(int), not this Device overload.
            notifyItemChanged(positon);
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private SocketSampleView socketSampleView;
        private AutoCoseView autoCloseView;
        private ModuleView moduleView;
        private SocketTwoWayView socketTwoWayView;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            autoCloseView = (AutoCoseView) itemView.findViewById(R.id.autoCloseLayout);
            socketSampleView = (SocketSampleView) itemView.findViewById(R.id.socketSampleLayout);
            moduleView = (ModuleView) itemView.findViewById(R.id.moduleLayout);
            socketTwoWayView = (SocketTwoWayView) itemView.findViewById(R.id.socketTwoWayLayout);
        }
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Collects devices whose checkbox is ticked. Returns null when the list is null or empty, but
     * an empty list when devices exist and none is ticked, so callers must handle both.
     */
    public List<Device> getRemoveList() {
        List<Device> removeList = new ArrayList<>();
        List<Device> list = getDeviceList();
        if (null != list && !list.isEmpty()) {
            for (Device item : list) {
                if (item.isCheckBoxChecked()) {
                    removeList.add(item);
                }
            }
        } else {
            removeList = null;
        }
        return removeList;
    }

    /**
     * Removes by equals without notifying; the caller refreshes the view afterwards.
     */
    public void removeList(List<Device> removeList) {
        if (removeList != null && !removeList.isEmpty()) {
            for (Device device : removeList) {
                deviceList.remove(device);
            }
        }
    }

    public void removeDevice(Device device) {
        if (device != null) {
            deviceList.remove(device);
        }
    }

    /**
     * toPosition counts from the list after the item is removed, so it must be between 0 and the
     * shortened size or add throws. Nothing is redrawn and no order numbers are saved here.
     */
    public void moveItem(Device item, int toPosition) {
        if (deviceList != null) {
            if (deviceList.contains(item)) {
                deviceList.remove(item);
                deviceList.add(toPosition, item);
            }
        }
    }

    public void setLongPressedState(int longPress) {
        // Every row reads this value at bind time, hence the full redraw.
        this.longPressedState = longPress;
        notifyDataSetChanged();
    }

    /**
     * Passed to row views through initView, with the holder that should start dragging.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
