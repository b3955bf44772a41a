// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// DensityUtil, under the obfuscated names the app's code calls.
package com.scwang.smartrefresh.layout.e;

import android.content.res.Resources;

public class b {

    /** dp to px with the screen's density, rounded. */
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
