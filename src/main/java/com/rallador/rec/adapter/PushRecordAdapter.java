/*
 * Adapts a list of push records to a ListView. Each row shows the push time, split into a time
 * part and a date part, and a message chosen by the record's event command. getView reuses row
 * views through a ViewHolder kept in each view's tag. notifyRecordList replaces the list and
 * refreshes the view.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.List;

public class PushRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<PushRecord> recordList;

    public PushRecordAdapter(Context context, List<PushRecord> recordList) {
        this.mContext = context;
        this.recordList = recordList;
    }

    public void notifyRecordList(List<PushRecord> recordList) {
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    public List<PushRecord> getRecordList() {
        return recordList;
    }

    @Override
    public int getCount() {
        // A null or empty list both count as zero rows.
        int size = 0;
        if (recordList != null && recordList.size() > 0) {
            size = recordList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no list; a position out of range still throws.
        if (recordList != null)
            return recordList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly. The list view asks only for positions below getCount, so the
        // list is non-null here.
        PushRecord record = recordList.get(position);
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then cached in the tag. A
        // recycled row reuses the cached holder.
        if (convertView == null) {
            // With a null parent, the layout parameters of the row's root element are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_push_record_list_item, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time_hour = (TextView) convertView.findViewById(R.id.time_hour);
            holder.time_year = (TextView) convertView.findViewById(R.id.time_year);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView != null) {
            notifyItemContent(holder, record, position);
        }
        return convertView;
    }

    private void notifyItemContent(ViewHolder holder, PushRecord data, int position) {
        // Push time is in seconds and is multiplied by 1000 to get milliseconds. The result is
        // split by position: characters 0 to 9 go to the date field and character 11 onward to the
        // time field, so a string shorter than 11 characters throws.
        String time = DateTimeUtil.utc2Local(data.getPushTime() * 1000L);
        holder.time_hour.setText(time.substring(11, time.length()));
        holder.time_year.setText(time.substring(0, 10));

        String text = "";
        // Each known event command maps to one string resource. An unknown command leaves the text
        // empty.
        switch (data.getCmd()) {
            case PushRecord.EVENT_TIMER_OPEN:
                text = mContext.getResources().getString(R.string.tip_push_timer_open);
                break;
            case PushRecord.EVENT_TIMER_CLOSE:
                text = mContext.getResources().getString(R.string.tip_push_timer_close);
                break;
            case PushRecord.EVENT_COUNT_DOWN_OPEN:
                text = mContext.getResources().getString(R.string.tip_push_countdown_open);
                break;
            case PushRecord.EVENT_COUNT_DOWN_CLOSE:
                text = mContext.getResources().getString(R.string.tip_push_countdown_close);
                break;
            case PushRecord.EVENT_ANTI_THIEF_OPEN:
                text = mContext.getResources().getString(R.string.tip_push_anti_theft_open);
                break;
            case PushRecord.EVENT_ANTI_THIEF_CLOSE:
                text = mContext.getResources().getString(R.string.tip_push_anti_theft_close);
                break;
            case PushRecord.EVENT_DEVICE_OPEN:
                text = mContext.getResources().getString(R.string.tip_push_device_open);
                break;
            case PushRecord.EVENT_DEVICE_CLOSE:
                text = mContext.getResources().getString(R.string.tip_push_device_close);
                break;
            case PushRecord.EVENT_DEVICE_ONLINE:
                text = mContext.getResources().getString(R.string.tip_push_device_online);
                break;
            case PushRecord.EVENT_DEVICE_OFFLINE:
                text = mContext.getResources().getString(R.string.tip_push_device_offline);
                break;
            case PushRecord.EVENT_FIRMWARE_UPDATE_SUCCESS:
                text = mContext.getResources().getString(R.string.tip_push_firmware_update_success);
                break;
            case PushRecord.EVENT_FIRMWARE_UPDATE_FAIL:
                text = mContext.getResources().getString(R.string.tip_push_firmware_update_failed);
                break;
            case PushRecord.EVENT_PIR_SENSOR_TRIGGER:
                text = mContext.getResources().getString(R.string.tip_push_pir_light_sensor_trigger);
                break;
            case PushRecord.EVENT_PIR_DUSK_TRIGGER:
                text = mContext.getResources().getString(R.string.tip_push_pir_light_dusk_trigger);
                break;
            case PushRecord.EVENT_ROUTER_RESTART:
                text = mContext.getResources().getString(R.string.tip_push_router_restart);
                break;
            case PushRecord.EVENT_ROUTER_RESTART_SUCCESS:
                text = mContext.getResources().getString(R.string.tip_push_router_restart_success);
                break;
            default:
                break;
        }
        holder.content.setText(text);
    }

    /**
     * Caches the three text views of a row so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView content;
        TextView time_hour;
        TextView time_year;
    }
}
