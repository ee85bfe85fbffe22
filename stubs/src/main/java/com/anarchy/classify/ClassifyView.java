/*
 * Each grid gets its own DragHandler, registered as an item touch listener, which feeds touches to
 * its GestureDetector only while no drag is active. Once the adapter accepts a long press, the
 * handler intercepts the rest of the gesture, shifts the pressed cell by the finger's offset from
 * the down point, and marks as merge target a main cell whose middle half lies under the finger.
 * The static dragging flag is shared by every instance and both grids. On release the handler
 * merges into that target, or moves the item, or only resets the cell. expand builds the folder
 * dialog once, then sets the adapter's subParent, which the dialog's dismiss listener sets back to
 * -1.
 */
package com.anarchy.classify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anarchy.classify.simple.PrimitiveSimpleAdapter;
import com.anarchy.classify.simple.widget.CanMergeView;

/**
 * Stand-in for ClassifyView of com.anarchy.classify (the drag-and-group grid library): a main RecyclerView grid
 * of items and groups, and a sub grid of one group's members shown in a dialog when the group is tapped. A long
 * press starts a drag: the item follows the finger; dropped on the middle of another main item it is merged into
 * it (adapter canMergeItem/onMerged), dropped elsewhere on another item it moves there (onMove, or onSubMove in
 * the sub grid). The drag callback hears each step.
 */
public class ClassifyView extends FrameLayout {
    /** Scale of a group cell's content against the item view (1: same size). */
    public static float mergeScaleX = 1f;
    public static float mergeScaleY = 1f;
    private static boolean dragging;

    /** Span count of both grids. */
    protected int spanCount = 3;
    /** The folder dialog holding the sub grid. */
    protected Dialog subDialog;

    private final RecyclerView mainRecycler;
    private final RecyclerView subRecycler;
    private View subContent;
    private PrimitiveSimpleAdapter adapter;
    private DragCallback dragCallback;
    private final DragHandler mainHandler;

    public ClassifyView(Context context) {
        this(context, null);
    }

    public ClassifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainRecycler = createMainRecyclerView(context, attrs);
        addView(mainRecycler);
        mainHandler = new DragHandler(mainRecycler, true);
        subRecycler = createSubRecyclerView(context, attrs);
        new DragHandler(subRecycler, false);
    }

    /** Builds the main grid. */
    protected RecyclerView createMainRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        return recyclerView;
    }

    /** Builds the sub grid. */
    protected RecyclerView createSubRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        return recyclerView;
    }

    /** Creates the folder dialog. */
    protected Dialog createSubDialog() {
        return new Dialog(getContext());
    }

    /** Creates the folder dialog's content; the sub grid is added to it as its last child. */
    protected View createSubContent() {
        return new FrameLayout(getContext());
    }

    /** Called before the folder dialog shows. */
    public void onSubDialogShow() {
    }

    /** Hides the folder dialog. */
    public void hideSubDialog() {
        if (subDialog != null) {
            subDialog.dismiss();
        }
    }

    public static boolean isDragging() {
        return dragging;
    }

    public RecyclerView getRecyclerView() {
        return mainRecycler;
    }

    public RecyclerView getShelfRecycler() {
        return mainRecycler;
    }

    public RecyclerView getSubRecycler() {
        return subRecycler;
    }

    public GestureDetector getTouchHandler() {
        return mainHandler.detector;
    }

    public PrimitiveSimpleAdapter getAdapter() {
        return adapter;
    }

    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(PrimitiveSimpleAdapter adapter) {
        this.adapter = adapter;
        adapter.classifyView = this;
        mainRecycler.setAdapter(adapter.getMainAdapter());
        subRecycler.setAdapter(adapter.getSubAdapter());
    }

    /** Opens the folder dialog on the group at mainPosition. */
    public void expand(int mainPosition) {
        if (subDialog == null) {
            subDialog = createSubDialog();
            subContent = createSubContent();
            if (subContent instanceof ViewGroup) {
                ((ViewGroup) subContent).addView(subRecycler);
            }
            subDialog.setContentView(subContent);
            subDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.subParent = -1;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        adapter.subParent = mainPosition;
        adapter.notifySubChanged();
        adapter.onSubDialogShow(subDialog, subContent, mainPosition);
        onSubDialogShow();
        subDialog.show();
    }

    /** Closes the folder dialog. */
    public void collapse() {
        if (isExpanded()) {
            hideSubDialog();
            adapter.notifyMainChanged();
        }
    }

    public boolean isExpanded() {
        return subDialog != null && subDialog.isShowing();
    }

    /** Long press detection and the drag itself, for one grid. */
    private class DragHandler extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        final RecyclerView recycler;
        final boolean main;
        final GestureDetector detector;
        int from = RecyclerView.NO_POSITION;
        int mergeTarget = RecyclerView.NO_POSITION;
        View draggedView;
        float downX;
        float downY;
        boolean active;

        DragHandler(RecyclerView recycler, boolean main) {
            this.recycler = recycler;
            this.main = main;
            detector = new GestureDetector(recycler.getContext(), this);
            recycler.addOnItemTouchListener(this);
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            View child = recycler.findChildViewUnder(ev.getX(), ev.getY());
            if (adapter == null || child == null) {
                return;
            }
            int position = recycler.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            boolean start = main ? adapter.onLongPress(child, position, -1)
                    : adapter.onLongPress(child, adapter.subParent, position);
            if (start) {
                from = position;
                active = true;
                dragging = true;
                recycler.getParent().requestDisallowInterceptTouchEvent(true);
                if (dragCallback != null) {
                    dragCallback.onDragStart(recycler, ev.getX(), ev.getY(), position);
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            if (!active) {
                detector.onTouchEvent(ev);
            }
            if (active) {
                onTouchEvent(rv, ev);
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
            if (!active) {
                return;
            }
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    follow(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    drop(x, y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setMergeTarget(RecyclerView.NO_POSITION);
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void follow(float x, float y) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(from);
            View view = holder == null ? null : holder.itemView;
            if (draggedView != null && draggedView != view) {
                reset(draggedView);
            }
            draggedView = view;
            if (view != null) {
                view.setTranslationX(x - downX);
                view.setTranslationY(y - downY);
                view.setTranslationZ(8f);
            }
            if (dragCallback != null) {
                dragCallback.onDragMove(recycler, view, x, y, from);
            }
            int target = targetUnder(x, y);
            setMergeTarget(target >= 0 && isMiddle(target, x, y) && adapter.canMergeItem(from, target)
                    ? target : RecyclerView.NO_POSITION);
        }

        private void drop(float x, float y) {
            if (dragCallback != null) {
                dragCallback.onDragRelease(recycler, x, y, from);
            }
            int target = targetUnder(x, y);
            int merged = mergeTarget;
            if (merged != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(merged);
                CanMergeView mergeView = holder == null ? null : PrimitiveSimpleAdapter.findMergeView(holder.itemView);
                if (mergeView != null) {
                    mergeView.onMerged();
                }
                adapter.onMerged(from, merged);
                if (dragCallback != null && holder != null) {
                    dragCallback.onMerged(recycler, holder.itemView, merged);
                }
                mergeTarget = RecyclerView.NO_POSITION;
                finish();
                adapter.notifyMainChanged();
                if (dragCallback != null) {
                    dragCallback.onDragFinished(recycler, merged);
                }
            } else if (target >= 0 && target != from) {
                int position = from;
                finish();
                boolean moved = main ? adapter.onMove(position, target)
                        : adapter.onSubMove(adapter.subParent, position, target);
                if (moved) {
                    recycler.getAdapter().notifyItemMoved(position, target);
                    if (dragCallback != null) {
                        dragCallback.onDragFinished(recycler, target);
                    }
                }
            } else {
                finish();
            }
        }

        /** The adapter position of the item under (x, y) other than the dragged one, or -1. */
        private int targetUnder(float x, float y) {
            for (int i = recycler.getChildCount() - 1; i >= 0; i--) {
                View child = recycler.getChildAt(i);
                if (child != draggedView && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    return recycler.getChildAdapterPosition(child);
                }
            }
            return RecyclerView.NO_POSITION;
        }

        /** Whether (x, y) lies in the middle half of the target's width. */
        private boolean isMiddle(int target, float x, float y) {
            if (!main) {
                return false;
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(target);
            if (holder == null) {
                return false;
            }
            View view = holder.itemView;
            float quarter = view.getWidth() / 4f;
            return x >= view.getLeft() + quarter && x <= view.getRight() - quarter;
        }

        private void setMergeTarget(int target) {
            if (target == mergeTarget) {
                return;
            }
            CanMergeView old = mergeViewAt(mergeTarget);
            if (old != null) {
                old.onMergeCancel();
            }
            mergeTarget = target;
            CanMergeView now = mergeViewAt(target);
            if (now != null) {
                now.onMergeStart();
            }
        }

        private CanMergeView mergeViewAt(int position) {
            if (position == RecyclerView.NO_POSITION) {
                return null;
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            return holder == null ? null : PrimitiveSimpleAdapter.findMergeView(holder.itemView);
        }

        private void finish() {
            if (draggedView != null) {
                reset(draggedView);
                draggedView = null;
            }
            active = false;
            dragging = false;
            from = RecyclerView.NO_POSITION;
        }

        private void reset(View view) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setTranslationZ(0f);
        }
    }
}
