/*
 * An abstract class rather than an interface, with every callback abstract, so a subclass must
 * implement all four. ShelfAdapter calls them only when a listener has been set.
 */
package com.valrotec.ireader;

/**
 * Told by the shelf adapter about edit mode and the selection in it.
 */
public abstract class ShelfEditListener {
    /** The selection was emptied. */
    public abstract void onSelectionCleared();

    /** A book was selected (true) or unselected (false). */
    public abstract void onSelectionChanged(boolean isSelected);

    /** Books left the shelf; the shelf views must be rebuilt. */
    public abstract void onRefreshRequested();

    public abstract void onModeToggled(boolean isEditMode);
}
