/*
 * Adapts pull-to-refresh to a drag-sortable list. The list counts as ready to pull when it is
 * empty or scrolled fully to its top. Two setAdapter overloads are offered: one passes a
 * ListAdapter straight through, and the other wraps a RecyclerView.Adapter in a BaseAdapter. The
 * remaining methods forward drag settings to the list.
 */
package com.rallador.rec.sdk.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.rallador.rec.sdk.widget.drag.DragSortListView;

/**
 * Pull-to-refresh around a DragSortListView.
 */
public class PullToRefreshDragListView extends PullToRefreshBase<DragSortListView> {

    public PullToRefreshDragListView(Context context) {
        super(context);
    }

    public PullToRefreshDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DragSortListView createRefreshableView(Context context, AttributeSet attrs) {
        return new DragSortListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // An empty list can always be pulled.
        if (mRefreshableView.getCount() == 0) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // The first row must be at position 0 and must not have scrolled up into the top padding.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= mRefreshableView.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    /**
     * Shows a RecyclerView adapter's rows: a row's view holder is kept in its view's tag and bound
     * again on reuse, and the adapter's change notices redraw the list.
     */
    public void setAdapter(final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // getItem returns null and item ids are the positions themselves, so only the count and
        // the views come from the RecyclerView adapter.
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView.ViewHolder holder;
                // A new row is created with the view type of its position and stores its holder in
                // the view's tag. A recycled view hands back the holder that was stored there.
                if (convertView == null) {
                    holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
                    holder.itemView.setTag(holder);
                } else {
                    holder = (RecyclerView.ViewHolder) convertView.getTag();
                }
                // Each row is bound on every getView call, whether its view is new or recycled.
                adapter.bindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        // Each of the change notices overridden here makes the list redraw in full.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rows.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                rows.notifyDataSetChanged();
            }
        });
        mRefreshableView.setAdapter(rows);
    }

    public void setDragEnabled(boolean enabled) {
        mRefreshableView.setDragEnabled(enabled);
    }

    public void setDropListener(DragSortListView.DropListener listener) {
        mRefreshableView.setDropListener(listener);
    }
}
