/*
 * Draws a gray track, a yellow span between the two values and a green circle for each thumb, and
 * turns touch positions into whole values from 0 to 100. onTouchEvent picks a thumb on ACTION_DOWN
 * and hands every x to trackTouch, which converts it with xToValue, holds it against the other
 * thumb and stores it. setValue changes the values from code without calling the listener. startX
 * and trackWidth keep thumb centres one radius inside the padding, so a thumb at 0 or 100 is drawn
 * whole.
 */
package com.rallador.rec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

/**
 * A horizontal bar with two thumbs that pick a range from 0 to 100, MIN on the left and MAX on
 * the right. The thumbs cannot pass each other. A drag reports each change through
 * onRangeChanged and the release through onStopTrackingTouch, both with the dragged thumb.
 */
public class RangeSeekBar extends View {

    private static final float MAX_VALUE = 100f;

    public enum Thumb {
        MIN, MAX
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = MAX_VALUE;
    private Thumb pressedThumb = null;
    private OnRangeChangedListener listener;
    /**
     * Radius in pixels from 12dp. It also insets both ends of the track and sets the measured
     * height.
     */
    private final float thumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = Density.dp2px(context, 12);
    }

    public void setValue(float min, float max) {
        // Clamps min first and then max into min..100, so max never ends below min: setValue(80,
        // 30) stores 80 and 80.
        minValue = Math.max(0f, Math.min(MAX_VALUE, min));
        maxValue = Math.max(minValue, Math.min(MAX_VALUE, max));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius;
    }

    /**
     * Distance in pixels between the thumb centres at value 0 and value 100.
     */
    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float valueToX(float value) {
        return startX() + trackWidth() * value / MAX_VALUE;
    }

    private float xToValue(float x) {
        // Worked case with no padding, a 36px radius and a 672px width: startX is 36 and
        // trackWidth is 600, so x 336 gives (336 - 36) * 100 / 600 = 50. The result is rounded to
        // a whole number and held to 0..100.
        float value = (x - startX()) * MAX_VALUE / trackWidth();
        return Math.max(0f, Math.min(MAX_VALUE, Math.round(value)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Density.dp2px(getContext(), 240), widthMeasureSpec);
        // Defaults are 240dp wide and one thumb diameter plus the vertical padding high;
        // resolveSize lets the parent's spec override them.
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(Density.dp2px(getContext(), 4));

        paint.setColor(getResources().getColor(R.color.color_gray));
        canvas.drawLine(startX(), centerY, startX() + trackWidth(), centerY, paint);
        paint.setColor(getResources().getColor(R.color.color_seekbar_yellow));
        // Drawn after the gray line so the selected span covers it. The thumbs come last and sit
        // on top.
        canvas.drawLine(valueToX(minValue), centerY, valueToX(maxValue), centerY, paint);

        paint.setColor(getResources().getColor(R.color.color_green));
        canvas.drawCircle(valueToX(minValue), centerY, thumbRadius, paint);
        canvas.drawCircle(valueToX(maxValue), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one spot, the side of the touch picks.
                float toMin = Math.abs(x - valueToX(minValue));
                float toMax = Math.abs(x - valueToX(maxValue));
                if (toMin < toMax || (toMin == toMax && x < valueToX(minValue))) {
                    pressedThumb = Thumb.MIN;
                } else {
                    pressedThumb = Thumb.MAX;
                }
                // Stops ancestors from intercepting the rest of this gesture, so the drag is not
                // taken over by a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down event already moves the thumb, so a tap makes the nearer thumb jump to
                // the touch point.
                trackTouch(x);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(x);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, pressedThumb, minValue, maxValue);
                }
                // Cleared so that a later MOVE without a DOWN leaves both values unchanged in
                // trackTouch.
                pressedThumb = null;
                break;
            default:
                break;
        }
        // Consuming every event, DOWN included, is what makes MOVE, UP and CANCEL reach this view.
        return true;
    }

    private void trackTouch(float x) {
        if (pressedThumb == null) {
            return;
        }
        float value = xToValue(x);
        if (Thumb.MIN.equals(pressedThumb)) {
            // Capping MIN at maxValue, and MAX at minValue below, lets the thumbs meet but not
            // cross.
            value = Math.min(value, maxValue);
            // An unchanged value returns before invalidate and the listener call, so
            // onRangeChanged fires only on real changes.
            if (value == minValue) {
                return;
            }
            minValue = value;
        } else {
            value = Math.max(value, minValue);
            if (value == maxValue) {
                return;
            }
            maxValue = value;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, pressedThumb, minValue, maxValue);
        }
    }

    public interface OnRangeChangedListener {
        /**
         * leftValue is always minValue and rightValue is maxValue, whichever thumb moved.
         */
        void onRangeChanged(RangeSeekBar view, Thumb pressedThumb, float leftValue, float rightValue);

        void onStopTrackingTouch(RangeSeekBar view, Thumb pressedThumb, float leftValue, float rightValue);
    }
}
