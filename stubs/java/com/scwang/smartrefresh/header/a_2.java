// Stand-in for a header of SmartRefreshLayout 1.x's header package (com.scwang.smartrefresh),
// which no registry serves; the name is the one the app's code uses.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.a.e;

/**
 * A plain refresh header: a spinner in the middle of a 60dp strip.
 */
public class a_2 extends FrameLayout implements e {

    public a_2(Context context) {
        super(context);
        int size = com.scwang.smartrefresh.layout.e.b.a(24);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
        setMinimumHeight(com.scwang.smartrefresh.layout.e.b.a(60));
    }
}
