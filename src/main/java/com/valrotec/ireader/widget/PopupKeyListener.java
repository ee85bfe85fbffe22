/*
 * Maps the Back key on the popup's content view to dismiss(true). The result is true only when a
 * showing popup was closed; otherwise Back passes on to other handlers.
 */
package com.valrotec.ireader.widget;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final PopupBuilder popup;

    PopupKeyListener(PopupBuilder popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return popup.dismiss(true);
        } else {
            return false;
        }
    }
}
