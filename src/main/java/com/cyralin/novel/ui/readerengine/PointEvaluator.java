package com.cyralin.novel.ui.readerengine;

import android.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction,(PointData) startValue, (PointData)endValue);
    }

    public PointData interpolate(float fraction, PointData startValue, PointData endValue) {
        // Linear blend, e.g. from 0 to 100 at fraction 0.25 gives 25.
        float startX = startValue.x + (endValue.x - startValue.x) * fraction;
        float startY = startValue.y + (endValue.y - startValue.y) * fraction;
        return new PointData(startX, startY);
    }

}
