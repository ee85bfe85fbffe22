/*
 * Fluent builder that collects popup settings in a PopupParams. build creates a CustomPopupWindow
 * and applies the settings to its helper. It passes a layout-based content view to the item
 * callback when one is set, and measures the content view so the window can report its size.
 */
package com.valrotec.view;

import android.content.Context;
import android.view.View;

public class PopupBuilder {

    private final PopupParams params;

    private ItemClickCallback itemClickCallback;

    public PopupBuilder(Context context) {
        params = new PopupParams(context);
    }

    private void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
    }

    public CustomPopupWindow build() {
        CustomPopupWindow popupWindow = new CustomPopupWindow(params.context);
        // Throws IllegalArgumentException when neither a content view nor a layout resource was
        // given.
        params.apply(popupWindow.helper);
        int layoutResId = params.layoutResId;
        // The callback only runs for content inflated from a layout resource, since a given view
        // leaves layoutResId at 0.
        if (null != this.itemClickCallback && layoutResId != 0)
            itemClickCallback.onItemClick(popupWindow.helper.popupView, layoutResId);
        // Measuring with UNSPECIFIED specs gives the view its natural size, which
        // CustomPopupWindow's getWidth and getHeight then return.
        measureView(popupWindow.helper.popupView);
        return popupWindow;
    }

    public PopupBuilder alpha(float alpha) {
        // Alpha is only applied to the activity window when this has been called; otherwise the
        // window's alpha stays as it was.
        this.params.alphaEnabled = true;
        this.params.alpha = alpha;
        return this;
    }

    public PopupBuilder size(int width, int height) {
        this.params.width = width;
        this.params.height = height;
        return this;
    }

    public PopupBuilder contentView(View contentView) {
        this.params.contentView = contentView;
        // Clears any layout id so the given view is the only content source.
        this.params.layoutResId = 0;
        return this;
    }

    public PopupBuilder touchable(boolean touchable) {
        this.params.touchable = touchable;
        return this;
    }
}
