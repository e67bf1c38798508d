/*
 * A horizontal LinearLayout that builds its two TextView children in code, each weighted 1 so they
 * split the width equally. selectSegment swaps green and white between background and text so one
 * segment looks selected. A tap repaints before calling the listener, so the listener sees the new
 * look already in place.
 */
package com.rallador.rec.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

/**
 * Two segments side by side, "ON" (position 0) and "OFF" (position 1). Position 0 is selected
 * at first; a tap selects the tapped segment and reports its position.
 */
public class SegmentView extends LinearLayout {

    private TextView[] segments;
    /**
     * Null until set; taps before then only change the look.
     */
    private onSegmentViewClickListener listener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Creation order adds ON left of OFF. selectSegment must run after this assignment because
        // it reads the array.
        segments = new TextView[]{createSegment(R.string.label_ON, 0), createSegment(R.string.label_OFF, 1)};
        selectSegment(0);
    }

    /**
     * position is captured by the click listener and is the value reported to onSegmentViewClick.
     */
    private TextView createSegment(int textRes, final int position) {
        TextView segment = new TextView(getContext());
        segment.setText(textRes);
        segment.setGravity(Gravity.CENTER);
        int padding = Density.dp2px(getContext(), 8);
        segment.setPadding(padding, padding, padding, padding);
        segment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSegment(position);
                if (listener != null) {
                    listener.onSegmentViewClick(v, position);
                }
            }
        });
        // Width 0 with weight 1 gives each segment half the width, whatever its text length.
        addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return segment;
    }

    /**
     * Called only with 0 or 1 here. A position outside that range would leave both segments
     * unselected.
     */
    private void selectSegment(int position) {
        for (int i = 0; i < segments.length; i++) {
            boolean selected = i == position;
            // Both colours are set on every segment each time, so the segment that was selected
            // before is reset.
            segments[i].setBackgroundResource(selected ? R.color.color_green : R.color.color_white);
            segments[i].setTextColor(getResources().getColor(selected ? R.color.color_white : R.color.color_green));
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View view, int postion);
    }
}
