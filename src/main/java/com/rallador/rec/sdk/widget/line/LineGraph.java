package com.rallador.rec.sdk.widget.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws lines of points. The y axis runs over the range given by setRangeY and is marked in fifths;
 * the x axis spans the smallest to the largest x of all points, and each point's name is written
 * under it in a 30dp band at the bottom. One line can be filled down to the axis (setLineToFill),
 * and one point index can be marked with a dashed vertical line (setSubValue), e.g. where a new
 * day or year starts.
 */
public class LineGraph extends View {

    private static final int LINE_COLOR = 0xFF2E9E5B;
    private static final int FILL_COLOR = 0x402E9E5B;
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int SUB_COLOR = 0xFF9E9E9E;
    private static final int TEXT_COLOR = Color.GRAY;

    private final List<Line> lines = new ArrayList<Line>();
    private float minY = 0;
    private float maxY = 5;
    private int lineToFill = -1;
    private int subValue = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    public LineGraph(Context context) {
        this(context, null);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addLine(Line line) {
        lines.add(line);
        postInvalidate();
    }

    public void removeAllLines() {
        lines.clear();
        postInvalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        postInvalidate();
    }

    /**
     * Fills the area under the line at this index of the added lines.
     */
    public void setLineToFill(int index) {
        lineToFill = index;
        postInvalidate();
    }

    /**
     * Marks the point at this index with a vertical line; -1 marks none.
     */
    public void setSubValue(int index) {
        subValue = index;
        postInvalidate();
    }

    /**
     * A HorizontalScrollView measures its child's width UNSPECIFIED: the width the charts set in
     * the layout params is taken then.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(getSuggestedMinimumWidth(), getLayoutParams() != null ? getLayoutParams().width : 0);
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelBand = 30 * density;
        // Half a slot of 80dp on each side keeps the first and last names inside the view.
        float inset = 40 * density;
        float top = getPaddingTop() + textPaint.getTextSize() / 2;
        float bottom = getHeight() - getPaddingBottom() - labelBand;
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        if (bottom <= top || right <= left) {
            return;
        }

        // Grid lines at the fifths of the range.
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1 * density);
        paint.setColor(GRID_COLOR);
        for (int i = 0; i <= 5; i++) {
            float y = bottom - (bottom - top) * i / 5f;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        }

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
            }
        }
        if (minX > maxX) {
            return;
        }
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;

        for (int l = 0; l < lines.size(); l++) {
            List<LinePoint> points = lines.get(l).getPoints();
            if (points.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                float x = left + (points.get(i).getX() - minX) / spanX * (right - left);
                float y = bottom - (points.get(i).getY() - minY) / spanY * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (l == lineToFill) {
                Path fill = new Path(path);
                fill.lineTo(left + (points.get(points.size() - 1).getX() - minX) / spanX * (right - left), bottom);
                fill.lineTo(left + (points.get(0).getX() - minX) / spanX * (right - left), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(LINE_COLOR);
            canvas.drawPath(path, paint);
        }

        // Names, points and the marked index are drawn from the first line's points.
        List<LinePoint> points = lines.get(0).getPoints();
        for (int i = 0; i < points.size(); i++) {
            LinePoint p = points.get(i);
            float x = left + (p.getX() - minX) / spanX * (right - left);
            if (i == subValue) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1 * density);
                paint.setColor(SUB_COLOR);
                paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setPathEffect(null);
            }
            if (p.getName() != null) {
                canvas.drawText(p.getName(), x, bottom + labelBand / 2 + textPaint.getTextSize() / 2, textPaint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LINE_COLOR);
        for (Line line : lines) {
            if (!line.isShowingPoints()) {
                continue;
            }
            for (LinePoint p : line.getPoints()) {
                float x = left + (p.getX() - minX) / spanX * (right - left);
                float y = bottom - (p.getY() - minY) / spanY * (bottom - top);
                canvas.drawCircle(x, y, 3 * density, paint);
            }
        }
    }
}
