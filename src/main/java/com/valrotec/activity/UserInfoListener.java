/*
 * Forwards user info strings from a StringCallback to MainActivity. Each listener holds one
 * activity in a final field and stays tied to that instance.
 */
package com.valrotec.activity;

import android.text.TextUtils;

/**
 * Passes a non-empty user info result on to the activity.
 */
class UserInfoListener implements com.valrotec.callback.StringCallback {

    final MainActivity activity;

    UserInfoListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String value) {
        // Null and empty strings are dropped, so handleUserInfoResponse never receives them.
        if (!TextUtils.isEmpty(value)) {
            activity.handleUserInfoResponse(value);
        } else {
            return;
        }
    }
}
