/*
 * Lists devices found by a search, keyed by MAC address strings. Each row looks up its Device in
 * the DeviceCache singleton when bound. It shows the device's name, MAC and an icon from
 * BitmapUtil, and a tap opens the device's edit page through PageManager. changeList swaps in a
 * new MAC list and rebinds every row.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.entity.Device;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.ui.SearchDeviceActivity;
import com.rallador.rec.utils.BitmapUtil;

import java.util.List;

public class FoundDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be a SearchDeviceActivity, since the row click casts it to that type.
     */
    private Context context;
    private List<String> macList;

    public FoundDeviceAdapter(Context mContext,List<String> macList){
        this.context = mContext;
        this.macList = macList;
    }

    /**
     * Replaces the list reference outright and redraws all rows; no per-item changes are computed.
     */
    public void changeList(List<String> macList){
        this.macList = macList;
        notifyDataSetChanged();
    }

    /**
     * The id is the position, so ids track row slots rather than MAC addresses.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return macList != null && macList.size() > 0 ? macList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_device_find_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RecyclerViewHolder)) {
            return;
        }
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // The device is read from the cache at bind time, so a rebind shows its latest name and
        // image. A MAC with no cached device leaves the row's views as they were.
        final Device device = DeviceCache.getInstance().getDevice(macList.get(position));
        if(device != null){
            recyclerViewHolder.deviceName.setText(device.getDeviceName());
            recyclerViewHolder.deviceMac.setText(device.getMacAddr());
            recyclerViewHolder.deviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context,device.getImageName(),device.getDeviceType()));
            recyclerViewHolder.deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到设备的编辑页面
                    PageManager.startEditSocketAct((SearchDeviceActivity) context,device,0);
                }
            });
        }
    }

    /**
     * Holds the four views of a row, found once per inflated view.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout deviceLayout;
        private CircleImageView deviceImage;
        private TextView deviceName;
        private TextView deviceMac;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            deviceLayout = (RelativeLayout) itemView.findViewById(R.id.deviceLayout);
            deviceImage = (CircleImageView) itemView.findViewById(R.id.deviceImage);
            deviceName = (TextView) itemView.findViewById(R.id.deviceName);
            deviceMac = (TextView) itemView.findViewById(R.id.deviceMac);
        }
    }
}
