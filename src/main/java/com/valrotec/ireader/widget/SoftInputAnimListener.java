/*
 * When the input bar's shrink animation ends, hides the bar with GONE; after that,
 * dismissOnSoftInput sees it as not visible and returns false.
 */
package com.valrotec.ireader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valrotec.ireader.ShelfAdapter;

class SoftInputAnimListener extends AnimatorListenerAdapter {
    final SoftInputDialog dialog;

    SoftInputAnimListener(SoftInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        ShelfAdapter.inputBar.setVisibility(View.GONE);
    }
}
