/*
 * Closes the main menu on the down press of Menu or Back and consumes that press. Up events and
 * all other keys are returned unconsumed, so each physical press triggers dismissMainMenu(true)
 * only once.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

import com.valrotec.util.Logger;

class MenuKeyListener implements View.OnKeyListener {
    final ReaderActivity activity;

    MenuKeyListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        Logger.debug("ReaderActivity", "onKey() keyCode: " + keyCode);
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.dismissMainMenu(true);

            isConsumed = true;
        }
        return isConsumed;
    }
}
