// Stand-in for the bottom pop-up menu library (not served): a tap on a menu line closes the menu
// and hands the line to onClickMenuItem.
package org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu;

import android.view.View;

public abstract class MenuItemOnClickListener implements View.OnClickListener {
    private final BottomMenuFragment bottomMenuFragment;
    private final PopMenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, PopMenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, PopMenuItem menuItem);
}
