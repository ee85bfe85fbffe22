/*
 * Places a menu view behind the activity's content inside one FrameLayout and moves only the
 * content, with setTranslationX, so the menu is revealed rather than moved. Every position comes
 * from percentOpen: applyPercent turns it into offset, visibility and fade, slideTo animates it,
 * and settle turns a finished slide into the open flag and the listener calls.
 * onInterceptTouchEvent decides when to take a gesture from the content, and onTouchEvent follows
 * the drag and snaps on release. attachToActivity needs the activity's layout already set.
 */
package com.valrotec.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu that slides the activity's content aside to show a menu view behind it. It is opened
 * and closed by toggle()/showContent(), or by a horizontal drag when swiping is enabled: while
 * closed a drag may start where the touch mode above allows, while open a tap or drag on the
 * content strip left visible closes it (anywhere with TOUCHMODE_FULLSCREEN behind).
 */
public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left (the content slides right) or on the right. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** Where a drag may start: within the edge margin, anywhere, or nowhere. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: slide the whole window, or only the content below the title. */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Part of the width, in percent, that the content keeps visible while the menu is open. */
    private static final int CONTENT_VISIBLE_PERCENT = 17;
    /**
     * Length in milliseconds of every animated slide, however far it has to go.
     */
    private static final int DURATION = 250;

    private View menu;
    private View content;
    private int mode = LEFT;
    /**
     * Read only while closed; touchModeBehind is read only while open.
     */
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean swipeEnabled = true;
    private boolean fadeEnabled;
    /**
     * Share of alpha the menu loses when closed: alpha is 1 - fadeDegree * (1 - percentOpen), e.g.
     * degree 0.4 gives 0.6 closed and 0.8 half open.
     */
    private float fadeDegree;
    private Drawable shadowDrawable;
    /** 0 closed .. 1 fully open. */
    private float percentOpen;
    /**
     * Changes only in settle, so it lags percentOpen during a drag or an animation.
     */
    private boolean open;
    /**
     * The slide in progress, or null. It is cancelled before any new slide or drag moves the
     * content.
     */
    private ValueAnimator animator;
    private OnMenuOpenedListener openedListener;
    private OnMenuStateListener stateListener;

    private final int touchSlop;
    private final int marginWidth;
    private final int shadowWidth;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set once a move passes startsDrag, and cleared on up or cancel.
     */
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // Edge strip of 48 dp in which a closed menu may be dragged open under TOUCHMODE_MARGIN.
        marginWidth = (int) (48 * density);
        // Width of the shadow drawn beside the content's moving edge.
        shadowWidth = (int) (8 * density);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Layout places the menu by mode, and onLayout then calls applyPercent, which moves the
        // content to the new side.
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Turns dragging on or off; toggle() and showContent() work either way. */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setOnOpenedListener(OnMenuOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnStateListener(OnMenuStateListener listener) {
        stateListener = listener;
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the whole window view (SLIDING_WINDOW)
     * into this view, which takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        // The parent's first child is taken as the content, so the activity's layout must already
        // be set.
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu view behind the content. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // Index 0 draws the menu below the content, so the content covers it until moved.
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies the current visibility and fade to the new menu, so a menu swapped in while open
        // shows at once.
        applyPercent(percentOpen);
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        slideTo(!open, true);
    }

    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    private int getMenuWidth() {
        int width = getWidth();
        // Integer arithmetic: a width of 1080 gives 1080 - 183 = 897 pixels that the content can
        // slide.
        return width - width * CONTENT_VISIBLE_PERCENT / 100;
    }

    private void slideTo(final boolean toOpen, boolean animate) {
        // The old animator is detached before cancel, so its end listener finds a different
        // animator and skips settle.
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
        float target = toOpen ? 1f : 0f;
        // Jumps without animating when asked to, when there is no width yet, or when already at
        // the target; settle still runs so open matches the target.
        if (!animate || getWidth() == 0 || percentOpen == target) {
            applyPercent(target);
            settle(toOpen);
            return;
        }
        // Starts from the current percent, so a slide after a drag continues from where the drag
        // left off; e.g. from 0.6 to 1 only the remaining 0.4 animates, in the same 250 ms.
        final ValueAnimator slide = ValueAnimator.ofFloat(percentOpen, target);
        slide.setDuration(DURATION);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyPercent((Float) animation.getAnimatedValue());
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide has already been replaced by the next one.
                if (animator == slide) {
                    animator = null;
                    settle(toOpen);
                }
            }
        });
        animator = slide;
        slide.start();
    }

    private void settle(boolean nowOpen) {
        // Repeated opens or closes change nothing and call no listener.
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        if (open && openedListener != null) {
            openedListener.onMenuShown();
        }
        if (stateListener != null) {
            // Passes contentShown, the inverse of open.
            stateListener.onStateChanged(!open);
        }
    }

    private void applyPercent(float percent) {
        // Clamped to 0..1, so a drag past either end stops at that edge.
        percentOpen = Math.max(0f, Math.min(1f, percent));
        if (content != null) {
            float offset = percentOpen * getMenuWidth();
            // e.g. half open on a 1080 px view shifts the content 448.5 px right with a left menu,
            // or 448.5 px left with a right menu.
            content.setTranslationX(mode == RIGHT ? -offset : offset);
        }
        if (menu != null) {
            // Hidden when fully closed, so the menu draws nothing and gets no touches.
            menu.setVisibility(percentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
            menu.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - percentOpen) : 1f);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menu != null) {
            // Same width as getMenuWidth, but taken from the measured size because getWidth is not
            // yet set during the first measure.
            int menuWidth = getMeasuredWidth() - getMeasuredWidth() * CONTENT_VISIBLE_PERCENT / 100;
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menu != null) {
            // A right menu sits against the right edge, so its left is the width minus the menu
            // width, e.g. 1080 - 897 = 183.
            int menuLeft = mode == RIGHT ? getWidth() - menu.getMeasuredWidth() : 0;
            menu.layout(menuLeft, 0, menuLeft + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        // Re-applies the offset after every layout, since getMenuWidth changes with the width.
        applyPercent(percentOpen);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && content != null && percentOpen > 0) {
            // Uses the content's translated x, so the shadow follows the moving edge; with a right
            // menu that edge is the content's right side.
            int edge = (int) (mode == RIGHT ? content.getX() + content.getWidth() : content.getX());
            if (mode == RIGHT) {
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            } else {
                // With a left menu, the shadow sits just left of the content's left edge, over the
                // menu.
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
    }

    /** True when x lies on the part of the content that is still visible. */
    private boolean isOnContent(float x) {
        if (content == null) {
            return false;
        }
        float offset = percentOpen * getMenuWidth();
        // e.g. width 1080, fully open with a left menu: the offset is 897, so only x >= 897 counts
        // as content.
        return mode == RIGHT ? x <= getWidth() - offset : x >= offset;
    }

    private boolean canStartDrag() {
        if (!swipeEnabled) {
            return false;
        }
        if (open) {
            // While open, a drag may start anywhere under TOUCHMODE_FULLSCREEN behind; otherwise
            // only on the visible content strip.
            return touchModeBehind == TOUCHMODE_FULLSCREEN || isOnContent(downX);
        }
        switch (touchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                // Only within marginWidth of the menu's edge, e.g. x < 48 dp for a left menu.
                return mode == RIGHT ? downX > getWidth() - marginWidth : downX < marginWidth;
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Needs a horizontal move beyond the touch slop and larger than the vertical move, so
        // vertical scrolls in the content keep their gesture.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY) && canStartDrag();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the down point for later checks; lastX is the base for the first drag
                // step.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While open, the visible strip of the content belongs to the menu.
                return open && isOnContent(downX);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    // lastX moves to where the drag is recognised, so the slop distance does not
                    // jerk the content.
                    lastX = ev.getX();
                }
                // Returning true takes the rest of the gesture from the content, which then
                // receives a cancel.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached on down only when no child took the touch. Claiming it when a drag could
                // start lets the following moves arrive here.
                return (open && isOnContent(ev.getX())) || canStartDrag();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    // A drag takes over from a running slide, cancelled the same way as in slideTo
                    // so its end callback does nothing.
                    if (animator != null) {
                        ValueAnimator old = animator;
                        animator = null;
                        old.cancel();
                    }
                    int menuWidth = getMenuWidth();
                    // The step since the previous move, as a share of the menu width; e.g. a 90 px
                    // move with a 900 px menu adds 0.1.
                    float delta = ev.getX() - lastX;
                    lastX = ev.getX();
                    // Skips the update before the view has a width, which would otherwise divide
                    // by zero.
                    if (menuWidth > 0) {
                        applyPercent(percentOpen + (mode == RIGHT ? -delta : delta) / menuWidth);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearer side: above half open it opens, and at or below half it
                    // closes.
                    slideTo(percentOpen > 0.5f, true);
                } else if (open && isOnContent(ev.getX())) {
                    // A tap without a drag on the visible content closes the menu.
                    showContent(true);
                }
                // Consumes every event, so the gesture stays with this view.
                return true;
            default:
                return true;
        }
    }
}
