/*
 * Builds a GridLayoutManager with the given span count and keeps the context and a scroll speed
 * value in fields.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class SpeedGridLayoutManager extends GridLayoutManager{
    private float scrollSpeed = 0.03f;
    private Context context;

    public SpeedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;

    }


}
