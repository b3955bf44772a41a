/*
 * Interpolates between two packed ARGB colours for property animations. evaluate unboxes its
 * Object arguments and passes them to evaluateColor. evaluateColor splits each colour into alpha,
 * red, green and blue, blends every channel linearly by the fraction, then repacks the result.
 */
package com.cyralin.novel.util;

import android.animation.TypeEvaluator;
import android.graphics.Color;

/**
 * This class provides a simple transition between two colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer colours; any other type fails the cast.
        return evaluateColor(fraction, (Integer) startValue, (Integer) endValue);
    }

    public Integer evaluateColor(float fraction, Integer startColor, Integer endColor) {
        int startA;
        int endA = Color.alpha(endColor);
        int startR;
        int endR = Color.red(endColor);
        int startG;
        int endG = Color.green(endColor);
        int startB;
        int endB = Color.blue(endColor);
        startA = Color.alpha(startColor);
        startR = Color.red(startColor);
        startG = Color.green(startColor);
        startB = Color.blue(startColor);
        // The int cast truncates. With fraction 0.5 from alpha 0 to 255 the result is 127.5, which
        // is stored as 127.
        int newA = (int) (startA + (endA - startA) * fraction);
        int newR = (int) (startR + (endR - startR) * fraction);
        int newG = (int) (startG + (endG - startG) * fraction);
        int newB = (int) (startB + (endB - startB) * fraction);
        return Color.argb(newA, newR, newG, newB);
    }
}
