/*
 * Draws a vertical bar with two levels, both growing from the bottom of the padded area. The
 * setters clamp each value to 0..MAX and call invalidate, so the new values show on the next
 * onDraw. onDraw then paints three layers in order: the full background, the secondary level and
 * the primary level. Without size limits from the parent the view asks for 80 × 240 dp.
 */
package com.rallador.rec.custom.verticalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

/**
 * A bar that fills from the bottom, 0 to 100. The secondary progress is drawn first, the progress
 * over it in gray, so the band between the two stands out.
 */
public class VerticalProgressBar extends View {

    /**
     * Scale of both levels: each one is a share of the padded height out of MAX.
     */
    private static final int MAX = 100;

    private final Paint paint = new Paint();
    private int progress = 0;
    private int secondaryProgress = 0;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Clamping keeps the drawn edge inside the padded area: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = Math.max(0, Math.min(MAX, secondaryProgress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the 80 dp default under UNSPECIFIED, caps it at the offered size under
        // AT_MOST, and takes the offered size under EXACTLY.
        int width = resolveSize(Density.dp2px(getContext(), 80), widthMeasureSpec);
        int height = resolveSize(Density.dp2px(getContext(), 240), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;

        paint.setColor(getResources().getColor(R.color.color_bg));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(getResources().getColor(R.color.color_seekbar_yellow));
        // Worked example: with a padded height of 240 px and secondaryProgress 25, the top edge is
        // bottom - 240 * 25 / 100 = bottom - 60. height is a float, so the division keeps its
        // fraction.
        canvas.drawRect(left, bottom - height * secondaryProgress / MAX, right, bottom, paint);
        paint.setColor(getResources().getColor(R.color.color_gray));
        // Painted last, so it covers the yellow layer up to progress. If progress is at or above
        // secondaryProgress, no yellow shows at all.
        canvas.drawRect(left, bottom - height * progress / MAX, right, bottom, paint);
    }
}
