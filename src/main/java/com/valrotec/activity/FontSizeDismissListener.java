/*
 * When the font size popup closes, compares the paged-mode text size with the size recorded at
 * opening and logs a "book_setting" analytics event with the new size if it changed.
 */
package com.valrotec.activity;

import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;

class FontSizeDismissListener implements PopupWindow.OnDismissListener {
    final ReaderActivity activity;
    final int startSize;

    FontSizeDismissListener(ReaderActivity activity, int startSize) {
        this.activity = activity;
        this.startSize = startSize;
    }

    @Override
    public void onDismiss() {
        final int endSize = activity.pageFactory.getTextSize();
        if (startSize != endSize)
            MobclickAgent.onEvent(activity, "book_setting", "sz:" + endSize);
    }
}
