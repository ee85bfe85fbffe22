/*
 * Immutable pair of indices. getFolderIndex and getBookIndex return the same two values as
 * getPosition and getGroupIndex. For a tap on the add slot, position is the node count and
 * groupIndex is -1.
 */
package com.valrotec.ireader.folder;

/**
 * Where a book sits on the shelf: the index of its top-level node, and its index inside that folder, or -1 for a
 * loose book. Also posted on EventBus when a shelf cell is tapped.
 */
public class BookPosition {
    private final int position;
    private final int groupIndex;

    public BookPosition(int position, int groupIndex) {
        this.position = position;
        this.groupIndex = groupIndex;
    }

    public int getPosition() {
        return position;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getFolderIndex() {
        return position;
    }

    public int getBookIndex() {
        return groupIndex;
    }
}
