/*
 * Hides the soft keyboard for the window that holds ShelfAdapter.inputBar. SoftInputDialog posts
 * it 300 ms after starting the bar's shrink animation, the length of that animation.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.valrotec.ireader.ShelfAdapter;

class HideSoftInputRunnable implements Runnable {
    final SoftInputDialog dialog;

    HideSoftInputRunnable(SoftInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ((InputMethodManager) dialog.context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(ShelfAdapter.inputBar.getWindowToken(), 0);
    }
}
