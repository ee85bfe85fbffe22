package com.valrotec.callback;

/**
 * Receives the index the user selected from a list or set.
 */
public interface IndexListener {
    void onIndexSelected(int index);
}
