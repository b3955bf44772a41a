/*
 * Callback of the bottom menu bar; positions are one-based.
 */
package com.cyralin.mopnovel.view.fragment;

/**
 * Told which menu of the home screen's bottom bar (MainMenuBarLayout) was chosen: 1 shelf, 2 store,
 * 3 user centre.
 */
public interface OnMenuSelectorListener {
    void onMenuSelected(int position);
}
