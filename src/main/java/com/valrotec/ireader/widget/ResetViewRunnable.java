/*
 * Restores the given view to scale 1 and zero translation, undoing any scale and move transforms
 * left on it.
 */
package com.valrotec.ireader.widget;

import android.view.View;

class ResetViewRunnable implements Runnable {
    final IReaderFolder folder;
    final View view;

    ResetViewRunnable(IReaderFolder folder, View view) {
        this.folder = folder;
        this.view = view;
    }

    @Override
    public void run() {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }
}
