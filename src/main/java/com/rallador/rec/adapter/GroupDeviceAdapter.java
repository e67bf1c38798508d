/*
 * Adapts a list of group titles and devices to an expandable RecyclerView: a group header shows a
 * title string, and a child row shows a device's name, MAC and icon. The base adapter inflates
 * rows through getGroupView and getChildView, wraps them with createRealViewHolder, and then calls
 * the two bind methods. The icon is drawn in colour when the device is on and online, and in grey
 * otherwise. Some device types get a second slot with its own name and state. Row clicks go to the
 * owning object, but only if it is a GroupDeviceFragment or a GroupSettingActivity.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.rec.R;
import com.rallador.rec.adapter.holder.DeviceViewHolder;
import com.rallador.rec.entity.Device;
import com.rallador.rec.fragment.GroupDeviceFragment;
import com.rallador.rec.ui.GroupSettingActivity;
import com.rallador.rec.utils.BitmapUtil;

import drawthink.expandablerecyclerview.adapter.BaseRecyclerViewAdapter;
import drawthink.expandablerecyclerview.bean.RecyclerViewData;

import java.util.List;

public class GroupDeviceAdapter extends BaseRecyclerViewAdapter<String, Device, DeviceViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Owner that receives row clicks. Its type is tested when each click happens, so an owner of
     * any other type makes the clicks do nothing.
     */
    private Object obj;

    public GroupDeviceAdapter(Context mContext, Object obj, List<RecyclerViewData> mRecyclerViewData) {
        super(mContext, mRecyclerViewData);
        this.mInflater = LayoutInflater.from(mContext);
        this.context = mContext;
        this.obj = obj;
    }

    @Override
    public void onBindGroupHolder(DeviceViewHolder holder, final int groupPos, int position, String groupData) {
        holder.groupTitle.setText(groupData);
        // Removes any click listener a recycled holder may still carry on the title.
        holder.groupTitle.setOnClickListener(null);
    }

    @Override
    public void onBindChildpHolder(final DeviceViewHolder holder, final int groupPos, final int childPos, int position, Device data) {
        // Hidden first because holders are recycled. Only the dual-slot types below show it again,
        // so a holder reused from a dual device does not keep a stale second slot.
        holder.item2.setVisibility(View.GONE);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obj instanceof GroupDeviceFragment)
                    ((GroupDeviceFragment) obj).onItemClicked(groupPos, childPos);
                if (obj instanceof GroupSettingActivity)
                    ((GroupSettingActivity) obj).onItemClicked(groupPos, childPos);
            }
        });

        holder.deviceName.setText(data.getDeviceName());
        holder.deviceMac.setText(data.getMacAddr());

        // A device counts as online if either UDP or TCP reports it online. The first icon is
        // coloured only when the device is online and openState[0] is true. For example, TCP
        // online with openState[0] false gives a grey icon.
        if (data.isUdpOnline() || data.isTcpOnline()) {//设备在线
            if (data.getOpenState()[0]) {
                //设备打开
                holder.deviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context, data.getImageName(), data.getDeviceType()));
            } else {
                //设备关闭
                Bitmap bitmapoff = BitmapUtil.convertGrayImage(context, data.getImageName(), data.getDeviceType());
                holder.deviceImage.setImageBitmap(bitmapoff);
            }
        } else {
            //设备不在线
            Bitmap bitmapoff = BitmapUtil.convertGrayImage(context, data.getImageName(), data.getDeviceType());
            holder.deviceImage.setImageBitmap(bitmapoff);
        }
        // For D5 this overrides the choice above: the icon is coloured whenever the device is
        // online, whatever its open state.
        if ("D5".equals(data.deviceType)) {
            if (data.isUdpOnline() || data.isTcpOnline()) {//设备在线
                holder.deviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context, data.getImageName(), data.getDeviceType()));
            } else {
                //设备不在线
                Bitmap bitmapoff = BitmapUtil.convertGrayImage(context, data.getImageName(), data.getDeviceType());
                holder.deviceImage.setImageBitmap(bitmapoff);
            }
        }

        // These four types have two switchable outputs. The second slot shows getDeviceName2 with
        // the same MAC and image, and takes its colour from openState[1] under the same online
        // rule.
        if ("DB".equals(data.deviceType) || "D2".equals(data.deviceType) || "DD".equals(data.deviceType) || "A2".equals(data.deviceType)) {//Double
            holder.item2.setVisibility(View.VISIBLE);
            holder.item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (obj instanceof GroupDeviceFragment)
                        ((GroupDeviceFragment) obj).onItem2Clicked(groupPos, childPos);
                    if (obj instanceof GroupSettingActivity)
                        ((GroupSettingActivity) obj).onItem2Clicked(groupPos, childPos);
                }
            });
            holder.deviceName2.setText(data.getDeviceName2());
            holder.deviceMac2.setText(data.getMacAddr());
            if (data.isUdpOnline() || data.isTcpOnline()) {//设备在线
                if (data.getOpenState()[1]) {
                    //设备打开
                    holder.deviceImage2.setImageBitmap(BitmapUtil.getBitmapIcon(context, data.getImageName(), data.getDeviceType()));
                } else {
                    //设备关闭
                    Bitmap bitmapoff = BitmapUtil.convertGrayImage(context, data.getImageName(), data.getDeviceType());
                    holder.deviceImage2.setImageBitmap(bitmapoff);
                }
            } else {
                //设备不在线
                Bitmap bitmapoff = BitmapUtil.convertGrayImage(context, data.getImageName(), data.getDeviceType());
                holder.deviceImage2.setImageBitmap(bitmapoff);
            }
        }
    }


    @Override
    public View getGroupView(ViewGroup parent) {
        return this.mInflater.inflate(R.layout.layout_group_detail_title, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return this.mInflater.inflate(R.layout.layout_group_detail_item, parent, false);
    }

    @Override
    public DeviceViewHolder createRealViewHolder(Context mContext, View view, int viewType) {
        return new DeviceViewHolder(mContext, view, viewType);
    }

    /**
     * 是否可以展开所有分组
     *
     * @return false:不可展开
     * true:可展开
     */
    @Override
    public boolean canExpandAll() {
        return false;
    }

    /**
     * The device argument is not used; every row is rebound.
     */
    public void notifyItemChanged(Device device) {
        notifyDataSetChanged();
    }
}
