/*
 * Consumes Back only to close a showing WriteActivity popup; with no popup, a hidden one, or any
 * other key, it returns false and the event continues.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

class WritePopupKeyListener implements View.OnKeyListener {
    final WriteActivity activity;

    WritePopupKeyListener(final WriteActivity activity) {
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
