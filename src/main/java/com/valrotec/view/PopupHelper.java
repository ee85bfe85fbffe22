/*
 * Applies popup settings to a PopupWindow. It resolves the content view from either a layout
 * resource or a given view, sizes the window, and sets touch behaviour and animation. It also
 * changes the host activity window's alpha. popupView keeps the resolved content so
 * CustomPopupWindow can report its measured size.
 */
package com.valrotec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {

    private PopupWindow popupWindow;
    View popupView;

    private Context context;
    private Window window;
    private int layoutResId;
    private View customView;

    PopupHelper(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /*Apply content view*/
    private void applyContent() {
        // A layout resource wins and is inflated with no parent. If neither source is set,
        // popupView keeps its previous value.
        if (layoutResId != 0) {
            popupView = LayoutInflater.from(this.context).inflate(layoutResId, null);
        } else if (customView != null) {
            popupView = customView;
        }
        popupWindow.setContentView(popupView);
    }

    final void setSize(int w, int h) {
        // A zero in either dimension makes both wrap content. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) are nonzero, so they pass through unchanged.
        if (w == 0 || h == 0) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(w);
            popupWindow.setHeight(h);
        }
    }

    void setTouchable(boolean touchable) {
        // transparent background; outside touch and focus follow the flag
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The same flag drives outside touch and focus, so a touchable popup also takes focus and
        // key events from the activity.
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    final void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /*Set window alpha*/
    void setWindowAlpha(float alpha) {
        // The context must be an Activity, or the cast throws ClassCastException. The alpha
        // changes the whole activity window, not only the popup.
        this.window = ((Activity) this.context).getWindow();
        WindowManager.LayoutParams windowParams = this.window.getAttributes();
        windowParams.alpha = alpha;
        this.window.setAttributes(windowParams);
    }

    public void setLayoutResource(int layoutResId) {
        // Clearing the other source keeps exactly one of layoutResId and customView set before the
        // content is applied.
        this.customView = null;
        this.layoutResId = layoutResId;
        applyContent();
    }

    public void setContentView(View view) {
        this.customView = view;
        this.layoutResId = 0;
        applyContent();
    }

}
