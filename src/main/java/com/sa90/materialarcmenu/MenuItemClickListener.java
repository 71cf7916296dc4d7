/*
 * Click handler for menu items: runs the subclass's onItemClick first, then marks the menu closed
 * and plays the close animation.
 */
package com.sa90.materialarcmenu;

import android.view.View;

public abstract class MenuItemClickListener implements View.OnClickListener {

    final ArcMenu menu;

    public MenuItemClickListener(ArcMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        onItemClick(view);
        menu.isOpen = false;
        menu.close();
    }

    public abstract void onItemClick(View view);
}
