/*
 * Moves the canvas before the normal Button drawing, so measurement is untouched and only where
 * the icon and text land changes.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮：左侧图标和文字一起居中显示
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float contentWidth = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // The shift is half the free width: width 300, padding 20 + 20, text 100, icon 40 and
            // gap 10 give (300 − 40 − 150) / 2 = 55 px.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
