/*
 * Key listener for WriteChapterActivity that makes the Back key close the activity's popup window
 * while it is showing, and otherwise leaves the key unhandled.
 */
package com.valrotec.activity;

import android.view.KeyEvent;
import android.view.View;

class ChapterPickerKeyListener implements View.OnKeyListener {
    final WriteChapterActivity activity;

    ChapterPickerKeyListener(WriteChapterActivity activity) {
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
