package com.valrotec.activity;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.valrotec.util.Logger;

/**
 * Consumes the down presses of Volume Up and Volume Down and only logs the current music stream
 * volume, so these presses are not passed on to the view's own key handling. Up events and other
 * keys are not consumed.
 */
class VolumeKeyListener implements View.OnKeyListener {
    final ReaderActivity activity;

    VolumeKeyListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        Logger.debug("ReaderActivity", "onKey() keyCode: " + keyCode);
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.debug("ReaderActivity", "onKey() getStreamVolume:" + activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            isConsumed = true;
        }
        return isConsumed;
    }
}
