package com.valrotec.ireader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FolderCollapseListener extends AnimatorListenerAdapter {
    final IReaderFolder folder;

    final int position;

    FolderCollapseListener(IReaderFolder folder, int position) {
        this.folder = folder;
        this.position = position;
    }

    /**
     * Cancel and end both call delayedShow, so the book view is shown again whether or not the
     * animation completes.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        folder.delayedShow(folder.bookView, position);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        folder.delayedShow(folder.bookView, position);
    }
}
