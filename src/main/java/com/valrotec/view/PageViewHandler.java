/*
 * Drives the page view's auto-scroll one step per message 0. Each step moves revealY down by the
 * current speed step, redraws only the newly revealed strip, and schedules the next message after
 * that step's delay. Once revealY reaches the page height it tells the auto-scroll listener.
 */
package com.valrotec.view;

import android.os.Handler;
import android.os.Message;

import com.valrotec.util.Logger;

class PageViewHandler extends Handler {

    final PageView view;

    PageViewHandler(PageView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 0:
                // Steps only while auto-scroll mode is 1 and the current and next pages differ;
                // otherwise it logs and stops without scheduling another message.
                if ((this.view.currentPage != this.view.nextPage) && (this.view.autoScrollMode == 1)) {
                    if (this.view.revealY < this.view.currentPage.getHeight()) {
                        float prevY = this.view.revealY;
                        // speedLevel counts from 1, so level 1 reads speedSteps[0]; its second
                        // value is the step in pixels and its first the delay in ms.
                        this.view.revealY = (this.view.revealY + (Float) this.view.speedSteps[this.view.speedLevel - 1].second);
                        // The redrawn strip runs from the old y to the old y plus the step plus 3
                        // pixels. For example, at y 100 with step 2 it covers rows 100 to 105.
                        this.view.invalidate(0, (int) prevY, this.view.pageWidth,
                                (int) ((Float) this.view.speedSteps[this.view.speedLevel - 1].second + prevY + 3.0F));
                        this.view.autoScrollHandler.sendEmptyMessageDelayed(
                                0, ((Integer) this.view.speedSteps[this.view.speedLevel - 1].first).intValue());
                    } else if (this.view.autoScrollListener != null) {
                        this.view.autoScrollListener.onDone();
                    }
                } else {
                    Logger.debug("PageView", "handleMessage(): stop");
                }
        }
    }
}
