package com.rallador.rec.utils;

import android.graphics.Color;

/**
 * The colour at a point of a straight gradient between two colours.
 */
public class LinearGradientUtil {
    private int mStartColor;
    private int mEndColor;

    public LinearGradientUtil(int startColor, int endColor) {
        this.mStartColor = startColor;
        this.mEndColor = endColor;
    }

    /**
     * radio 0 gives the start colour, 1 the end colour, each channel mixed in between; values
     * outside 0..1 are held to the nearer end.
     */
    public int getColor(float radio) {
        radio = Math.max(0f, Math.min(1f, radio));
        int a = mix(Color.alpha(mStartColor), Color.alpha(mEndColor), radio);
        int r = mix(Color.red(mStartColor), Color.red(mEndColor), radio);
        int g = mix(Color.green(mStartColor), Color.green(mEndColor), radio);
        int b = mix(Color.blue(mStartColor), Color.blue(mEndColor), radio);
        return Color.argb(a, r, g, b);
    }

    private int mix(int start, int end, float radio) {
        return (int) (start + (end - start) * radio + 0.5f);
    }
}
