/*
 * Back closes WriteActivity's popup when one exists and is showing, and returns true so the key
 * goes no further; in every other case the key passes on unhandled.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

class WriteDropdownKeyListener implements View.OnKeyListener {
    final WriteActivity activity;

    WriteDropdownKeyListener(final WriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.popupWindow != null
                && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
