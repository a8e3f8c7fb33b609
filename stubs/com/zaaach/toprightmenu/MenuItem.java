// Stand-in for the MenuItem of the TopRightMenu popup library, which is not served here:
// one row of the popup, an icon resource and a text.
package com.zaaach.toprightmenu;

public class MenuItem {
    private final int icon;
    private final String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
