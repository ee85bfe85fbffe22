/*
 * Key listener for WriteBookSettingActivity that makes the Back key close the activity's popup
 * window while it is showing, and otherwise leaves the key unhandled.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

class SettingDialogKeyListener implements View.OnKeyListener {
    final WriteBookSettingActivity activity;

    SettingDialogKeyListener(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
            return true;
        }
        return false;
    }

}
