package com.valrotec.activity;

class AutoScrollRunnable implements Runnable {
    final ReaderActivity activity;

    AutoScrollRunnable(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A target of 0 or less does nothing and is not re-posted.
        if (activity.autoScrollTarget > 0) {
            activity.scrollView.scrollBy(0, activity.autoScrollStep);
            // Stops once the scroll position reaches the target or the content ends, setting
            // state 2; otherwise it re-posts after autoScrollDelay.
            if (activity.scrollView.getScrollY() >= activity.autoScrollTarget || !activity.scrollView.canScrollVertically(1)) {
                activity.autoReadState = 2;
            } else {
                activity.scrollHandler.postDelayed(this, activity.autoScrollDelay);
            }
        }
    }
}
