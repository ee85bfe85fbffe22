/*
 * Main-thread handler for the book animator's timer messages. Message 1 pins the cover animator at
 * its current scaleX value. Message 2 starts a rotationY animation of the cover view from 0 to
 * -180 through animateProperty.
 */
package com.valrotec.view;

import android.os.Handler;
import android.os.Message;

class AnimatorHandler extends Handler {

    final BookViewAnimator animator;

    AnimatorHandler(BookViewAnimator animator){
        super();
        this.animator = animator;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 1:
                String str = animator.coverAnimator.getAnimatedValue("scaleX").toString();
                float f = Float.parseFloat(str);
                // Giving both ends the same value keeps the animator running but holds scaleX
                // still at the value read just above.
                animator.coverAnimator.setFloatValues(new float[] { f, f });
                break;
            case 2:
                animator.animateProperty(animator.coverView, "rotationY", 0.0f, -180.0f, true,
                        520);
                break;
        }
        super.handleMessage(message);
    }
}
