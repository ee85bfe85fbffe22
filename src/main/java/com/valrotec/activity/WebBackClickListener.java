/*
 * Click handler for BaseWebActivity's back control that logs the tap and then calls goBackOrFinish
 * on the activity.
 */
package com.valrotec.activity;

import android.view.View;

import com.valrotec.util.Logger;

class WebBackClickListener implements View.OnClickListener {
    final BaseWebActivity activity;

    WebBackClickListener(BaseWebActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Logger.debug("BaseWebActivity", "webEnableBack");
        activity.goBackOrFinish();
    }

}
