/*
 * Turns on strike-through when the view is built from XML, ORing the flag into the existing paint
 * flags so those already set stay.
 */
package com.cyralin.novel.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带删除线的文字（原价）
 */
public class TextViewDel extends TextView {

    public TextViewDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
