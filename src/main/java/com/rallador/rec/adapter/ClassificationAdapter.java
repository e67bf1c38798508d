/*
 * Supplies list rows for device classifications from a list that callers replace wholesale through
 * notifyList. getView inflates or reuses a row, picks an icon and label from the item's numeric
 * type, and shows the child count with a read or unread background. Tapping a row's icon hands
 * that item back to the hosting SearchClassificationActivity through clickClassificationEvent.
 * Rows are recycled through a ViewHolder kept as the view's tag, so each bind has to reset every
 * field it changes or the row keeps the previous item's values.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Classification;
import com.rallador.rec.ui.SearchClassificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备分类适配器
 */
public class ClassificationAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before the first notifyList; notifyList may later store
     * null, which getCount also treats as empty.
     */
    private List<Classification> list = new ArrayList<Classification>();
    private Context mCtx;

    public ClassificationAdapter(Context context) {
        this.mCtx = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up on
     * the next redraw.
     */
    public void notifyList(List<Classification> newList) {
        list = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so the list view asks for no rows.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list gives null; an index outside the list throws from list.get.
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params to the
            // row without adding it to the parent, which the adapter view does itself.
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_main_listitem, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.classification_icon);
            holder.title = (TextView) convertView.findViewById(R.id.classification_title);
            holder.childNum = (TextView) convertView.findViewById(R.id.classification_childnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No null check on the list is needed here, because getView is only called for positions
        // below getCount, which is 0 for a null list.
        final Classification classification = list.get(i);
        if (classification != null) {
            // Types 1 to 7 show the child count and type 8 hides it; types 1 and 7 share the
            // socket icon and differ only in label. A type outside 1 to 8 sets none of the three,
            // so the row keeps whatever a recycled view last showed.
            if (classification.getType() == 1) {
                holder.icon.setImageResource(R.drawable.btn_socket_normal);
                holder.title.setText(mCtx.getString(R.string.label_socket));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 3) {
                holder.icon.setImageResource(R.drawable.btn_america_normal);
                holder.title.setText(mCtx.getString(R.string.label_america));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 2) {
                holder.icon.setImageResource(R.drawable.btn_module_normal);
                holder.title.setText(mCtx.getString(R.string.label_switch));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 4) {
                holder.icon.setImageResource(R.drawable.btn_restarter);
                holder.title.setText(mCtx.getString(R.string.label_router));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 5) {
                holder.icon.setImageResource(R.drawable.btn_dimmer_normal);
                holder.title.setText(mCtx.getString(R.string.label_dimmer));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 6) {
                holder.icon.setImageResource(R.drawable.btn_bulb_normal);
                holder.title.setText(mCtx.getString(R.string.label_bulb));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 7) {
                holder.icon.setImageResource(R.drawable.btn_socket_normal);
                holder.title.setText(mCtx.getString(R.string.label_two_way_socket));
                holder.childNum.setVisibility(View.VISIBLE);
            } else if (classification.getType() == 8) {
                holder.icon.setImageResource(R.drawable.btn_more_normal);
                holder.title.setText(mCtx.getString(R.string.label_more));
                holder.childNum.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so a recycled row reports its current item.
            // mCtx must be a SearchClassificationActivity or the cast throws ClassCastException on
            // click.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((SearchClassificationActivity) mCtx).clickClassificationEvent(classification);
                }
            });

            // The count text is set for every type, including type 8 where it is hidden.
            holder.childNum.setText(String.valueOf(classification.getNum()));
            // The background is chosen on each bind in both branches so a recycled row never keeps
            // the previous item's read state.
            if (classification.isRead()) {
                holder.childNum.setBackgroundResource(R.drawable.icon_read);
            } else {
                holder.childNum.setBackgroundResource(R.drawable.icon_unread);
            }

        }
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView childNum;
    }
}
