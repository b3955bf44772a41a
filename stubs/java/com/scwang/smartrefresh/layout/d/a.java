// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// OnLoadmoreListener, under the obfuscated names the app's code uses.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Called when the user pulls up far enough at the end of the content.
 */
public interface a {
    void a(h refreshlayout);
}
