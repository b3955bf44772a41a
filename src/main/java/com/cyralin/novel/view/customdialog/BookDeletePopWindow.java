/*
 * A popup as wide as the window that holds the shelf's delete button. The shelf updates the label
 * through setSelectedCount as books are picked and hands its click listener straight to the
 * button. show pins the popup to the bottom of the parent's window.
 */
package com.cyralin.novel.view.customdialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

/**
 * The shelf's edit-mode bar at the bottom: one delete button (btn_recomm_delete) showing how many
 * books are selected. It takes no focus, so the shelf under it stays selectable.
 */
public class BookDeletePopWindow extends PopupWindow {
    private final Context context;
    private final TextView deleteButton;

    public BookDeletePopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_book_delete_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        deleteButton = (TextView) getContentView().findViewById(R.id.btn_recomm_delete);
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        String text = context.getString(R.string.recommend_delete);
        // A count of 3 gives the label followed by (3). A count of 0 or less shows the bare label,
        // which is also the starting state.
        deleteButton.setText(count > 0 ? text + "(" + count + ")" : text);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
