/*
 * Shows Wi-Fi scan results as a single-choice list, where each row holds the SSID, a right-hand
 * icon picked from signal level and encryption, and a choice image. Tapping either the label or
 * the choice image stores that row's position in checkedPosition and rebinds every row, so only
 * the row at that position shows the selected icon. Callers read the pick through
 * getCheckedPosition together with getAdapterList. changeList swaps the data but leaves
 * checkedPosition unchanged.
 */
package com.rallador.rec.adapter;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.rec.R;

import java.util.List;

public class SSIDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as given; a null list is allowed and yields zero rows.
     */
    private List<ScanResult> scanList;
    private WifiManager wifiManager;
    /**
     * Index of the chosen row, or -1 until a row is tapped; because it is a plain index it keeps
     * its value when changeList brings new data.
     */
    private int checkedPosition = -1;

    public SSIDAdapter(WifiManager wifiManager, List<ScanResult> scanList) {
        this.wifiManager = wifiManager;
        this.scanList = scanList;
    }

    /**
     * The new list is used as passed in, and every row is redrawn.
     */
    public void changeList(List<ScanResult> scanList) {
        this.scanList = scanList;
        notifyDataSetChanged();
    }

    public List<ScanResult> getAdapterList() {
        return scanList;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they mean nothing once the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as zero rows.
        return (this.scanList != null && this.scanList.size() > 0) ? this.scanList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_ssid_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            final ScanResult scanResult = scanList.get(position);
            String ssid;
            String capabilities;
            int typeCode;
            int drawableRightRes = 0;

            ssid = scanResult.SSID;
            capabilities = scanResult.capabilities;

            // Encryption type from the capabilities text: 3 if WPA appears, 2 for WEP, else 1.
            // Only all-upper and all-lower spellings are checked. Since WPA is tested first, text
            // naming both gets 3.
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                typeCode = 3;
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                typeCode = 2;
            } else {
                typeCode = 1;
            }

            // 0-1、0-2、0-3
            // 1-1、1-2、1-3
            // 2-1、2-2、2-3
            switch (WifiManager.calculateSignalLevel(scanResult.level, 3)) {
                // calculateSignalLevel with 3 levels returns 0, 1 or 2, so these cases cover every
                // result. Each case picks the one-, two- or three-bar icon, using the password
                // variant for types 2 and 3; for example, level 1 with WPA gives
                // icon_signal_two_password.
                case 0:
                    if (typeCode == 3 || typeCode == 2){
                        drawableRightRes = R.drawable.icon_signal_one_password;
                    }
                    if (typeCode == 1){
                        drawableRightRes = R.drawable.icon_signal_one;
                    }
                    break;
                case 1:
                    if (typeCode == 3 || typeCode == 2){
                        drawableRightRes = R.drawable.icon_signal_two_password;
                    }
                    if (typeCode == 1){
                        drawableRightRes = R.drawable.icon_signal_two;
                    }
                    break;
                case 2:
                    if (typeCode == 3 || typeCode == 2){
                        drawableRightRes = R.drawable.icon_signal_three_password;
                    }
                    if (typeCode == 1){
                        drawableRightRes = R.drawable.icon_signal_three;
                    }
                    break;
            }

            // Only the right-hand drawable is set; a 0 resource leaves a side empty.
            recyclerViewHolder.ssidLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRightRes, 0);

            recyclerViewHolder.ssidLabel.setText(scanResult.SSID);
            recyclerViewHolder.choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound. Redrawing everything
                    // lets the previously chosen row drop its selected icon.
                    checkedPosition = position;
                    notifyDataSetChanged();
                }
            });

            recyclerViewHolder.ssidLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                }
            });

            // Each bind rechecks the selection, so recycled views never keep a stale tick.
            if (checkedPosition == position) {
                recyclerViewHolder.choice.setImageResource(R.drawable.icon_selected);
            } else {
                recyclerViewHolder.choice.setImageResource(R.drawable.icon_unselected);
                recyclerViewHolder.choice.setImageResource(0);
            }
        }
    }

    public int getCheckedPosition() {
        // Returns -1 when nothing has been chosen.
        return checkedPosition;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidLabel;
        private ImageView choice;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            ssidLabel = (TextView) itemView.findViewById(R.id.ssidLabel);
            choice = (ImageView) itemView.findViewById(R.id.choice);
        }
    }
}
