/*
 * Stands in for com.itheima.wheelpicker.WheelPicker (the WheelPicker library), which no registry
 * serves: the members the app calls. Its resources are in stubs/app/res (values/wheelpicker.xml)
 * and its ids in the committed com/itheima/wheelpicker/R.java.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of text items. The item on the centre line is the current one; when a scroll,
 * fling or tap by the user comes to rest on another item, that item becomes the selected one and
 * the OnItemSelectedListener is told. setSelectedItemPosition moves the wheel without telling it.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;

    private List mData;
    private OnItemSelectedListener mOnItemSelectedListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private int mVisibleItemCount;
    private int mItemTextColor;
    private int mSelectedItemTextColor;
    private int mItemSpace;
    private int mItemAlign;
    private boolean mHasIndicator;
    private int mIndicatorColor;
    private int mIndicatorSize;
    private boolean mHasCurtain;
    private int mCurtainColor;
    private boolean mHasAtmospheric;

    private int mItemHeight;
    private int mSelectedItemPosition;
    /** Distance the wheel is turned: at rest, position * mItemHeight. */
    private int mScrollY;
    private float mDownY;
    private float mLastY;
    private boolean mIsDragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only these attributes are read. The library's wheel_cyclic and wheel_curved options are
        // ignored here, so a layout that sets them still gets a flat wheel that stops at both
        // ends.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        int dataId = a.getResourceId(R.styleable.WheelPicker_wheel_data, R.array.WheelArrayDefault);
        mData = Arrays.asList(getResources().getStringArray(dataId));
        mPaint.setTextSize(a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_item_text_size,
                getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize)));
        mVisibleItemCount = a.getInt(R.styleable.WheelPicker_wheel_visible_item_count, 7);
        mSelectedItemPosition = a.getInt(R.styleable.WheelPicker_wheel_selected_item_position, 0);
        mItemTextColor = a.getColor(R.styleable.WheelPicker_wheel_item_text_color, 0xFF888888);
        mSelectedItemTextColor = a.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, 0xFF000000);
        mItemSpace = a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_item_space,
                getResources().getDimensionPixelSize(R.dimen.WheelItemSpace));
        mItemAlign = a.getInt(R.styleable.WheelPicker_wheel_item_align, ALIGN_CENTER);
        mHasIndicator = a.getBoolean(R.styleable.WheelPicker_wheel_indicator, false);
        mIndicatorColor = a.getColor(R.styleable.WheelPicker_wheel_indicator_color, 0xFFEE3333);
        mIndicatorSize = a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_indicator_size,
                getResources().getDimensionPixelSize(R.dimen.WheelIndicatorSize));
        mHasCurtain = a.getBoolean(R.styleable.WheelPicker_wheel_curtain, false);
        mCurtainColor = a.getColor(R.styleable.WheelPicker_wheel_curtain_color, 0x88FFFFFF);
        mHasAtmospheric = a.getBoolean(R.styleable.WheelPicker_wheel_atmospheric, false);
        a.recycle();

        // An odd count keeps one item on the centre line.
        if (mVisibleItemCount % 2 == 0) {
            mVisibleItemCount++;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mItemHeight = (int) Math.ceil(fm.bottom - fm.top) + mItemSpace;
        mSelectedItemPosition = clamp(mSelectedItemPosition);
        mScrollY = mSelectedItemPosition * mItemHeight;

        mScroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = conf.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        mData = data;
        mScroller.forceFinished(true);
        mSelectedItemPosition = clamp(mSelectedItemPosition);
        mScrollY = mSelectedItemPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        mScroller.forceFinished(true);
        mSelectedItemPosition = clamp(position);
        mScrollY = mSelectedItemPosition * mItemHeight;
        invalidate();
    }

    /**
     * The item on the centre line now, also while the wheel is still turning.
     */
    public int getCurrentItemPosition() {
        return clamp(Math.round(mScrollY / (float) mItemHeight));
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, mData.size() - 1));
    }

    private int maxScroll() {
        return Math.max(0, mData.size() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : mData) {
            textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * mVisibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);

        if (mHasCurtain) {
            mPaint.setColor(mCurtainColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, centerY - mItemHeight / 2f, right, centerY + mItemHeight / 2f, mPaint);
        }

        float x;
        if (mItemAlign == ALIGN_LEFT) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            x = left;
        } else if (mItemAlign == ALIGN_RIGHT) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            x = right;
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            x = (left + right) / 2f;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int current = getCurrentItemPosition();
        int half = mVisibleItemCount / 2 + 1;
        float reach = half * mItemHeight;
        for (int i = Math.max(0, current - half); i <= Math.min(mData.size() - 1, current + half); i++) {
            float itemCenterY = centerY + i * mItemHeight - mScrollY;
            mPaint.setColor(i == current ? mSelectedItemTextColor : mItemTextColor);
            if (mHasAtmospheric) {
                // Items fade out towards the edges.
                float fade = 1 - Math.min(1, Math.abs(itemCenterY - centerY) / reach);
                mPaint.setAlpha((int) (Math.max(0.2f, fade) * 255));
            }
            canvas.drawText(String.valueOf(mData.get(i)), x, itemCenterY - (fm.ascent + fm.descent) / 2, mPaint);
        }

        if (mHasIndicator) {
            mPaint.setColor(mIndicatorColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, centerY - mItemHeight / 2f, right, centerY - mItemHeight / 2f + mIndicatorSize, mPaint);
            canvas.drawRect(left, centerY + mItemHeight / 2f - mIndicatorSize, right, centerY + mItemHeight / 2f, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The wheel keeps the vertical drag for itself, also inside a scrolling parent.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mIsDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    mScrollY = Math.max(0, Math.min(maxScroll(), mScrollY - (int) (event.getY() - mLastY)));
                    mLastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (mIsDragging) {
                    mTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                        target = clamp(Math.round(mScroller.getFinalY() / (float) mItemHeight));
                    } else {
                        target = getCurrentItemPosition();
                    }
                } else {
                    // A tap turns the tapped item to the centre line.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    target = clamp(getCurrentItemPosition() + Math.round((event.getY() - centerY) / mItemHeight));
                }
                if (mScroller.isFinished()) {
                    mScroller.startScroll(0, mScrollY, 0, target * mItemHeight - mScrollY);
                } else {
                    mScroller.setFinalY(target * mItemHeight);
                }
                releaseTracker();
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mScroller.startScroll(0, mScrollY, 0, getCurrentItemPosition() * mItemHeight - mScrollY);
                releaseTracker();
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                onScrollFinished();
            }
            postInvalidate();
        }
    }

    private void onScrollFinished() {
        int position = getCurrentItemPosition();
        mScrollY = position * mItemHeight;
        if (position != mSelectedItemPosition) {
            mSelectedItemPosition = position;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }

    private void releaseTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }
}
