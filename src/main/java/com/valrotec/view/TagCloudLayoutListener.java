/*
 * Global layout listener that sets laidOut and lays out the tags on the first layout pass only;
 * later passes do nothing.
 */
package com.valrotec.view;

import android.view.ViewTreeObserver;

class TagCloudLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TagCloudLinkView view;

    TagCloudLayoutListener(TagCloudLinkView view){
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (!view.laidOut) {
            view.laidOut = true;
            view.layoutTags();
        }
    }
}
