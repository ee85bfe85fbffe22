/*
 * Retry handler for a network dialog. When a connection is available it starts the speech service
 * download and dismisses the dialog; otherwise it shows a no-network toast and leaves the dialog
 * open.
 */
package com.valrotec.activity;

import android.content.DialogInterface;

import com.valrotec.R;
import com.valrotec.util.NetworkUtils;

class NetworkRetryListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    NetworkRetryListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            activity.downloadSpeechService();
            dialog.dismiss();
        } else {
            activity.showToast(R.string.toast_no_network);
        }
    }
}
