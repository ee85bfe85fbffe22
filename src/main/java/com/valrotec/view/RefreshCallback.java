package com.valrotec.view;

/**
 * Told by the reader's vertical view when it is pulled down at its top or up at its bottom.
 */
public interface RefreshCallback {
    void onPullDownAtTop();
    void onPullUpAtBottom();
}
