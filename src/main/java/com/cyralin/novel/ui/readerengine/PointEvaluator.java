/*
 * Lets an Android animator move a FloatPoint, computing each frame's point by linear interpolation
 * between the start and end points.
 */
package com.cyralin.novel.ui.readerengine;

import android.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction,(FloatPoint) startValue, (FloatPoint)endValue);
    }

    public FloatPoint interpolate(float fraction, FloatPoint startValue, FloatPoint endValue) {
        // Example: from (0, 0) to (100, 40) at fraction 0.25 gives (25, 10).
        float startX = startValue.pointX + (endValue.pointX - startValue.pointX) * fraction;
        float startY = startValue.pointY + (endValue.pointY - startValue.pointY) * fraction;
        return new FloatPoint(startX, startY);
    }

}
