/*
 * Carries out the held-button repeat for ReaderTouchListener. Each message number from 1 to 10
 * maps to one font size or spacing step on the reader activity, the same mapping the listener uses
 * for the first press.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Repeats one layout step every 100 ms. Each case re-sends its own message, so the loop runs until
 * ReaderTouchListener clears the handler on release or cancel.
 */
class RepeatHandler extends Handler {

    /**
     * Gives access to the activity and to owner.handler, which is this handler, because the
     * listener constructs it with itself as owner.
     */
    final ReaderTouchListener owner;

    RepeatHandler(final ReaderTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Font size steps also refresh fontSizeText with the value incFontSize returns,
                // while the spacing and margin cases change layout only.
                owner.activity.fontSizeText.setText(String
                        .valueOf(owner.activity.incFontSize(1)));
                owner.handler.sendEmptyMessageDelayed(1, 100);
                break;
            case 2:
                owner.activity.fontSizeText.setText(String
                        .valueOf(owner.activity.incFontSize(-1)));
                owner.handler.sendEmptyMessageDelayed(2, 100);
                break;
            case 3:
                owner.activity.adjustLineGap(true);
                owner.handler.sendEmptyMessageDelayed(3, 100);
                break;
            case 4:
                owner.activity.adjustLineGap(false);
                owner.handler.sendEmptyMessageDelayed(4, 100);
                break;
            case 5:
                owner.activity.adjustCharGap(true);
                owner.handler.sendEmptyMessageDelayed(5, 100);
                break;
            case 6:
                owner.activity.adjustCharGap(false);
                owner.handler.sendEmptyMessageDelayed(6, 100);
                break;
            case 7:
                owner.activity.adjustParagraphGap(true);
                owner.handler.sendEmptyMessageDelayed(7, 100);
                break;
            case 8:
                owner.activity.adjustParagraphGap(false);
                owner.handler.sendEmptyMessageDelayed(8, 100);
                break;
            case 9:
                owner.activity.adjustMarginTop(true);
                owner.handler.sendEmptyMessageDelayed(9, 100);
                break;
            case 10:
                owner.activity.adjustMarginTop(false);
                owner.handler.sendEmptyMessageDelayed(10, 100);
                break;
            // Any other message number does nothing and is not re-sent, so it neither starts nor
            // continues a loop.
            default:
        }
        // Handler's own handleMessage does nothing, so this call adds no behaviour to the cases
        // above.
        super.handleMessage(msg);
    }

}
