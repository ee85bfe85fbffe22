/*
 * When the auto-read panel closes, resumes auto-read if it was paused (state 2). In paged mode the
 * page view resumes with the current page animation; in vertical mode scrolling restarts and the
 * screen timeout is set to 1 hour.
 */
package com.valrotec.activity;

import android.provider.Settings;
import android.widget.PopupWindow;

class ScreenTimeoutDismissListener implements PopupWindow.OnDismissListener {
    final ReaderActivity activity;

    ScreenTimeoutDismissListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (!activity.verticalMode) {
            if (activity.pageView.getAutoReadState() == 2) {
                activity.pageView.resumeAutoRead(activity.pageAnimation);
            }
        } else {
            if (activity.autoReadState == 2) {
                activity.startAutoRead();
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3600000);
            }
        }
    }
}
