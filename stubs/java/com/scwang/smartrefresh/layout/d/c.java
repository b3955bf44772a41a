// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// OnRefreshListener, under the obfuscated names the app's code uses.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Called when the user pulls down far enough, or when an auto refresh runs.
 */
public interface c {
    void a_(h refreshlayout);
}
