package com.valrotec.activity;

import android.view.View;

/**
 * Closes the activity when clicked.
 */
class BaseFinishListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseFinishListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // Called after finish so the exit uses this transition pair.
        activity.overridePendingTransition(2130771978, 2130771979);
    }
}
