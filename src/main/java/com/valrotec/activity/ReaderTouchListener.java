/*
 * Makes the reader's font size and spacing buttons act at once on press and keep repeating while
 * held. A press performs one step and posts a numbered message to RepeatHandler after 500 ms, and
 * RepeatHandler repeats the same step every 100 ms until release or cancel removes all pending
 * messages. The message numbers 1 to 10 here must match the cases in RepeatHandler.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.valrotec.R;

class ReaderTouchListener implements View.OnTouchListener {
    /**
     * Created in the constructor as a RepeatHandler that reaches back through this listener for
     * both the activity and this same handler.
     */
    Handler handler;

    final ReaderActivity activity;

    ReaderTouchListener(final ReaderActivity activity) {
        this.activity = activity;
        handler = new RepeatHandler(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Releasing, or a cancelled gesture, clears every pending repeat message, which stops
        // whichever adjustment was running.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacksAndMessages(null);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Holding a button for 1 s gives a step on press, one at 500 ms and one at each of
            // 600, 700, 800, 900 and 1000 ms, about seven in all.
            switch (v.getId()) {
                case R.id.font_increase:
                    // The new size returned by incFontSize is shown in fontSizeText; the spacing
                    // cases update no text here.
                    activity.fontSizeText.setText(String.valueOf(activity
                            .incFontSize(1)));
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case R.id.font_decrease:
                    activity.fontSizeText.setText(String.valueOf(activity
                            .incFontSize(-1)));
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case R.id.line_space_increase:
                    activity.adjustLineGap(true);
                    handler.sendEmptyMessageDelayed(3, 500);
                    break;
                case R.id.line_space_decrease:
                    activity.adjustLineGap(false);
                    handler.sendEmptyMessageDelayed(4, 500);
                    break;
                case R.id.text_space_increase:
                    activity.adjustCharGap(true);
                    handler.sendEmptyMessageDelayed(5, 500);
                    break;
                case R.id.text_space_decrease:
                    activity.adjustCharGap(false);
                    handler.sendEmptyMessageDelayed(6, 500);
                    break;
                case R.id.paragraph_space_increase:
                    activity.adjustParagraphGap(true);
                    handler.sendEmptyMessageDelayed(7, 500);
                    break;
                case R.id.paragraph_space_decrease:
                    activity.adjustParagraphGap(false);
                    handler.sendEmptyMessageDelayed(8, 500);
                    break;
                case R.id.line_et_increase:
                    handler.sendEmptyMessageDelayed(9, 500);
                    activity.adjustMarginTop(true);
                    break;
                case R.id.line_et_decrease:
                    handler.sendEmptyMessageDelayed(10, 500);
                    activity.adjustMarginTop(false);
                    break;
                default:
            }
        }
        // Returning true on every event keeps the view receiving the later ACTION_UP or
        // ACTION_CANCEL that stops the repeat.
        return true;
    }
}
