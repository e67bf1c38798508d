/*
 * Adapter that binds a replaceable list of APInfo rows to layout_search_ssid_list_item views,
 * showing each network name and a tick on the row at checkedPosition. Taps write checkedPosition
 * and pass the row's APInfo back to the owning activity, which is also the inflation context.
 */
package com.rallador.rec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.netlib.result.APInfo;
import com.rallador.rec.ui.AddDeviceActivity;

import java.util.List;

/**
 * The networks a device in AP mode reports (getAPList), for AddDeviceActivity's ListView. A tap
 * marks the row and hands its network to AddDeviceActivity.setApSSID.
 */
public class APListAdapter extends BaseAdapter {

    private AddDeviceActivity activity;
    private List<APInfo> list;
    /**
     * AddDeviceActivity fills its fields from the first network of a new list, so that row starts
     * marked.
     */
    private int checkedPosition = 0;

    public APListAdapter(AddDeviceActivity activity, List<APInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and moves the mark back to row 0. notifyDataSetChanged then
     * makes the ListView ask getCount and getView again, so the new names and tick appear.
     */
    public void changeSSIDList(List<APInfo> list) {
        this.list = list;
        checkedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows and never calls getView with
        // a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated. Passing parent with false takes the layout params from the
        // ListView without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_search_ssid_list_item, parent, false);
        }
        final APInfo ap = list.get(position);
        ((TextView) convertView.findViewById(R.id.ssidLabel)).setText(ap.getApSsid());
        ((ImageView) convertView.findViewById(R.id.choice)).setImageResource(
                position == checkedPosition ? R.drawable.icon_selected : 0);
        // The listener is set again on every bind, because a recycled row would otherwise keep the
        // position and network of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPosition = position;
                activity.setApSSID(ap);
            }
        });
        return convertView;
    }
}
