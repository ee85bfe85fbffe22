/*
 * Reports a background change to analytics when the background settings popup closes. The stored
 * background preference, with 0 when unset, is compared with the value captured when the popup
 * opened. Only a changed value is logged, under "book_setting", with the theme name taken from
 * pageFactory in paged mode or selectionView in vertical mode.
 */
package com.valrotec.activity;

import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.util.PrefUtils;

class BackgroundDismissListener implements PopupWindow.OnDismissListener {
    final ReaderActivity activity;
    final int startBackground;

    BackgroundDismissListener(ReaderActivity activity, int startBackground) {
        this.activity = activity;
        this.startBackground = startBackground;
    }

    @Override
    public void onDismiss() {
        if (PrefUtils.getInt(activity, activity.getString(R.string.ycbs_read_setting_pref_background), 0) != startBackground) {
            if (!activity.verticalMode)
                MobclickAgent.onEvent(activity, "book_setting", "bg:" + activity.pageFactory.getThemeName());
            else
                MobclickAgent.onEvent(activity, "book_setting", "bg:" + activity.selectionView.getThemeName());
        }
    }
}
