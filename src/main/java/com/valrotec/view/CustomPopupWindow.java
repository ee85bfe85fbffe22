/*
 * PopupWindow whose setup is done through a PopupHelper. create builds a full-screen, touchable
 * popup and dims the activity window to half alpha, and dismiss sets the window alpha back to 1.
 */
package com.valrotec.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

    final PopupHelper helper;

    CustomPopupWindow(Context context) {
        helper = new PopupHelper(context, this);
    }

    public static CustomPopupWindow create(Context context, View contentView) {
        return new PopupBuilder(context)
                .contentView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .alpha(0.5f)
                .touchable(true)
                .build();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        helper.setWindowAlpha(1.0F);
    }

    @Override
    public int getHeight() {
        // Reports the content view's measured size rather than the configured size;
        // PopupBuilder.build measures that view with no limits before returning.
        return helper.popupView.getMeasuredHeight();
    }

    @Override
    public int getWidth() {
        return helper.popupView.getMeasuredWidth();
    }

}
