/*
 * Fires only on a change to open, not during a drag or while the menu stays open.
 */
package com.valrotec.slidingmenu;

/**
 * Told by SlidingMenu when its menu has fully opened.
 */
public interface OnMenuOpenedListener {

    void onMenuShown();

}
