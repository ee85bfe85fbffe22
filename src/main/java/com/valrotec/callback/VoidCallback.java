/*
 * Signals completion of a step that produces no result.
 */
package com.valrotec.callback;

public interface VoidCallback {
    void onDone();
}
