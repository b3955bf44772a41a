/*
 * A centred LinearLayout that inflates its layout into itself; callers change only the tips line,
 * and they do it by string resource.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.scwang.smartrefresh.layout.a.e;

/**
 * The pull-to-refresh header the lists put into their SmartRefreshLayout: a spinner and a line of
 * tips.
 */
public class CommonRefreshHeader extends LinearLayout implements e {
    private TextView tipsView;

    public CommonRefreshHeader(Context context) {
        this(context, null);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 60 dp converted to pixels: at density 2 the header is at least 120 px tall.
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        // Attaching to this view (true) puts the layout's views inside the header, so the tips
        // view can be found on it next.
        LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this, true);
        tipsView = (TextView) findViewById(R.id.refreshHeaderTips);
    }

    public void setTextTips(int stringRes) {
        tipsView.setText(stringRes);
    }
}
