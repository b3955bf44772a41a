/*
 * Mutable pair of float coordinates, used as an animated point value.
 */
package com.cyralin.novel.ui.readerengine;

public class FloatPoint {
    public float pointX;
    public float pointY;

    public FloatPoint(float x, float y) {
        this.pointX = x;
        this.pointY = y;
    }
}
