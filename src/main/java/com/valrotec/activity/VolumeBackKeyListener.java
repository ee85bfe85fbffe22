/*
 * On the Back key, asks the activity to dismiss its popup but returns false, so Back still reaches
 * normal handling; other keys pass through untouched.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

class VolumeBackKeyListener implements View.OnKeyListener {
    final WriteBookDetailActivity activity;

    VolumeBackKeyListener(final WriteBookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dismissPopup(activity.popupWindow);
        }
        return false;
    }
}
