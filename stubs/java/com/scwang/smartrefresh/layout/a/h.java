// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: the
// RefreshLayout interface, under the obfuscated name the app's code calls.
package com.scwang.smartrefresh.layout.a;

/**
 * The refresh layout as its listeners receive it.
 */
public interface h {

    /** Finishes the running refresh after the given delay in milliseconds. */
    h h(int delayed);

    /** Finishes the running load-more and reports that there is no more data to load. */
    h x();
}
