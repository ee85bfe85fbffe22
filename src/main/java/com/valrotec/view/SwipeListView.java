/*
 * ListView that routes touches to SwipeItemLayout rows, so a row can be swiped open sideways while
 * vertical drags scroll the list. A down press picks the row under the finger into swipeItem. The
 * first move past a slop locks the gesture as vertical or horizontal in swipeState. Horizontal
 * gestures go to the row, and the list gets a cancel instead, so it neither scrolls nor clicks. At
 * most one row is kept open: a press anywhere else closes it first.
 */
package com.valrotec.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valrotec.util.ScreenUtil;

public class SwipeListView extends ListView {

    private static final int SWIPING_STATE_NONE = 0;
    private static final int SWIPING_STATE_HORIZONTAL = 1;
    private static final int SWIPING_STATE_VERTICAL = 2;


    /**
     * Adapter position of the row last pressed; a new press on the same position tells a touch on
     * the open row apart from one elsewhere.
     */
    private int touchedPosition;
    /**
     * Row receiving the current gesture, or the open row kept between gestures; null when there is
     * none.
     */
    private SwipeItemLayout swipeItem;

    /**
     * Press point; every move measures total travel from here, not from the last move.
     */
    private float downX, downY;

    /**
     * Given in dp and converted once by initSlop; the vertical slop is the larger one.
     */
    private int horizontalSlop = 3;
    private int verticalSlop = 5;
    private int swipeState;


    public SwipeListView(Context context) {
        super(context);
        initSlop();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlop();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSlop();
    }

    private void initSlop() {
        horizontalSlop = ScreenUtil.dpToPx(getContext(), horizontalSlop);
        verticalSlop = ScreenUtil.dpToPx(getContext(), verticalSlop);
        swipeState = SWIPING_STATE_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean rt = true;
        // With no row held, only a down press enters this block. After a row is picked, every
        // event of the gesture passes through it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || swipeItem != null) {
            int action = MotionEventCompat.getActionMasked(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int oldPos = touchedPosition;
                    downX = ev.getX();
                    downY = ev.getY();
                    swipeState = SWIPING_STATE_NONE;

                    touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                    // Pressing the row that is already open makes the gesture horizontal at once
                    // so the row can be dragged shut. The list never sees this down.
                    if (touchedPosition == oldPos && swipeItem != null && swipeItem.isOpen()) {
                        swipeState = SWIPING_STATE_HORIZONTAL;
                        swipeItem.onSwipe(ev);
                        return rt;
                    }

                    // pointToPosition gives an adapter position, so the first visible position is
                    // subtracted to get a child index. A press on no row yields -1 and a negative
                    // index, for which getChildAt returns null.
                    View currentItemView = getChildAt(touchedPosition - getFirstVisiblePosition());

                    // A press anywhere else while a row is open only closes that row and forgets
                    // it. The down then goes to the list as usual.
                    if (swipeItem != null && swipeItem.isOpen()) {
                        swipeItem.close();
                        swipeItem = null;
                        return super.onTouchEvent(ev);
                    }

                    // A press outside any swipe row (a header, the footer, empty space) holds no
                    // row, so an earlier row gets none of this gesture.
                    if (currentItemView instanceof SwipeItemLayout) {
                        swipeItem = (SwipeItemLayout) currentItemView;
                    } else {
                        swipeItem = null;
                    }

                    if (swipeItem != null) {
                        swipeItem.onSwipe(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Ending a horizontal swipe gives the up to the row, drops the row if it ended
                    // closed, and sends the list a cancel so no item click fires.
                    if (swipeState == SWIPING_STATE_HORIZONTAL) {
                        if (swipeItem != null) {
                            swipeItem.onSwipe(ev);
                            if (!swipeItem.isOpen()) {
                                touchedPosition = ListView.INVALID_POSITION;
                                swipeItem = null;
                            }
                        }
                        // The event object's action is rewritten in place, so the list receives
                        // this same event as a cancel.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return rt;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    float absMoveVertical = Math.abs(ev.getY() - downY);
                    float absmMoveHorizontal = Math.abs(ev.getX() - downX);

                    // Once locked horizontal, every move goes to the row and the list sees only
                    // cancels, so it cannot scroll during the swipe.
                    if (swipeState == SWIPING_STATE_HORIZONTAL) {
                        if (swipeItem != null) {
                            swipeItem.onSwipe(ev);
                        }
                        // Clears the selector's pressed look while the row is being swiped.
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return rt;
                    } else if (swipeState == SWIPING_STATE_NONE) {
                        // Vertical is tested first, so a move past both slops locks vertical. With
                        // slops of 6 and 10 px, a move of 8 px both ways locks horizontal, while
                        // 12 px both ways locks vertical.
                        if (Math.abs(absMoveVertical) > verticalSlop) {
                            swipeState = SWIPING_STATE_VERTICAL;
                        } else if (absmMoveHorizontal > horizontalSlop) {
                            swipeState = SWIPING_STATE_HORIZONTAL;
                        }
                    }
                    break;
            }
        }
        // Down presses, moves before a lock or after a vertical lock, and ups that ended no
        // horizontal swipe all reach the list here.
        rt = super.onTouchEvent(ev);

        return rt;
    }
}
