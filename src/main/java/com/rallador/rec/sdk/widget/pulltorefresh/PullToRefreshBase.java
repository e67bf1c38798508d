/*
 * A vertical layout keeps a header of zero height above the refreshable view, and a small state
 * machine drives the header's text, spinner and height. onInterceptTouchEvent watches the child's
 * gesture and takes it over once a downward drag starts at the top. After that, onTouchEvent turns
 * finger travel into header height through setHeaderHeight. On release, either setRefreshing runs
 * or the layout goes back to the reset state. mState, mIsBeingDragged and the initial touch point
 * are shared by both touch methods, and a refresh blocks all pulling until onRefreshComplete is
 * called.
 */
package com.rallador.rec.sdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrollable view T under a header. Pulling T down while it is at its top opens the
 * header; releasing it once the header is fully open starts a refresh and calls the
 * OnRefreshListener, and onRefreshComplete closes the header again. Child views given in a layout
 * go into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Pulling down from the top refreshes. */
        PULL_FROM_START,
        /** Pulling does nothing. */
        DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Only STATE_REFRESHING makes both touch methods ignore events, and only STATE_RESET collapses
     * the header back to zero height.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** Finger travel per pixel of header. */
    private static final float FRICTION = 2f;

    /**
     * This stays null until the constructor calls createRefreshableView, and it is protected so
     * that subclass isReadyForPull checks can read it.
     */
    protected T mRefreshableView;

    private LinearLayout mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * The header height is 56dp converted to pixels. It is both the height of the open header and
     * the pull needed to reach release-to-refresh; at density 2 that is 112 px, or 224 px of
     * finger travel.
     */
    private int mHeaderHeight;
    private int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    private OnRefreshListener<T> mOnRefreshListener;

    /**
     * The start of the gesture. mInitialY is moved again when a drag begins.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * Set by onInterceptTouchEvent or by ACTION_DOWN in onTouchEvent, and read by onTouchEvent to
     * decide whether moves resize the header.
     */
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(mHeaderHeight / 4, 0, 0, 0);
        mHeader.addView(mHeaderText);
        // Calling super.addView bypasses the overridden addView, which would otherwise forward the
        // header into the refreshable view. A height of 0 keeps the header hidden, and index -1
        // appends it.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the refreshable view fill all the space the header
        // leaves.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Creates the view that is pulled.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its top, so a pull down means refresh.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Children declared in a layout belong to the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // This is false while mRefreshableView is still null, so any views added during
        // construction stay in this layout.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            // When the refreshable view is not a ViewGroup, children are stacked below it in this
            // vertical layout.
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        // A running refresh keeps its header until onRefreshComplete, even after pulling is
        // disabled.
        if (mode == Mode.DISABLED && mState != STATE_REFRESHING) {
            setState(STATE_RESET);
        }
    }

    /**
     * Shows the refreshing header and calls the listener, as a pull would.
     */
    public void setRefreshing() {
        // This guard keeps a second call from notifying the listener again while a refresh is
        // running.
        if (mState != STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            }
        }
    }

    /**
     * Closes the header once the refresh has finished.
     */
    public void onRefreshComplete() {
        setState(STATE_RESET);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch to the children while pulling is off or a refresh is
        // running.
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // A drag starts only on downward travel past the touch slop that outweighs
                // sideways travel, and only while the child shows its top. For example, with a
                // slop of 16, dy 20 and dx 5 start a drag, while dy 20 and dx 30 do not.
                if (!mIsBeingDragged && dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialX)
                        && isReadyForPull()) {
                    mIsBeingDragged = true;
                    // Re-anchoring here makes the header grow from zero instead of jumping by the
                    // slop distance.
                    mInitialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true steals the rest of the gesture from the child, so later events go to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                // DOWN reaches this method only when no child took it. The stream is claimed only
                // if a pull could start.
                mIsBeingDragged = isReadyForPull();
                return mIsBeingDragged;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Negative travel is clamped to 0 and the rest is divided by FRICTION. For
                    // example, 300 px down gives a 150 px header, which passes a 112 px threshold.
                    int pull = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
                    setHeaderHeight(pull);
                    setState(pull >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Releasing before the threshold collapses the header without refreshing.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setRefreshing();
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The pulling states leave the height to onTouchEvent. Only reset and refreshing set the
     * height here.
     */
    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_RESET:
                mHeaderProgress.setVisibility(GONE);
                setHeaderHeight(0);
                break;
            case STATE_PULLING:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("Pull to refresh");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("Release to refresh");
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(VISIBLE);
                mHeaderText.setText("Refreshing...");
                setHeaderHeight(mHeaderHeight);
                break;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Skipping equal heights avoids a new layout pass on every move event that does not change
        // the pull.
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }
}
