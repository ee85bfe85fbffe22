/*
 * Timer task that posts message 2 to start the cover rotation on the main thread, then schedules
 * an AnimatorFrameTask on closeTimer 50 ms later and keeps it in pendingTask.
 */
package com.valrotec.view;

import android.os.Message;

import java.util.TimerTask;

class AnimatorTimerTask extends TimerTask {

    final BookViewAnimator animator;

    AnimatorTimerTask(BookViewAnimator animator){
        this.animator = animator;
    }

    @Override
    public void run() {
        animator.pendingTask = new AnimatorFrameTask(this);
        Message localMessage = new Message();
        localMessage.what = 2;
        animator.handler.sendMessage(localMessage);
        animator.closeTimer.schedule(animator.pendingTask, 50L);
    }
}
