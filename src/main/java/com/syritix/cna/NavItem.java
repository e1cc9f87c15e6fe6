/*
 * Holds one drawer row's title and a hidden flag that the adapter checks before binding.
 */
package com.syritix.cna;

public class NavItem {
    private String title;

    private boolean hidden;

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTitle() {
        return title;
    }
}
