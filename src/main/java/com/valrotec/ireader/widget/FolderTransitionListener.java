/*
 * Listens to a folder grid's LayoutTransition and removes the stored view from gridLayout when an
 * APPEARING transition ends.
 */
package com.valrotec.ireader.widget;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

class FolderTransitionListener implements LayoutTransition.TransitionListener {
    final IReaderFolder folder;
    final View view;

    FolderTransitionListener(IReaderFolder folder, View view) {
        this.folder = folder;
        this.view = view;
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                                int transitionType) {

    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                              int transitionType) {
        if (transitionType == LayoutTransition.APPEARING) {
            // Removes the view stored at construction, not the view parameter. Only the transition
            // type is checked, so any appearing child that ends its transition triggers the
            // removal.
            folder.gridLayout.removeView(this.view);
        }
    }

}
