/*
 * Waits for a folder animation to stop, whether it ends or is canceled, then calls the folder's
 * delayedShow on its bookView with the delay fixed at construction.
 */
package com.valrotec.ireader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FolderCollapseListener extends AnimatorListenerAdapter {
    final IReaderFolder folder;

    final int delay;

    FolderCollapseListener(IReaderFolder folder, int delay) {
        this.folder = folder;
        this.delay = delay;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        folder.delayedShow(folder.bookView, delay);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        folder.delayedShow(folder.bookView, delay);
    }
}
