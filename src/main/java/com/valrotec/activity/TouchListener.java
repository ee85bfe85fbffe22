/*
 * Passes every touch on the attached view to the reader's gestureDetector, then returns false so
 * the view still gets the touch.
 */
package com.valrotec.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final ReaderActivity activity;

    TouchListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        return false;
    }
}
