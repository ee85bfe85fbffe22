/*
 * Logs a "book_setting" analytics event with the final brightness when the brightness popup
 * closes, but only if that value differs from originalBright.
 */
package com.valrotec.activity;

import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.util.PrefUtils;

class BrightnessDismissListener implements PopupWindow.OnDismissListener {
    final ReaderActivity activity;
    final int startBright;
    final int originalBright;

    BrightnessDismissListener(ReaderActivity activity, int startBright, int originalBright) {
        this.activity = activity;
        this.startBright = startBright;
        this.originalBright = originalBright;
    }

    @Override
    public void onDismiss() {
        // If "read_bright" was never stored, the result falls back to startBright, so only
        // originalBright decides whether anything is logged.
        int endBright = PrefUtils.getInt(activity, "read_bright", startBright);
        if (endBright != originalBright)
            MobclickAgent.onEvent(activity, "book_setting", "br:" + endBright);
    }
}
