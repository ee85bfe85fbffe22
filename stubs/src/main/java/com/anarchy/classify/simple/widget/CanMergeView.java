package com.anarchy.classify.simple.widget;

import com.anarchy.classify.simple.ChangeInfo;
import com.anarchy.classify.simple.PrimitiveSimpleAdapter;

/**
 * Stand-in for CanMergeView of com.anarchy.classify: an item view that can take other items (a folder cell).
 * ClassifyView calls it while a dragged item hovers over it and when it is dropped onto it.
 */
public interface CanMergeView {
    /** A dragged item hovers over this view (merge may follow). */
    void onMergeStart();

    /** The hover left without a merge. */
    void onMergeCancel();

    /** An item was merged into this view. */
    void onMerged();

    /** Runs the merge animation over duration ms. */
    void startMergeAnimation(int duration);

    /** Where a merged item goes, for the merge animation. */
    ChangeInfo prepareMerge();

    /** Sets the adapter that supplies the views of the contained items. */
    void setAdapter(PrimitiveSimpleAdapter adapter);

    /** Shows the first requestCount items of the group at mainPosition. */
    void initOrUpdateMain(int mainPosition, int requestCount);

    /** Same for the sub list. */
    void initOrUpdateSub(int mainPosition, int requestCount);
}
