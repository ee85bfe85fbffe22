package com.valrotec.callback;

/**
 * Reports start, stop, and changes of a boolean state.
 */
public interface StateListener {

    void onStateChanged(boolean newState);

    void onStart();

    void onStop();

}
