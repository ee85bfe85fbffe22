/*
 * Redraws the paged view and asks ReaderHandler, through message 0, to preload the next chapter if
 * the current one is ready.
 */
package com.valrotec.activity;

class InvalidateRunnable implements Runnable {
    final ReaderActivity activity;

    InvalidateRunnable(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pageView.postInvalidate();
        if (activity.isChapterReady())
            activity.handler.sendEmptyMessage(0);
    }
}
