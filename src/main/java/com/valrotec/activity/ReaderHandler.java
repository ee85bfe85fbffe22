/*
 * Runs the reader's queued work on the handler thread, keyed by message code. Code 0 preloads the
 * next chapter. Code 1 handles a finished page from PageEndCallback. Code 11 shows the auto-read
 * panel built by PopupInflateThread. Code 12 is a once-per-second tick that counts auto-read time
 * and re-posts itself.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;

import com.valrotec.R;
import com.valrotec.util.Logger;

class ReaderHandler extends Handler {
    final ReaderActivity activity;

    ReaderHandler(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.preloadNextChapter();
                break;

            case 1:
                Logger.debug("ReaderActivity", "onFinished()");

                // With chapters enabled, the next chapter is loaded and, if ready, the one after
                // it is queued for preloading; otherwise pageFactory just advances a page.
                if (activity.chaptersEnabled) {
                    activity.book.loadNextChapter();
                    if (activity.isChapterReady())
                        activity.handler.sendEmptyMessage(0); // preload the chapter after this one.
                } else {
                    activity.pageFactory.nextPage();
                }
                activity.pageFactory.draw(activity.frontCanvas);

                // When toggleAutoRead returns false, the end of the text is announced and the
                // screen timeout is set back to 5 minutes.
                if (!activity.toggleAutoRead()) {
                    activity.showToast(R.string.text_end);
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                }

                activity.book.updateProgress();

                break;

            case 11:
                try {
                    // The show call is wrapped in try/catch, so any exception is printed and the
                    // reader continues without the panel.
                    activity.autoReadPopup.showAtLocation(activity.pageView, Gravity.FILL, 0, 0);
                    activity.autoReadPopup.setFocusable(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;

            case 12:
                // Returning here also skips the re-post, so the tick chain stops while speaking or
                // turning a page.
                if (activity.isSpeaking() || activity.isPageTurning()) return;

                activity.autoReadSeconds++;
                // Only exact equality triggers: with autoReadMinutes 30, startBackgroundLoad runs
                // on the 1800th tick, and no further tick is posted after it.
                if (activity.autoReadSeconds == activity.autoReadMinutes * 60) {
                    activity.startBackgroundLoad();
                } else {
                    activity.handler.sendEmptyMessageDelayed(12, 1000);
                }
                break;
        }
    }
}
