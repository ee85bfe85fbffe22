/*
 * Fires only on an actual change; a slide that ends where it started does not call it.
 */
package com.valrotec.slidingmenu;

/**
 * Told by SlidingMenu when the menu has settled: true once it has closed and the content is in
 * front again, false once it has opened over the content.
 */
public interface OnMenuStateListener {

    void onStateChanged(boolean contentShown);

}
