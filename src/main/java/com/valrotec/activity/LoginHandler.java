/*
 * Turns message codes into loading-indicator calls on the LoginActivity. Code 1001 shows the
 * indicator, 1002 dismisses it, and any other code is ignored.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1002:
                activity.dismissLoading();
                break;
            case 1001:
                activity.showLoading();
                break;
        }
    }
}
