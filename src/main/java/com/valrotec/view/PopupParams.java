/*
 * Settings holder filled by PopupBuilder and pushed to a PopupHelper in apply. apply works in a
 * fixed order: content first, then size, touch behaviour, optional window alpha and optional
 * animation style.
 */
package com.valrotec.view;

import android.content.Context;
import android.view.View;

class PopupParams {

    public Context context;
    public View contentView;
    public int layoutResId;
    public int width;
    public int height;
    /**
     * Defaults to true, so a builder that never calls touchable gets a popup with outside touch
     * and focus on.
     */
    public boolean touchable = true;

    // Alpha
    public boolean alphaEnabled;
    public float alpha;

    // animation
    public boolean animationEnabled;
    public int animationStyle;

    public PopupParams(Context context) {
        this.context = context;
    }

    public void apply(PopupHelper helper) {
        // A given view is preferred over a layout id. With neither, it throws before any other
        // setting is applied.
        if (contentView != null) {
            helper.setContentView(contentView);
        } else if (layoutResId != 0) {
            helper.setLayoutResource(layoutResId);
        } else {
            throw new IllegalArgumentException("PopupView's contentView is null");
        }
        helper.setSize(width, height);
        helper.setTouchable(touchable);

        if (alphaEnabled) {
            helper.setWindowAlpha(alpha);
        }

        if (animationEnabled) {
            helper.setAnimationStyle(animationStyle);
        }
    }

}
