/*
 * Updates ReaderActivity from broadcasts: battery changes, speech engine init and read results,
 * and media volume changes. While the bottom view is hidden, battery levels go to the drawn page
 * footer; while it is shown, they go to bottomView. Speech results either continue reading aloud
 * or stop with an error toast, and volume changes move the seek bar in an open volume popup.
 */
package com.valrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

import com.valrotec.R;
import com.valrotec.util.Logger;

class ReaderEventReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so the first non-zero battery reading always triggers an update.
     */
    private float lastBatteryLevel = 0;

    final ReaderActivity activity;

    ReaderEventReceiver(final ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("ReaderActivity", "onReceive(): " + action);

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Level over scale gives a fraction, e.g. 45 of 100 is 0.45; a missing or zero scale
            // counts as full, 1.
            float batteryLevel = scale > 0 ? (float) level / (float) scale : 1;

            // An unchanged value is ignored, so repeated broadcasts cause no redraw.
            if (batteryLevel != lastBatteryLevel) {
                if (!activity.bottomViewShown) {
                    activity.pageFactory.setBatteryLevel(batteryLevel);
                    // The page is redrawn only when the page view's state is 0; otherwise
                    // pageFactory just keeps the new level.
                    if (activity.pageView.getState() == 0) {
                        if (activity.drawWithChapter) {
                            activity.pageFactory.draw(activity.frontCanvas);
                        } else {
                            activity.pageFactory
                                    .drawPage(activity.frontCanvas);
                        }
                        // Both bitmaps are set to the freshly drawn front page; on a
                        // 1920-pixel-high screen the invalidated strip spans rows 1890 to 1920.
                        activity.pageView.setBitmaps(
                                activity.frontBitmap,
                                activity.frontBitmap);
                        // redraw only the bottom strip that shows the battery
                        activity.pageView.postInvalidate(0,
                                activity.metrics.heightPixels - 30,
                                activity.metrics.widthPixels,
                                activity.metrics.heightPixels);
                    }
                } else {
                    activity.bottomView.setBattery(batteryLevel);
                }

                lastBatteryLevel = batteryLevel;

            }
        } else if (action.equals("read_finish")) {
            // A missing "code" extra defaults to a non-zero value, so here and for init_finish it
            // takes the error path.
            int code = intent.getIntExtra("code", 20999);
            if (code == 0) {
                activity.readAloud();
            } else {
                activity.stopSpeech();
                activity.showToast(R.string.listen_book_error);
            }
        } else if (action.equals("init_finish")) {
            int code = intent.getIntExtra("code", 20999);
            if (code == 0) {
                activity.startSpeech();
            } else {
                activity.stopSpeech();
                activity.showToast(R.string.listen_book_error);
            }
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            if (activity.volumePopup != null && activity.volumePopup.isShowing() && activity.volumePopup.getContentView() != null) {
                View volumePanel = activity.volumePopup.getContentView();
                SeekBar mediaSeekBar = (SeekBar) volumePanel.findViewById(R.id.volume_media_seekbar);
                String id = Build.ID;
                String mf = Build.MANUFACTURER;
                // On devices whose manufacturer or build ID contains either of two fixed strings,
                // the general volume seek bar is updated instead of the media one.
                if ((id != null || mf != null) && ((mf != null && mf.toLowerCase().contains("xiaomi")) || (id != null && id.toLowerCase().contains("miui")))) {
                    mediaSeekBar = (SeekBar) volumePanel.findViewById(R.id.volume_seekbar);
                }
                if (mediaSeekBar != null) {
                    mediaSeekBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    }
}
