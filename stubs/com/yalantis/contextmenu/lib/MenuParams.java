package com.yalantis.contextmenu.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for yalantis' menu settings: the items, the size of a row, and whether a tap outside
 * closes the menu.
 */
public class MenuParams {
    private List<MenuObject> menuObjects = new ArrayList<MenuObject>();
    private int actionBarSize;
    private boolean closableOutside;

    public List<MenuObject> getMenuObjects() {
        return menuObjects;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    public int getActionBarSize() {
        return actionBarSize;
    }

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public boolean isClosableOutside() {
        return closableOutside;
    }

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    /**
     * Kept for the caller; the menu opens without animation here.
     */
    public void setAnimationDuration(int animationDuration) {
    }
}
