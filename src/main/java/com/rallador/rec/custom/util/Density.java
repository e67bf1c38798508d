/*
 * Converts a density-independent value to whole screen pixels using the context's display metrics,
 * rounding to nearest.
 */
package com.rallador.rec.custom.util;

import android.content.Context;
import android.util.TypedValue;

public class Density {

    public static int dp2px(Context context, float dpValue) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
