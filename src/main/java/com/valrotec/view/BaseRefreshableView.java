/*
 * A LinearLayout whose helper lays out children by hand. The first child is hung entirely above
 * the top edge, and every later child is placed from one start offset that depends on a second
 * view's height.
 */
package com.valrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaseRefreshableView extends LinearLayout {
    public BaseRefreshableView(Context context) {
        super(context);
    }

    public BaseRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRefreshableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The first child is laid out above the visible area; the following ones start below it.
    protected void layoutChildren(View offsetView, int left) {
        int childCount = getChildCount();
        int top = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();
            if (index == 0) {
                child.layout(left, -height, width, 0);
                // top moves only here, so all later children share one top. With a 60px first
                // child and a 20px offsetView, top becomes 40 and each later child spans 40 to 40
                // + height + 20.
                top += height - offsetView.getHeight();
            } else {
                child.layout(left, top, width, top + height + offsetView.getHeight());
            }
        }
    }
}
