/*
 * Declares only updateMenuMode beyond what StateListener already requires.
 */
package com.valrotec.callback;

/**
 * What the main screen does for its tab fragments. The fragments hold it as their StateListener;
 * updateMenuMode lets the swipe menu follow the tab that is showing.
 */
public interface IFragmentCallback extends StateListener {
    void updateMenuMode();
}
