/*
 * A View that draws a rounded track and a round knob from one boolean. setOpened repaints through
 * invalidate. performClick flips the state before super runs the click listener. Measuring
 * defaults to 48 by 28 dp, and the drawing uses whatever size and padding it ends up with.
 */
package com.rallador.rec.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

/**
 * An on/off switch. A tap flips it first and then runs the click listener, so the listener
 * reads the new state from isOpened().
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened = false;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // View only turns a tap into performClick when clickable, so without this taps would not
        // toggle.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        // No listener is called here, so changes made in code are silent; only taps reach the
        // click listener.
        this.opened = opened;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        // super.performClick runs the OnClickListener, if any, and returns true when one was set.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an EXACTLY spec as given and caps the 48 dp default by an AT_MOST
        // spec.
        int width = resolveSize(Density.dp2px(getContext(), 48), widthMeasureSpec);
        int height = resolveSize(Density.dp2px(getContext(), 28), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the inner height, so both ends of the track are semicircles; for example, 28 px
        // tall with no padding gives radius 14.
        float radius = (bottom - top) / 2;

        paint.setColor(getResources().getColor(opened ? R.color.color_green : R.color.color_gray));
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob sits at the right end when opened, at the left end when closed.
        float knobX = opened ? right - radius : left + radius;
        paint.setColor(getResources().getColor(R.color.color_white));
        // The knob is centred vertically and is 2 dp smaller than the track's radius, which leaves
        // a ring of track around it. For example, at 56 px tall and no padding, if 2 dp is 4 px,
        // the knob radius is 24 with its centre at x 28 when closed.
        canvas.drawCircle(knobX, top + radius, radius - Density.dp2px(getContext(), 2), paint);
    }
}
