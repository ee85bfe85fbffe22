/*
 * Closes the given popup on the down press of Menu or Back, clears its focusability so it stops
 * taking key events, and consumes that press; all other events pass through.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.valrotec.util.Logger;

class PopupKeyListener implements View.OnKeyListener {
    final ReaderActivity activity;
    final PopupWindow popup;

    PopupKeyListener(ReaderActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        Logger.debug("ReaderActivity", "onKey() keyCode: " + keyCode);
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            popup.dismiss();
            popup.setFocusable(false);
            isConsumed = true;
        }
        return isConsumed;
    }
}
