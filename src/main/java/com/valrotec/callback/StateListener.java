package com.valrotec.callback;

/**
 * Reports changes of a boolean state, and the fragment's requests to show the book city and to
 * toggle the side menu.
 */
public interface StateListener {

    void onStateChanged(boolean newState);

    void showBookCity();

    void toggleMenu();

}
