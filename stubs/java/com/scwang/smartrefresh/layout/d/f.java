// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// SimpleMultiPurposeListener, under the obfuscated names the app's code uses.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.e;

/**
 * Follows the header as it moves; override the calls you need.
 */
public class f {

    /** The header is being pulled down by the user; offset is the pulled distance in px. */
    public void a(e header, float percent, int offset, int headerHeight, int maxDragHeight) {
    }

    /** The header is moving back by itself (released, or its refresh finished). */
    public void b(e header, float percent, int offset, int headerHeight, int maxDragHeight) {
    }
}
