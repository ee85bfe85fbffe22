/*
 * Receives a single String result from an asynchronous step.
 */
package com.valrotec.callback;

public interface StringCallback {
    void onResult(String result);
}
