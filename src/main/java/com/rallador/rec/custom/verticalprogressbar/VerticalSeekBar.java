/*
 * Turns a vertical drag into a value from 0 to 100. onTouchEvent passes each finger y to
 * trackTouch, which clamps it, stores it, redraws and notifies the listener, but only when the
 * value changed. onDraw paints a gray rounded track, centred horizontally, and then a yellow fill
 * from the bottom up to progress. The track width mInnerProgressWidth (20 dp by default) sets the
 * default measured width, the track's horizontal extent and its corner radius. The value can be
 * read back through getProgress.
 */
package com.rallador.rec.custom.verticalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

/**
 * A seek bar that fills from the bottom, progress 0 to 100. A drag reports onStart, onProgress
 * (fromUser true) for each move and onStop on release; setProgress reports onProgress with
 * fromUser false.
 */
public class VerticalSeekBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;
    /**
     * Track width in pixels. onMeasure, onDraw and the corner radius (a quarter of it) all read
     * this value.
     */
    private int mInnerProgressWidth;
    private SlideChangeListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInnerProgressWidth = Density.dp2px(context, 20);
    }

    /**
     * @param width width of the filled bar in pixels
     */
    public void setmInnerProgressWidth(int width) {
        mInnerProgressWidth = width;
        // The default width in onMeasure depends on this value, so a layout pass is needed;
        // invalidate alone would keep the old measured width.
        requestLayout();
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        // Unlike trackTouch, this reports even when the clamped value equals the old one. It
        // passes fromUser false, so a listener can tell it apart from a drag.
        if (listener != null) {
            listener.onProgress(this, this.progress, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mInnerProgressWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Density.dp2px(getContext(), 240), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the padded content area. If the view is measured wider than the track plus
        // padding, the track stays centred.
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float left = centerX - mInnerProgressWidth / 2f;
        float right = centerX + mInnerProgressWidth / 2f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Worked example: a 20 dp track at density 2 is 40 px wide, which gives a corner radius of
        // 10 px.
        float radius = mInnerProgressWidth / 4f;

        paint.setColor(getResources().getColor(R.color.color_gray));
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(getResources().getColor(R.color.color_seekbar_yellow));
        // The fill uses the same share-of-height formula as the track: progress 50 on a 400 px
        // track puts the top edge 200 px above bottom.
        rect.set(left, bottom - (bottom - top) * progress / MAX, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the gesture to other handlers, so a disabled bar neither
            // moves nor fires any callback.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger keeps the bar: a surrounding pager or scroll view must not take it.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStart(this, progress);
                }
                // On the first touch the bar jumps to where the finger landed, so a tap alone
                // changes the value. onStart therefore sees the value from before the jump.
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is tracked before onStop, so onStop reports the final value.
                trackTouch(event.getY());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStop(this, progress);
                }
                break;
            default:
                break;
        }
        // Claiming every event keeps the MOVE and UP events of the same gesture coming to this
        // view.
        return true;
    }

    private void trackTouch(float y) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Worked example: with top 0 and bottom 480, y = 120 gives round(360 * 100 / 480) = 75. A
        // finger above top gives more than 100 and one below bottom gives a negative value; the
        // next line clamps both.
        int value = Math.round((bottom - y) * MAX / (bottom - top));
        value = Math.max(0, Math.min(MAX, value));
        // Moves that stay within the same whole step cause no redraw and no onProgress.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgress(this, progress, true);
            }
        }
    }

    /**
     * onStart and onStop come only from touch, while onProgress comes from both touch and
     * setProgress.
     */
    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress, boolean fromUser);

        void onStop(VerticalSeekBar slideView, int progress);
    }
}
