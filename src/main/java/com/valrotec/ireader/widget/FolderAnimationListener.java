/*
 * Runs when an IReaderFolder background animation ends: it detaches itself from the background's
 * animator and, in visibility mode 0, hides the background once the folder holds at most one
 * child.
 */
package com.valrotec.ireader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FolderAnimationListener extends AnimatorListenerAdapter {
    final IReaderFolder folder;

    FolderAnimationListener(IReaderFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener keeps later animations on the same background from running this
        // end logic again.
        folder.background.animate().setListener(null);

        switch (folder.visibilityMode) {
            case 0:
                // 只剩一个子视图时隐藏背景
                if (folder.getChildCount() <= 1) {
                    folder.background.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
