/*
 * Handles the brightness minus and plus buttons by moving the brightness SeekBar 5 steps and
 * clamping the result to the bar's range. On some devices the panel swaps in an alternate SeekBar
 * first, and the step is then applied to that bar.
 */
package com.valrotec.activity;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

import com.valrotec.R;
import com.valrotec.util.Logger;

class BrightnessStepClickListener implements View.OnClickListener {
    final ReaderActivity activity;
    final View view;

    BrightnessStepClickListener(ReaderActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SeekBar brightnessSeekBar = (SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek);

        String deviceID = Build.ID;
        String deviceManufacturer = Build.MANUFACTURER;
        // When the manufacturer or build ID contains one of the listed vendor markers (compared in
        // lower case), the standard bar is hidden and the alternate bar is shown and used; each
        // check is guarded against a null value.
        if ((deviceID != null || deviceManufacturer != null) && ((deviceManufacturer != null && deviceManufacturer.toLowerCase().contains("xiaomi")) || (deviceID != null && deviceID.toLowerCase().contains("miui")))) {

            view.findViewById(R.id.ycbs_read_option_bright_seek).setVisibility(View.GONE);
            view.findViewById(R.id.ycbs_read_option_bright_seek_miui).setVisibility(View.VISIBLE);
            brightnessSeekBar =  (SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek_miui);
        }

        int progress = brightnessSeekBar.getProgress();
        Logger.debug("ReaderActivity", "showReaderOptionBright(): onClick(): " + progress);

        switch (v.getId()) {
            case R.id.ycbs_read_option_bright_minus:
                // Clamps at 0 instead of going negative: progress 3 becomes 0, and progress 12
                // becomes 7.
                if (progress <= 5)
                    progress = 0;
                else
                    progress -= 5;
                break;

            case R.id.ycbs_read_option_bright_plus:
                // Clamps at the bar's maximum: with a max of 100, progress 97 becomes 100, and
                // progress 90 becomes 95.
                if (progress >= brightnessSeekBar.getMax() - 5)
                    progress = brightnessSeekBar.getMax();
                else
                    progress += 5;
                break;
        }

        // Any other view id leaves progress unchanged, so the bar is set to its current value.
        brightnessSeekBar.setProgress(progress);
    }
}
