/*
 * Turns touch gestures on the reader into page turns, menu toggles and auto-read control. onDown
 * prepares a static front page, and onScroll drags a page turn after the first sufficiently wide
 * movement. onSingleTapUp chooses, in order, closing the menu, hiding the status bar, auto-read
 * pause or resume, the volume popup, opening the menu on a centre tap, or a tap-driven page turn.
 * Paged mode draws through pageFactory into the front and back bitmaps; vertical mode only handles
 * taps here.
 */
package com.valrotec.activity;

import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsListView;

class ReaderGestureListener implements GestureDetector.OnGestureListener {
    final ReaderActivity activity;
    /**
     * Set in onDown and cleared by the first accepted onScroll, so the page setup in onScroll runs
     * once per gesture.
     */
    private boolean firstScroll;

    ReaderGestureListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        if (!activity.verticalMode) {
            activity.turningPage = false;
            // Returning early also skips resetting firstScroll, so a gesture that starts during a
            // page turn or during speech keeps the previous flag value.
            if (activity.isPageTurning() || activity.isSpeaking())
                return false;

            firstScroll = true;

            activity.pageView.abortAnimation();

            // draw is used once a chapter is loaded; before that, drawPage renders the page.
            if (activity.chapterLoaded)
                activity.pageFactory.draw(activity.frontCanvas);
            else
                activity.pageFactory.drawPage(activity.frontCanvas);

            // Both bitmaps are set to the front page, so the view shows a still page until a turn
            // supplies a back bitmap.
            activity.pageView.setBitmaps(activity.frontBitmap,
                    activity.frontBitmap);

            activity.pageView.postInvalidate();
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // An open option panel takes priority: the tap only closes it.
        if (activity.optionPopup.isShowing()) /* the Reader Option panel is shown */ {
            activity.dismissMainMenu(true);
            return true;
        }

        // Show or hide the status bar.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) {
            // A tap while the status bar is forced visible only hides it again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            return true;
        }

        if (activity.verticalMode) {
            // Vertical auto-read: state 1 stops the scroll, sets the screen timeout to 5 minutes
            // and shows the panel; state 2 restarts it with a 1-hour timeout; any other state
            // shows the status bar and the option menu.
            if (activity.autoReadState == 1) {
                activity.stopAutoRead();
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                activity.showAutoReadPopup();
            } else if (activity.autoReadState == 2) {
                activity.startAutoRead();
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3600000);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.optionPopup.showAtLocation(activity.verticalContainer, Gravity.BOTTOM, 0, 0);
            }

            return true;
        }

        final int autoReadState = activity.pageView.getAutoReadState();
        // Paged mode uses the page view's own auto-read state. Here state 1 only pauses and shows
        // the panel, without changing the timeout.
        if (autoReadState == 1) {
            activity.pageView.pauseAutoRead();
            activity.showAutoReadPopup();
        } else if (autoReadState == 2) {
            activity.pageView.resumeAutoRead(activity.pageAnimation);
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3600000);
        } else if (activity.isSpeaking()) {
            activity.showVolumePopup();
        } else if (activity.metrics.widthPixels / 4 < e.getX() && e.getX() < activity.metrics.widthPixels * 3 / 4 &&
                activity.metrics.heightPixels / 4 < e.getY() && e.getY() < activity.metrics.heightPixels * 3 / 4) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            try {
                activity.optionPopup.showAtLocation(activity.pageView, Gravity.BOTTOM, 0, 0);
                activity.updateMenuAlpha();
                activity.updateBookmarkIcon();
                activity.updateOptionMenuVisibility();
                activity.optionPopup.setFocusable(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            activity.updateNightModeMenu();
        } else {
            // Any tap outside the centre becomes a page turn, replayed through the page view as a
            // synthetic touch.
            float x = e.getX();
            float y = e.getY();
            if (activity.pageTurnMode == 2) {
                if (x < activity.metrics.widthPixels / 2) {
                    // In turn mode 2, taps in the left half are moved to 7/8 of the width, so on a
                    // 1080 px screen x becomes 945 and the tap is handled like one near the right
                    // edge.
                    x = activity.metrics.widthPixels * 7 / 8;
                }
            }
            final MotionEvent e0 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
            activity.pageView.handleTouchEvent(e0);
            activity.pageView.setTouchPoint(x, y);
            if (activity.chapterLoaded)
                activity.pageFactory.draw(activity.frontCanvas);
            else
                activity.pageFactory.drawPage(activity.frontCanvas);

            boolean isFirstPage;
            if (activity.pageView.isTurningBack()) {
                // The move methods return false when the turn should be animated here; when they
                // return true, no back page is drawn and nothing further is done.
                isFirstPage = !activity.movePrevPage();
            } else {
                isFirstPage = !activity.moveNextPage();
            }

            if (isFirstPage) {
                if (activity.chapterLoaded)
                    activity.pageFactory.draw(activity.backCanvas);
                else
                    activity.pageFactory.drawPage(activity.backCanvas);
                activity.pageView.setBitmaps(activity.frontBitmap,
                        activity.backBitmap);
                // The same synthetic event is reused as ACTION_UP with animating enabled, which
                // completes the tap as a full page-turn animation.
                e0.setAction(MotionEvent.ACTION_UP);
                activity.pageView.setAnimating(true);
                activity.pageView.handleTouchEvent(e0);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent originEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Scrolls are ignored in vertical mode, during a page turn or speech, and while the list
        // is not idle.
        if (activity.verticalMode || activity.isPageTurning() || activity.isSpeaking() || activity.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            return false;

        // Drags shorter than a tenth of the width are ignored: on a 1080 px screen, below 108 px.
        // The widthPixels check skips this threshold when the metrics are not yet known.
        if (activity.metrics.widthPixels > 0 && Math.abs(originEvent.getX() - moveEvent.getX()) < activity.metrics.widthPixels / 10)
            return false;

        activity.turningPage = true;

        if (firstScroll) {
            firstScroll = false;

            // The turn starts from the gesture's origin point, which lets the page view decide the
            // direction from it before the move call.
            activity.pageView.setTouchPoint(originEvent.getX(), originEvent.getY());

            if (activity.chapterLoaded)
                activity.pageFactory.draw(activity.frontCanvas);
            else
                activity.pageFactory.drawPage(activity.frontCanvas);

            if (activity.pageView.isTurningBack()) {
                // When the move call returns true, the matching started flag is set and the scroll
                // is consumed without feeding the page view.
                if (activity.movePrevPage()) {
                    activity.prevPageStarted = true;
                    return true;
                }

                activity.prevPageStarted = false;
            } else {
                if (activity.moveNextPage()) {
                    activity.nextPageStarted = true;
                    return true;
                }
                activity.nextPageStarted = false;
            }

            if (activity.chapterLoaded)
                activity.pageFactory.draw(activity.backCanvas);
            else
                activity.pageFactory.drawPage(activity.backCanvas);
            activity.pageView.setBitmaps(activity.frontBitmap,
                    activity.backBitmap);
        }

        // Each accepted scroll, including the first, passes the current finger position to the
        // page view as a synthetic ACTION_MOVE.
        MotionEvent e0 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, moveEvent.getX(), moveEvent.getY(), 0);
        activity.pageView.handleTouchEvent(e0);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
