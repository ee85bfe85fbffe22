/*
 * Dialog base that routes touches outside its window, with the bounds widened by the window touch
 * slop, to the subclass's onTouchOutside.
 */
package com.valrotec.ireader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OutsideTouchDialog extends Dialog {

    public OutsideTouchDialog(Context context, int theme) {
        super(context, theme);
    }

    protected boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        // With a slop of 16 and a window 500 px wide, x = 510 still counts as inside and x = 520
        // as outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    protected abstract boolean onTouchOutside(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchOutside runs only for outside touches; when it returns false, Dialog.onTouchEvent
        // handles the event as usual.
        return isTouchOutside(getContext(), event) && onTouchOutside(event) || super.onTouchEvent(event);
    }
}
