/*
 * Configures an existing Dialog through chained setters, each returning the builder. The dim,
 * gravity, height, type, format and animation setters edit one LayoutParams object that is read
 * lazily from the window. Those edits reach the window only when build() calls setAttributes. The
 * other setters act on the dialog or its window at once. build() also caps the height and returns
 * the same dialog.
 */
package com.valrotec.ireader.widget;

import android.app.Dialog;
import android.view.WindowManager;

public class DialogBuilder {
    WindowManager.LayoutParams windowParams;
    Dialog dialog;
    int maxHeight;
    int animationDuration;

    public DialogBuilder(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Reads the window attributes on first use only, so every attribute setter edits the one
     * object that build() later writes back.
     */
    private WindowManager.LayoutParams ensureWindowParams() {
        if (windowParams == null) {
            windowParams = dialog.getWindow().getAttributes();
        }
        return windowParams;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogBuilder setDimAmount(float amount) {
        ensureWindowParams().dimAmount = amount;
        return this;
    }


    /**
     * Takes effect at once, and Android requires window features to be requested before the
     * dialog's content is set.
     */
    public DialogBuilder requestFeature(int featureId) {
        dialog.getWindow().requestFeature(featureId);
        return this;
    }

    public DialogBuilder setCancelable(boolean b) {
        dialog.setCancelable(b);
        return this;
    }

    public DialogBuilder addWindowFlags(int flags) {
        dialog.getWindow().addFlags(flags);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setGravity(int gravity) {
        ensureWindowParams().gravity = gravity;
        return this;
    }

    public DialogBuilder setHeight(int height) {
        ensureWindowParams().height = height;
        return this;
    }

    public DialogBuilder setWindowType(int windowType) {
        ensureWindowParams().type = windowType;
        return this;
    }

    public DialogBuilder setFormat(int format) {
        ensureWindowParams().format = format;
        return this;
    }

    public DialogBuilder setWindowAnimations(int animRes) {
        ensureWindowParams().windowAnimations = animRes;
        return this;
    }

    public DialogBuilder setBackgroundResource(int resId) {
        dialog.getWindow().setBackgroundDrawableResource(resId);
        return this;
    }

    public DialogBuilder setSoftInputMode(int mode) {
        dialog.getWindow().setSoftInputMode(mode);
        return this;
    }

    /**
     * Caps a fixed window height; 0 or less means no cap.
     */
    public DialogBuilder setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * Duration of the window animation, which itself comes from the style given to
     * setWindowAnimations.
     */
    public DialogBuilder setAnimationDuration(int duration) {
        this.animationDuration = duration;
        return this;
    }

    /**
     * Applies the collected window attributes and returns the dialog.
     */
    public Dialog build() {
        // When no attribute setter has run, windowParams stays null, so both setAttributes and the
        // maxHeight cap are skipped.
        if (windowParams != null) {
            // Only a fixed height above the limit is cut: a height of 900 with maxHeight 600
            // becomes 600, while MATCH_PARENT (-1) and WRAP_CONTENT (-2) are never above a
            // positive cap and pass unchanged.
            if (maxHeight > 0 && windowParams.height > maxHeight) {
                windowParams.height = maxHeight;
            }
            dialog.getWindow().setAttributes(windowParams);
        }
        return dialog;
    }
}
