/*
 * Timer task that, when the timer fires, posts message 1 to the animator's handler so the handler
 * pins the cover's scaleX where it is.
 */
package com.valrotec.view;

import android.os.Message;

import java.util.TimerTask;

class AnimatorFrameTask extends TimerTask {

    final AnimatorTimerTask timerTask;

    AnimatorFrameTask(AnimatorTimerTask task) {
        this.timerTask = task;
    }

    @Override
    public void run() {
        Message localMessage = new Message();
        localMessage.what = 1;
        timerTask.animator.handler.sendMessage(localMessage);
    }
}
