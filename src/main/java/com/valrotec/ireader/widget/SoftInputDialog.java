/*
 * Drives ShelfAdapter.inputBar together with the soft keyboard. showSoftInput announces the
 * opening over EventBus, toggles the keyboard and grows the bar. dismissOnSoftInput runs on an
 * outside touch or the Back key: it shrinks and hides the bar, hides the keyboard 300 ms later and
 * announces the closing.
 */
package com.valrotec.ireader.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.anarchy.classify.util.DebugLog;
import com.valrotec.ireader.ShelfAdapter;

import org.greenrobot.eventbus.EventBus;

public class SoftInputDialog extends OutsideTouchDialog {
    Context context;

    public SoftInputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setupKeyListener();
    }

    private void setupKeyListener() {
        setOnKeyListener(new SoftInputKeyListener(this));
    }


    public boolean dismissOnSoftInput() {
        boolean isShowing = false;
        // Only a visible bar is closed; the return value lets callers consume the touch or key
        // only when something was closed.
        if (ShelfAdapter.inputBar.getVisibility() == View.VISIBLE) {
            isShowing = true;

            final ObjectAnimator anim = ObjectAnimator.ofFloat(ShelfAdapter.inputBar, "scaleX", 1.0f, 0.0f).setDuration(300);
            anim.addListener(new SoftInputAnimListener(this));
            anim.start();


            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new HideSoftInputRunnable(this), 300);

            EventBus.getDefault().post(new String("onSoftInputClose"));
        }


        return isShowing;
    }

    @Override
    protected boolean onTouchOutside(MotionEvent event) {
        DebugLog.log("touch outside");
        return dismissOnSoftInput();
    }

    public void showSoftInput() {

        EventBus.getDefault().post(new String("onSoftInputOpen"));
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(ShelfAdapter.inputBar, "scaleX", 0.0f, 1.0f).setDuration(300);
        anim.start();
    }


}
