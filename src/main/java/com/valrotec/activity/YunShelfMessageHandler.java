/*
 * Turns message codes into toasts on the handler's thread: 0 shows download failed, 1 shows
 * network unavailable and 2 shows the download-exception text. Any other code is ignored.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;

import com.valrotec.R;

class YunShelfMessageHandler extends Handler {

    final YunBookShelfActivity activity;

    YunShelfMessageHandler(YunBookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showToast(R.string.download_failed);
                break;
            case 1:
                activity.showToast(R.string.message_network_unavailable);
                break;
            case 2:
                activity.showToast(R.string.application_showlist_download_exception);
                break;
            default:
                break;
        }
    }
}
