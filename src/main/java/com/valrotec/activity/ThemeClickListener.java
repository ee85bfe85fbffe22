/*
 * Maps each theme button to a read-mode number, applies it through setReadMode and updates the
 * selection state in the given panel view.
 */
package com.valrotec.activity;

import android.view.View;

import com.valrotec.R;

class ThemeClickListener implements View.OnClickListener {
    final ReaderActivity activity;
    final View view;

    ThemeClickListener(ReaderActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A click from any id not listed below applies read mode 0.
        int readMode = 0;
        // theme buttons by view id
        switch (v.getId()) {
            case R.id.reader_theme_blue:
                readMode = 6;
                break;
            case R.id.reader_theme_eye:
                readMode = 3;
                break;
            case R.id.reader_theme_girl:
                readMode = 5;
                break;
            case R.id.reader_theme_parchment:
                readMode = 2;
                break;
            case R.id.reader_theme_purple:
                readMode = 7;
                break;
            case R.id.reader_theme_refinement:
                readMode = 8;
                break;
            case R.id.reader_theme_reminisence:
                readMode = 4;
                break;
            default:
                break;
        }

        // The mode is applied before updateReadModeState refreshes the panel view to match it.
        activity.setReadMode(readMode);
        activity.updateReadModeState(view, readMode);
    }
}
