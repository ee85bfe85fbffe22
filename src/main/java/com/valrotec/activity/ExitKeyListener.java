/*
 * Handles Back on the exit popup: it closes the popup and also finishes the reader when the
 * current page content is empty.
 */
package com.valrotec.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class ExitKeyListener implements View.OnKeyListener {
    final ReaderActivity activity;

    ExitKeyListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.exitPopup.dismiss();
            if (TextUtils.isEmpty(activity.pageFactory.getCurrentContent())){
                activity.finish();
            }
            // Back is consumed in both cases; all other keys fall through as unhandled.
            return true;
        }

        return false;
    }
}
