package com.anarchy.classify.simple.widget;

/**
 * Stand-in for CanMergeView of com.anarchy.classify: an item view that can take other items (a folder cell).
 * ClassifyView calls it while a dragged item hovers over it and when it is dropped onto it.
 */
public interface e {
    /** A dragged item hovers over this view (merge may follow). */
    void a();

    /** The hover left without a merge. */
    void b();

    /** An item was merged into this view. */
    void c();

    /** Runs the merge animation over duration ms. */
    void a(int duration);

    /** Where a merged item goes, for the merge animation. */
    com.anarchy.classify.simple.b_2 d();

    /** Sets the adapter that supplies the views of the contained items. */
    void a(com.anarchy.classify.simple.c adapter);

    /** Shows the first requestCount items of the group at mainPosition. */
    void a(int mainPosition, int requestCount);

    /** Same for the sub list. */
    void b(int mainPosition, int requestCount);
}
