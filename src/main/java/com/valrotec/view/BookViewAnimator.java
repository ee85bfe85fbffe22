/*
 * Animates a shelf book opening to full screen and closing back. openBook adds a window-level
 * overlay holding a background image and a copy of the cover, both placed at the tile's window
 * position. It then animates their translation and scale so they fill the screen, and schedules
 * delayTask on openTimer 80ms later. closeBook animates the same views toward targetLocation.
 * onAnimationEnd counts finished animations against pendingAnimations, and the opened flag decides
 * whether an end belongs to opening or closing. openBook must run before closeBook, because
 * closeBook calls the listener it stores.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.anarchy.classify.util.DebugLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valrotec.R;
import com.valrotec.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookViewAnimator extends RelativeLayout implements Animator.AnimatorListener {
    private ImageView backgroundView;
    private BookView bookView;
    private int bookIndex;
    private float bgScaleX;
    private float bgScaleY;
    private FrameLayout overlayLayout;
    ImageView coverView;
    private float coverScaleX;
    private float coverScaleY;
    private float coverStartScaleX;
    private float coverStartScaleY;
    private int[] bookLocation = new int[2];
    private BookViewListener listener;
    /**
     * False while the book is opening or closed; it becomes true only after every counted open
     * animation has ended.
     */
    private AtomicBoolean opened = new AtomicBoolean(false);
    /**
     * Counts up toward pendingAnimations while opening and back down to zero while closing.
     */
    private AtomicInteger finishedAnimations = new AtomicInteger(0);
    private float offsetX = 0;
    private float offsetY = 0;
    private int pendingAnimations;
    private int screenWidth;
    private int screenHeight;
    private int[] targetLocation = new int[2];
    private String logTag = "BookViewAnimator";
    ObjectAnimator coverAnimator;
    public Timer openTimer = new Timer();
    public Timer closeTimer = new Timer();
    Handler handler = new AnimatorHandler(this);
    TimerTask pendingTask;
    TimerTask delayTask = new AnimatorTimerTask(this);

    private Context context;
    private RecyclerView recyclerView;
    private WindowManager windowManager;

    public BookViewAnimator(Context context, RecyclerView recyclerView, BookView bookView, int bookIndex) {
        super(context);
        this.context = context;
        this.recyclerView = recyclerView;
        this.bookView = bookView;
        this.bookIndex = bookIndex;
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public BookViewAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public BookViewAnimator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    final void animateProperty(View target, String propertyName, float from, float to, boolean open, int duration) {
        // Each animation started here is counted before it starts, so onAnimationEnd knows how
        // many ends to wait for.
        pendingAnimations += 1;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName,
                new float[]{from, to}).setDuration(duration);
        objectAnimator.addListener(this);
        objectAnimator.start();
    }

    private void startOpenAnimation() {
        // Scaling from the top-left corner keeps each view anchored at its translated origin while
        // it grows right and down.
        ViewHelper.setPivotX(backgroundView, 0.0F);
        ViewHelper.setPivotY(backgroundView, 0.0F);
        ViewHelper.setPivotX(coverView, 0.0F);
        ViewHelper.setPivotY(coverView, 0.0F);

        // Starts the count from zero for this open.
        pendingAnimations = 0;

        DebugLog.log("background translationX : " + bookLocation[0] + "--" + offsetX + "translationY : " + bookLocation[1] + "--" + offsetY);
        // The views start at the tile's window location and move to offsetX/offsetY. Those offsets
        // cancel the layout margins, so both views end at the window's top-left.
        animateProperty(backgroundView, "translationX", bookLocation[0], offsetX, true, 800);
        animateProperty(backgroundView, "translationY", bookLocation[1], offsetY, true, 800);

        DebugLog.log("background scaleX : --" + bgScaleX + "scaleY : --" + bgScaleY);
        animateProperty(backgroundView, "scaleX", 1.0F, bgScaleX, true, 800);
        animateProperty(backgroundView, "scaleY", 1.0F, bgScaleY, true, 800);

        animateProperty(coverView, "translationX", bookLocation[0], offsetX, true, 800);
        animateProperty(coverView, "translationY", bookLocation[1], offsetY, true, 800);

        DebugLog.log("cover scaleX : --" + coverScaleX + "scaleY : --" + coverScaleY);
        animateProperty(coverView, "scaleY", 1.0F, coverScaleY, true, 800);

        coverAnimator = ObjectAnimator.ofFloat(coverView, "scaleX", new float[]{1.0F, coverScaleX});
        coverAnimator.setDuration(800);
        coverAnimator.addListener(this);
        coverAnimator.start();

        // This counts coverAnimator, which is started directly rather than through
        // animateProperty. With the seven animateProperty calls above, opening waits for 8 ends.
        pendingAnimations += 1;
        // A TimerTask can be scheduled only once, so each open schedules a new delayTask.
        delayTask = new AnimatorTimerTask(this);
        openTimer.schedule(delayTask, 80L);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // A full-screen application panel window with a translucent RGBA_8888 surface, so the tile
        // stays visible beneath the animated views.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                PixelFormat.RGBA_8888);
    }

    public void setBackgroundImage() {
        this.backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_open_bg));
    }

    public synchronized void openBook(BookViewListener listener, int topOffset) {
        this.listener = listener;
        Log.i(this.logTag, "[startOpenBookAnimation]");
        // While an overlay is up (the book opening, open or closing) a second open does nothing.
        if (!this.opened.get() && this.overlayLayout == null) {
            this.overlayLayout = new FrameLayout(this.context);
            // The tile's position in the window becomes the start translation for both views.
            this.bookView.getLocationInWindow(this.bookLocation);
            this.windowManager.addView(overlayLayout, createLayoutParams());

            this.coverView = new ImageView(this.context);
            this.coverView.setImageDrawable(new BitmapDrawable(this.bookView.getBook().getCover()));
            this.backgroundView = new ImageView(this.context);
            setBackgroundImage();

            RectF coverRect = this.bookView.getCoverRect();
            // The tile's grandparent must be a FrameLayout. Its layout params are copied as a
            // base, then the margins and size are overwritten to the cover bitmap's box.
            FrameLayout parent = (FrameLayout) this.bookView.getParent().getParent();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parent.getLayoutParams());
            layoutParams.leftMargin = BookView.getBadgeOffset();
            layoutParams.topMargin = BookView.getBadgeOffset();
            layoutParams.rightMargin = BookView.getBadgeOffset();
            layoutParams.bottomMargin = BookView.getBorderWidth();
            layoutParams.height = BookView.getBitmapHeight();
            layoutParams.width = BookView.getBitmapWidth();
            this.offsetY = (-layoutParams.topMargin);
            this.offsetX = (-layoutParams.leftMargin);

            // The background is added first so the cover draws above it.
            overlayLayout.addView(backgroundView, layoutParams);
            overlayLayout.addView(coverView, layoutParams);

            // Close destination: x is the left edge of the list's first child, so the list must
            // have at least one child. y is the status bar height plus the caller's topOffset plus
            // the shelf gap.
            this.targetLocation[0] = this.recyclerView.getChildAt(0).getLeft();
            this.targetLocation[1] = (ScreenUtil.getStatusBarHeight(context) + topOffset + BookView.getShelfGap());

            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            // The scale at which the cover rect fills the display. A 1080px-wide screen over a
            // 180px-wide cover gives 6.0. The background reuses both factors.
            this.coverScaleX = (this.screenWidth / (coverRect.right - coverRect.left));
            this.coverScaleY = (this.screenHeight / (coverRect.bottom - coverRect.top));
            this.bgScaleX = this.coverScaleX;
            this.bgScaleY = this.coverScaleY;
            // Closing starts the cover's X scale at a third of the full-screen width factor, with
            // the full factor for Y.
            this.coverStartScaleX = (this.bgScaleX / 3.0F);
            this.coverStartScaleY = this.bgScaleY;

            startOpenAnimation();
        }
    }

    public synchronized void closeBook() {
        Log.i(this.logTag, "[startCloseBookAnimation]");

        // The listener is notified even when nothing will animate. If the book is still opening,
        // that notification is the only effect.
        listener.onCloseAnimationStart();
        if (opened.get()) {
            pendingAnimations = 0;

            animateProperty(backgroundView, "translationX", offsetX, targetLocation[0], false, 500);
            animateProperty(backgroundView, "translationY", offsetY, targetLocation[1], false, 500);

            animateProperty(backgroundView, "scaleX", bgScaleX, 1.0F, false, 500);
            animateProperty(backgroundView, "scaleY", bgScaleY, 1.0F, false, 500);

            animateProperty(coverView, "translationX", offsetX, targetLocation[0], false, 500);
            animateProperty(coverView, "translationY", offsetY, targetLocation[1], false, 500);

            animateProperty(coverView, "scaleX", coverStartScaleX, 1.0F, false, 500);
            animateProperty(coverView, "scaleY", coverStartScaleY, 1.0F, false, 500);

            // Turns the cover copy from -180 to 0 degrees around its vertical axis while it
            // shrinks back.
            animateProperty(coverView, "rotationY", -180.0F, 0.0F, false, 500);
        }
    }

    public AtomicBoolean getOpenedFlag() {
        return this.opened;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // An end that arrives while opened is false is counted as part of opening.
        if (!opened.get()) {
            if (finishedAnimations.incrementAndGet() >= pendingAnimations) {
                Log.i(this.logTag, "[onAnimationEnd] open completed");

                opened.set(true);
                if (listener != null) {
                    listener.onOpenAnimationEnd();
                }
            }
        } else if (finishedAnimations.decrementAndGet() <= 0) {
            Log.i(this.logTag, "[onAnimationEnd] close completed");

            // The counter has returned to zero, so the close is finished and the overlay goes
            // away.
            removeOverlay();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    public void removeOverlay() {
        // The flag is cleared first; when no overlay exists, clearing it is the only effect.
        opened.set(false);
        if (overlayLayout != null) {
            windowManager.removeView(overlayLayout);
            overlayLayout = null;
        }
    }
}
