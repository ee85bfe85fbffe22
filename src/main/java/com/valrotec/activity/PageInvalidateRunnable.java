/*
 * Redraws the vertical-mode selection view and asks ReaderHandler, through message 0, to preload
 * the next chapter when the current one is ready.
 */
package com.valrotec.activity;

class PageInvalidateRunnable implements Runnable {
    final ReaderActivity activity;

    PageInvalidateRunnable(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.selectionView.postInvalidate();
        if (activity.isChapterReady())
            activity.handler.sendEmptyMessage(0);
    }
}
