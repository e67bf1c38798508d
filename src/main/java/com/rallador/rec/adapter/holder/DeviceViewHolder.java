/*
 * Holds the view references for the rows of an expandable device list, each looked up once in the
 * constructor from the inflated item view. One holder type serves both group rows and child rows.
 * findViewById returns null for any id the inflated layout lacks, so callers should bind only the
 * fields that belong to the current row type. A child row carries two device slots, each with an
 * image, a name and a MAC text. The two overrides return the ids of the group and child containers
 * that the superclass contract asks for.
 */
package com.rallador.rec.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.CircleImageView;

import drawthink.expandablerecyclerview.holder.BaseViewHolder;

public class DeviceViewHolder extends BaseViewHolder {

    //-------------------------------------------------------
    // 分组
    //-------------------------------------------------------
    public TextView groupTitle;

    //-------------------------------------------------------
    // 子类项目
    //-------------------------------------------------------
    public RelativeLayout item;
    public CircleImageView deviceImage;
    public TextView deviceName;
    public TextView deviceMac;

    //-------------------------------------------------------
    // 子类项目2
    //-------------------------------------------------------
    public RelativeLayout item2;
    public CircleImageView deviceImage2;
    public TextView deviceName2;
    public TextView deviceMac2;

    public DeviceViewHolder(Context context, View itemView, int adapterType) {
        super(context, itemView, adapterType);
        groupTitle = (TextView) itemView.findViewById(R.id.groupTitle);

        item = (RelativeLayout) itemView.findViewById(R.id.item);
        deviceImage = (CircleImageView) itemView.findViewById(R.id.deviceImage);
        deviceName = (TextView) itemView.findViewById(R.id.deviceName);
        deviceMac = (TextView) itemView.findViewById(R.id.deviceMac);

        // Second device slot in the same child row; these fields stay null when the layout has no
        // item2 views.
        item2 = (RelativeLayout) itemView.findViewById(R.id.item2);
        deviceImage2 = (CircleImageView) itemView.findViewById(R.id.deviceImage2);
        deviceName2 = (TextView) itemView.findViewById(R.id.deviceName2);
        deviceMac2 = (TextView) itemView.findViewById(R.id.deviceMac2);
    }

    /**
     * 分组的ID
     */
    @Override
    public int getGroupViewResId() {
        return R.id.group;
    }

    /**
     * 子列表
     */
    @Override
    public int getChildViewResId() {
        return R.id.child;
    }
}
