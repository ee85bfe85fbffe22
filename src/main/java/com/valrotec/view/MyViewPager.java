/*
 * A ViewPager that takes over a touch gesture once the finger has moved far enough horizontally
 * from where it went down, and otherwise leaves moves to its children.
 */
package com.valrotec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrotec.util.ScreenUtil;

public class MyViewPager extends ViewPager {
    private float lastTouchX;
    private int touchSlop;

    public MyViewPager(Context context) {
        super(context);
        touchSlop = ScreenUtil.dpToPx(context, 7.0F);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ScreenUtil.dpToPx(context, 7.0F);
    }

    // Intercept a move only once it has drifted horizontally beyond the slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // dx is measured from the DOWN point, not from the previous move. At density 3 the 7dp
            // slop is 21px, so a 20px drift returns false and 21px returns true. Vertical movement
            // alone is never intercepted here.
            float dx = Math.abs(event.getX() - lastTouchX);
            if (dx < touchSlop) {
                return false;
            } else {
                return true;
            }
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }
}
