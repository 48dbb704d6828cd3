package com.yalantis.contextmenu.lib;

/**
 * Stand-in for yalantis' context menu item, which is not served: a title, an icon and a background
 * colour.
 */
public class MenuObject {
    private final String title;
    private int resource;
    private int bgColor;

    public MenuObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    /**
     * Kept for the caller; rows show no divider here.
     */
    public void setDividerColor(int dividerColor) {
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
