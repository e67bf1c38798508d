package com.rallador.rec.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Moves a point along the quadratic Bezier curve from the start to the end value, bent towards
 * the control point.
 */
public class BezierTypeEvaluator implements TypeEvaluator<PointF> {
    private PointF mControlPoint;

    public BezierTypeEvaluator(PointF controlPoint) {
        this.mControlPoint = controlPoint;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        float u = 1 - t;
        PointF point = new PointF();
        point.x = u * u * startValue.x + 2 * t * u * mControlPoint.x + t * t * endValue.x;
        point.y = u * u * startValue.y + 2 * t * u * mControlPoint.y + t * t * endValue.y;
        return point;
    }
}
