package com.anarchy.classify;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the drag callback of com.anarchy.classify (the drag-and-group grid library). ClassifyView reports a
 * drag through it: start, each move, release, a merge, and finally the finished drop.
 */
public interface DragCallback {
    /** A drag starts at (x, y) on the item at position. */
    void onDragStart(ViewGroup parent, float x, float y, int position);

    /** The drop has been applied to the adapter (reorder or merge finished). */
    void onDragFinished(ViewGroup parent, int position);

    /** The dragged view moved to (x, y). */
    void onDragMove(ViewGroup parent, View dragged, float x, float y, int position);

    /** The dragged item was merged into the item view at position. */
    void onMerged(ViewGroup parent, View target, int position);

    /** The dragged item was released at (x, y). */
    void onDragRelease(ViewGroup parent, float x, float y, int position);
}
