/*
 * Callback that reports a finished page by sending message 1 to the reader's handler, where
 * ReaderHandler processes it.
 */
package com.valrotec.activity;

import com.valrotec.callback.VoidCallback;

class PageEndCallback implements VoidCallback {
    final ReaderActivity activity;

    PageEndCallback(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.handler.sendEmptyMessage(1);
    }
}
