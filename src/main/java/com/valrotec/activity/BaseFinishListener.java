/*
 * Click handler that closes the given activity and swaps the default exit animation for the app's
 * closing pair; overridePendingTransition has to come straight after finish to take effect.
 */
package com.valrotec.activity;

import android.view.View;

import com.valrotec.R;

class BaseFinishListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseFinishListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim);
    }
}
