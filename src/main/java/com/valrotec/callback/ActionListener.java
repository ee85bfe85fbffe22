package com.valrotec.callback;

/**
 * Callback invoked for a single action with no arguments.
 */
public interface ActionListener {
    void onAction();
}
