/*
 * When the protocol popup is dismissed without activity.agreed set, the activity closes the
 * protocol and finishes; after agreeing, dismissal does nothing here.
 */
package com.valrotec.activity;

import android.widget.PopupWindow;

class StartUpDismissListener implements PopupWindow.OnDismissListener {
    final StartUpActivity activity;

    StartUpDismissListener(final StartUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (!activity.agreed) {
            activity.dismissProtocol();
            activity.finish();
        }
    }
}
