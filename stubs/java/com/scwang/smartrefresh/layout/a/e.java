// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: the
// RefreshHeader interface, under the obfuscated name the app's code uses.
package com.scwang.smartrefresh.layout.a;

/**
 * A view that SmartRefreshLayout shows above its content while it is pulled down or refreshing.
 */
public interface e {
}
