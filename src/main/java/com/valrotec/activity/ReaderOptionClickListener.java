/*
 * Handles the buttons of the auto-read option panel. "New content" closes the panel and stops
 * auto-read. In paged mode it also reloads the current chapter from chapterLoader and redraws it;
 * in vertical mode it cancels the scroll and sets the screen timeout to 5 minutes. The speed
 * buttons change the auto-read speed, save it as "reader_auto_read_speed" and update the speed
 * bar; paged mode also updates the speed text.
 */
package com.valrotec.activity;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.valrotec.R;
import com.valrotec.util.PrefUtils;

class ReaderOptionClickListener implements View.OnClickListener {
    final ReaderActivity activity;
    final PopupWindow popup;

    ReaderOptionClickListener(ReaderActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rm_new_content:
                popup.dismiss();
                popup.setFocusable(false);

                if (!activity.verticalMode) {
                    activity.pageView.stopAutoRead();
                    if (activity.chaptersEnabled) {
                        // The chapter is fetched again by book id and the current chapter's cid,
                        // and it replaces activity.chapter even when the result is null.
                        activity.chapter = activity.chapterLoader.getChapter(activity.book.getBookId(), activity.book.getCurrentChapter().getCid());
                        // Only non-empty content is loaded. Otherwise, or if loading throws, the
                        // page already in pageFactory is redrawn below.
                        if (activity.chapter != null && !TextUtils.isEmpty(activity.chapter.getChapterContent())) {
                            try {
                                activity.pageFactory.loadBook(activity.chapter);
                                // After loading, pageFactory seeks to the page offset it reports,
                                // then refreshes its page.
                                activity.pageFactory.seekTo(activity.pageFactory.getPageOffset());
                                activity.pageFactory.refreshPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    activity.pageFactory.draw(activity.frontCanvas);
                    // Both bitmaps are set to the front page, so the view shows the page without a
                    // pending turn.
                    activity.pageView.setBitmaps(activity.frontBitmap, activity.frontBitmap);
                    activity.pageView.postInvalidate();
                } else {
                    activity.cancelAutoRead();
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                }
                break;

            case R.id.rm_speed_increase:
                if (!activity.verticalMode) {
                    // In paged mode, the page view applies the speed step and its bounds, and the
                    // stored value is read back from it.
                    activity.pageView.increaseSpeed();
                    int speed = activity.pageView.getSpeed();
                    PrefUtils.putInt(activity, "reader_auto_read_speed", speed);
                    activity.autoReadSpeedText.setText(String.valueOf(speed));
                    activity.autoReadSpeedBar.setProgress(speed);
                } else {
                    // In vertical mode the speed is bar progress plus 1, capped at 15: progress 14
                    // gives 15, and progress 15 stays 15. The speed text is not updated on this
                    // path.
                    int speed = activity.autoReadSpeedBar.getProgress() + 1 > 15 ? 15 : activity.autoReadSpeedBar.getProgress() + 1;
                    activity.setAutoReadSpeed(speed);
                    PrefUtils.putInt(activity, "reader_auto_read_speed", speed);
                    activity.autoReadSpeedBar.setProgress(speed);
                }

                break;

            case R.id.rm_speed_decrease:
                if (!activity.verticalMode) {
                    activity.pageView.decreaseSpeed();
                    int speed = activity.pageView.getSpeed();
                    PrefUtils.putInt(activity, "reader_auto_read_speed", speed);
                    activity.autoReadSpeedText.setText(String.valueOf(speed));
                    activity.autoReadSpeedBar.setProgress(speed);
                } else {
                    // In vertical mode the speed is bar progress minus 1, floored at 0: progress 1
                    // gives 0, and progress 0 stays 0.
                    int speed = activity.autoReadSpeedBar.getProgress() - 1 >= 0 ? activity.autoReadSpeedBar.getProgress() - 1 : 0;
                    activity.setAutoReadSpeed(speed);
                    PrefUtils.putInt(activity, "reader_auto_read_speed", speed);
                    activity.autoReadSpeedBar.setProgress(speed);
                }
                break;
        }
    }
}
