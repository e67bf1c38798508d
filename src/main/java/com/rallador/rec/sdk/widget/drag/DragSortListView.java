/*
 * Adds drag-to-reorder to a ListView. Touches are tracked in both onInterceptTouchEvent and
 * onTouchEvent, so a drag can start whether the press lands on a child that consumes touches or on
 * the list itself. Once the finger passes the touch slop, startDrag lifts the row, moveDrag shifts
 * it with translationY and records the row under the finger, and on release the positions, less
 * the header rows, go to the listener. The list's data is not changed here; the listener must
 * reorder the adapter.
 */
package com.rallador.rec.sdk.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place while dragging is enabled. The row follows
 * the finger; on release the DropListener gets the row's old and new position.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * When false, every event goes straight to ListView and the list behaves as a plain list.
     */
    private boolean mDragEnabled;
    private DropListener mDropListener;
    private int mTouchSlop;

    private int mDownY;
    /**
     * Top of the dragged row when the drag began; moveDrag measures the finger's travel from here.
     */
    private int mDragTop;
    /**
     * List positions that include header rows; INVALID_POSITION until a press lands on a row.
     */
    private int mFromPosition = INVALID_POSITION;
    private int mToPosition = INVALID_POSITION;
    private View mDragView;
    private boolean mDragging;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            stopDrag();
        }
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mDragEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) ev.getY();
                mFromPosition = pointToPosition((int) ev.getX(), mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A row starts moving once the finger has travelled; a plain tap stays a click.
                if (!mDragging && mFromPosition != INVALID_POSITION
                        && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                    // Returning true takes the gesture from the child, which gets ACTION_CANCEL,
                    // and sends the rest of it to onTouchEvent.
                    return true;
                }
                break;
        }
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) ev.getY();
                mFromPosition = pointToPosition((int) ev.getX(), mDownY);
                // super still sees the press, so taps and long presses work; returning true keeps
                // the rest of the gesture coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mFromPosition != INVALID_POSITION
                        && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    moveDrag((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Positions become adapter indices without headers; a drop back on the
                    // starting row calls nothing.
                    int from = mFromPosition - getHeaderViewsCount();
                    int to = mToPosition - getHeaderViewsCount();
                    stopDrag();
                    if (mDropListener != null && from >= 0 && to >= 0 && from != to) {
                        mDropListener.drop(from, to);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled gesture puts the row back without calling the listener.
                    stopDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag() {
        // Only a visible row has a child view; if the pressed row is off screen, no drag starts
        // and mDragging stays false.
        mDragView = getChildAt(mFromPosition - getFirstVisiblePosition());
        if (mDragView == null) {
            return;
        }
        mDragging = true;
        mDragTop = mDragView.getTop();
        mToPosition = mFromPosition;
        mDragView.setAlpha(0.7f);
        // Clears the pressed highlight that ListView's own handling of the press set.
        setPressed(false);
    }

    private void moveDrag(int x, int y) {
        // Scrolling recycles row views, so the view showing mFromPosition is looked up again; a
        // view that no longer shows it is reset, and when the row is off screen there is nothing
        // to move.
        View current = getChildAt(mFromPosition - getFirstVisiblePosition());
        if (current != mDragView) {
            if (mDragView != null) {
                mDragView.setAlpha(1f);
                mDragView.setTranslationY(0);
            }
            mDragView = current;
            if (mDragView != null) {
                mDragView.setAlpha(0.7f);
            }
        }
        if (mDragView != null) {
            // Keeps the row at its start top plus the finger's travel, however the list scrolled:
            // with mDragTop 100, down at 120 and the finger at 180, a row now laid out at top 40
            // is shifted by 120 and shows at 160, 60 below where it began.
            mDragView.setTranslationY(mDragTop + y - mDownY - mDragView.getTop());
        }
        int position = pointToPosition(x, y);
        // Header rows, footer rows and gaps between rows never become the target; the last valid
        // row stays the target.
        if (position != INVALID_POSITION && position < getCount() - getFooterViewsCount()
                && position >= getHeaderViewsCount()) {
            mToPosition = position;
        }
        // Near the top or bottom edge the list scrolls so rows out of sight can be reached.
        int edge = getHeight() / 6;
        // Example: a 600px-tall list has 100px edges and scrolls 25px on each move event inside
        // them.
        if (y < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }
    }

    private void stopDrag() {
        // Restores the row view, which the adapter may reuse for other rows.
        if (mDragView != null) {
            mDragView.setAlpha(1f);
            mDragView.setTranslationY(0);
            mDragView = null;
        }
        mDragging = false;
    }
}
