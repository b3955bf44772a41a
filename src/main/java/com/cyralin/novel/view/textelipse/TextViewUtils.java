/*
 * Sets text on a TextView capped at three lines and adds a click listener that lifts the cap and
 * then tells the caller's listener.
 */
package com.cyralin.novel.view.textelipse;

import android.view.View;
import android.widget.TextView;

/**
 * 可展开的文字：先显示前几行，点击后展开全部
 */
public class TextViewUtils {
    private static final int COLLAPSED_LINES = 3;

    public void setExpandText(final TextView textView, String text, final TextViewOpenListener listener) {
        textView.setText(text);
        textView.setMaxLines(COLLAPSED_LINES);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only while the cap is still three lines, so onOpen fires once and later
                // clicks do nothing. The listener is called without a null check.
                if (textView.getMaxLines() == COLLAPSED_LINES) {
                    textView.setMaxLines(Integer.MAX_VALUE);
                    listener.onOpen();
                }
            }
        });
    }

    public interface TextViewOpenListener {
        void onOpen();
    }
}
