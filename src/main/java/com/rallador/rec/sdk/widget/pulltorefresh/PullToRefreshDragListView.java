package com.rallador.rec.sdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
        if (mRefreshableView.getCount() == 0) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= mRefreshableView.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setDragEnabled(boolean enabled) {
        mRefreshableView.setDragEnabled(enabled);
    }

    public void setDropListener(DragSortListView.DropListener listener) {
        mRefreshableView.setDropListener(listener);
    }
}
