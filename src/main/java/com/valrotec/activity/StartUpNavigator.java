/*
 * Runs one start-up step for StartUpActivity, chosen by the action code given at construction: 3
 * leaves the start-up screen, 2 shows the user protocol, and any other value does nothing.
 */
package com.valrotec.activity;

import android.content.Intent;

import com.valrotec.R;
import com.valrotec.guide.GuideActivity;
import com.valrotec.util.PrefUtils;

class StartUpNavigator implements Runnable {
    private int action;

    final StartUpActivity activity;

    public StartUpNavigator(final StartUpActivity activity,
                            final int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 3:
                // The guide opens only while the "isShowGuide" preference is false, and the flag
                // is set right after, so it appears once and later launches go straight to
                // MainActivity.
                if (PrefUtils.getBoolean(activity, "isShowGuide")) {
                    activity.startActivity(new Intent(
                            activity, MainActivity.class));

                } else {
                    activity.startActivity(new Intent(
                            activity, GuideActivity.class));
                    // 将引导页标记为true
                    PrefUtils.putBoolean(activity, "isShowGuide", true);
                }
                activity.overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim);
                activity.finish();
                break;
            case 2:
                activity.showUserProtocol();
                break;
            default:
        }
    }
}
