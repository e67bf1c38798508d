/*
 * Shows feedback entries, each with its text, an optional reply block and formatted times.
 * FeedbackActivity passes its list in at construction and again through changeFeedbackList after
 * each load or delete, and the adapter keeps that same list object. A long press on a row calls
 * back into the hosting FeedbackActivity with the item at that position. One Calendar and one
 * formatter are shared by all rows, so binding relies on getView running on the single UI thread.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.FeedbackInfo;
import com.rallador.rec.ui.FeedbackActivity;
import com.rallador.rec.utils.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 反馈信息适配器
 */
public class FeedbackListAdapter extends BaseAdapter {

    /**
     * Must hold an ArrayList: the constructor and changeFeedbackList cast to it, and any other
     * List type throws ClassCastException.
     */
    private ArrayList<FeedbackInfo> list;
    private Context mContext;
    /**
     * Reused for every row's conversion instead of allocating a date per bind.
     */
    private Calendar mCalendar;
    private DateFormat formatter;

    public FeedbackListAdapter(Context ctx, List<FeedbackInfo> list) {
        mContext = ctx;
        this.list = (ArrayList<FeedbackInfo>) list;
        mCalendar = Calendar.getInstance();
        // HH is a 24-hour hour (00 to 23). It uses the default
        // locale.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public void changeFeedbackList(List<FeedbackInfo> list) {
        this.list = (ArrayList<FeedbackInfo>) list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedbackInfo feedBack = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout params declared on the row's root in
            // XML.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_feedback_listitem, null);

            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_layout);
            holder.reply = (LinearLayout) convertView.findViewById(R.id.reply);
            holder.feedbackContent = (TextView) convertView
                    .findViewById(R.id.feedback_content);
            holder.feedbackTime = (TextView) convertView
                    .findViewById(R.id.feedback_time);
            holder.replyContent = (TextView) convertView
                    .findViewById(R.id.reply_content);
            holder.replyTime = (TextView) convertView
                    .findViewById(R.id.reply_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.feedbackContent.setText(feedBack.getContent());

        // The reply block is shown only when the reply text is non-empty, and hidden otherwise so
        // a recycled row drops an earlier reply.
        if (!StringUtil.isEmpty(feedBack.getReply())) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.replyContent.setText(feedBack.getReply());
        } else {
            holder.reply.setVisibility(View.GONE);
        }

        // times are in seconds
        if (feedBack.getFeedbackTime() != 0L) {
            // Seconds are scaled to milliseconds, e.g. 1500000000 becomes 1500000000000; a time of
            // 0 means none and shows an empty string.
            mCalendar.setTimeInMillis(feedBack.getFeedbackTime() * 1000L);
            holder.feedbackTime
                    .setText(formatter.format(mCalendar.getTime()));
        } else {
            holder.feedbackTime.setText("");
        }
        // The reply time is shown or hidden by its own value, independent of whether reply text
        // exists.
        if (feedBack.getReplyTime() != 0L) {
            mCalendar.setTimeInMillis(feedBack.getReplyTime() * 1000L);
            holder.replyTime.setVisibility(View.VISIBLE);
            holder.replyTime
                    .setText(formatter.format(mCalendar.getTime()));
        } else {
            holder.replyTime.setVisibility(View.GONE);
        }
        // The listener reads list.get(position) at click time, not at bind time, so it reports
        // whatever entry sits at that position when pressed; mContext must be a FeedbackActivity
        // or the cast throws.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                ((FeedbackActivity)mContext).onItemLongClickAction(list.get(position));
                return true;
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        LinearLayout reply;
        TextView feedbackContent;
        TextView feedbackTime;
        TextView replyContent;
        TextView replyTime;
    }
}
