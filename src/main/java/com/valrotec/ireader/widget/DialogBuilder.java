package com.valrotec.ireader.widget;

import android.app.Dialog;
import android.view.WindowManager;

/**
 * Fluent wrapper around a dialog. The attribute setters all edit one cached window LayoutParams
 * object.
 */
public class DialogBuilder {
    WindowManager.LayoutParams windowParams;
    Dialog dialog;

    public DialogBuilder(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Fetched once; every later attribute setter mutates this same instance.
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
     * Window features must be requested before the dialog's content is set, or the platform
     * throws.
     */
    public DialogBuilder requestFeature2(int featureId) {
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
}
