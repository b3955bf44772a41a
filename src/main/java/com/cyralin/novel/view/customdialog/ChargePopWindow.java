/*
 * Wraps the pop_charge_float layout in a content-sized popup with a transparent background. The
 * recharge image and the close button share the one listener set through setClickListener.
 */
package com.cyralin.novel.view.customdialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyralin.mopnovel.R;

/**
 * The reader's low-balance float: a recharge entry (float_imageView) and a close button
 * (float_cancel), both handed to the click listener.
 */
public class ChargePopWindow extends PopupWindow {

    private final View contentView;

    public ChargePopWindow(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_charge_float, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
    }

    public void setClickListener(View.OnClickListener listener) {
        // Both views get the same listener, so the listener must tell them apart by view id.
        contentView.findViewById(R.id.float_imageView).setOnClickListener(listener);
        contentView.findViewById(R.id.float_cancel).setOnClickListener(listener);
    }

    /**
     * Floats above the reader's bottom right.
     */
    public void showAt(View parent) {
        // With BOTTOM gravity the y offset lifts the popup: a parent 1000 px tall puts it 200 px
        // above the bottom-right corner.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, parent.getHeight() / 5);
    }
}
