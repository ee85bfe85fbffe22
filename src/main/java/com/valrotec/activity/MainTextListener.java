package com.valrotec.activity;

import android.text.TextUtils;

/**
 * Passes a non-empty result on to the activity as a notification.
 */
class MainTextListener implements com.valrotec.callback.StringCallback {

    final MainActivity activity;

    MainTextListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String value) {
        // Null and empty strings are dropped, so showAllNotify never receives them.
        if (!TextUtils.isEmpty(value)) {
            activity.showAllNotify(value);
        } else {
            return;
        }
    }
}
