/*
 * Bottom menu bar whose three items map to positions 1 to 3 by their order in MENU_IDS. initMenus
 * must run before the other calls, since it inflates the items and finds the unread dot. A tap
 * goes through onClick and clickMenu to the listener. The bar changes its selected item only when
 * selectMenu is called, so the listener decides whether a tap takes effect.
 */
package com.cyralin.mopnovel.view.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyralin.mopnovel.R;

/**
 * 首页底部菜单：书架(1)、书城(2)、我的(3)，"我的"上有未读消息的红点。A tap tells the listener,
 * which selects the menu (selectMenu) and shows its tab.
 */
public class MainMenuBarLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The order sets the positions: index 0 is position 1, index 2 is position 3.
     */
    private static final int[] MENU_IDS = {R.id.menu_shelf, R.id.menu_store, R.id.menu_user};

    private OnMenuSelectorListener menuSelector;
    private View ivUnread;

    public MainMenuBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuSelector(OnMenuSelectorListener menuSelector) {
        this.menuSelector = menuSelector;
    }

    public void initMenus() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_menu_bar, this, true);
        for (int id : MENU_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        ivUnread = findViewById(R.id.iv_unread);
    }

    public void selectMenu(int position) {
        for (int i = 0; i < MENU_IDS.length; i++) {
            // Exactly one item is selected for positions 1 to 3; any other value clears them all.
            findViewById(MENU_IDS[i]).setSelected(i + 1 == position);
        }
    }

    /** Does what a tap on the menu does. */
    public void clickMenu(int position) {
        if (menuSelector != null) {
            menuSelector.onMenuSelected(position);
        }
    }

    public void setIvUnreadVisibility(int visibility) {
        // ivUnread is null until initMenus has run.
        ivUnread.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < MENU_IDS.length; i++) {
            // Ids are unique, so at most one item matches and at most one callback is made per
            // tap.
            if (MENU_IDS[i] == v.getId()) {
                clickMenu(i + 1);
            }
        }
    }
}
