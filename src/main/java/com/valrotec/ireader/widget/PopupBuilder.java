/*
 * Wraps a PopupWindow around a content view and configures it with chained setters. A click on the
 * registered dismiss view and the Back key (through PopupKeyListener) both end in dismiss(true).
 * That call closes the popup and then notifies the DismissCallback if one is set.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * contentView becomes the popup's content view. Dismiss and ignore ids are looked up inside it.
 */
public class PopupBuilder implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View contentView;
    private Context context;
    private int ignoredId;
    private int triggerId;
    private DismissCallback dismissListener;

    public PopupBuilder(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        // This PopupWindow constructor starts at width and height 0, so setPopupWidth and
        // setPopupHeight are needed before showing.
        popupWindow = new PopupWindow(this.contentView);
        // A view receives key events only while it has focus, so Back reaches PopupKeyListener
        // only when the popup and its content can take focus.
        this.contentView.setOnKeyListener(new PopupKeyListener(this));
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public PopupBuilder setDismissViewId(int viewId) {
        triggerId = viewId;
        // viewId must exist inside contentView, or findViewById returns null and this throws.
        contentView.findViewById(triggerId).setOnClickListener(this);
        return this;
    }

    public PopupBuilder setPopupFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public PopupBuilder setIgnoredViewId(int viewId) {
        ignoredId = viewId;
        // Registering this listener makes the ignored view consume its own clicks, and onClick
        // then does nothing for its id.
        contentView.findViewById(ignoredId).setOnClickListener(this);
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
        return this;
    }

    public PopupBuilder setPopupWidth(int w) {
        popupWindow.setWidth(w);
        return this;
    }

    public PopupBuilder setFocusableInTouchMode(boolean focus) {
        contentView.setFocusableInTouchMode(focus);
        return this;
    }

    public PopupBuilder setPopupHeight(int h) {
        popupWindow.setHeight(h);
        return this;
    }

    public boolean dismiss(boolean fromUser) {
        boolean dismissed = false;
        // Closes and notifies only a popup that is showing, so on repeated calls the callback
        // fires once and the later calls return false.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss(fromUser);
            }
            dismissed = true;
        }

        return dismissed;
    }

    public PopupBuilder setAnimationStyle(int resId) {
        popupWindow.setAnimationStyle(resId);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != ignoredId && v.getId() == triggerId) {
            dismiss(true);
        }
    }
}
