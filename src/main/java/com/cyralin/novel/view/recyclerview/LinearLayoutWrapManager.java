/*
 * Adds no behaviour to LinearLayoutManager: the one-argument constructor gives a vertical,
 * non-reversed list under a type name of its own.
 */
package com.cyralin.novel.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists that wrap their content: LinearLayoutManager's
 * auto-measure, always on, gives the list the height of its rows.
 */
public class LinearLayoutWrapManager extends LinearLayoutManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}
