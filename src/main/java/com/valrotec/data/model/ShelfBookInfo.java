/*
 * Immutable record of one shelf row: all fields are set once in the constructor and only read
 * afterwards, so moving a book to another folder needs a new instance.
 */
package com.valrotec.data.model;

/**
 * One row of the bookShelf table: a book, and the folder it is in (folder id -1 and an empty name for a loose
 * book).
 */
public class ShelfBookInfo {
    private String bid;
    private String name;
    private int position;
    private String extra;

    /**
     * No argument is checked; null ids and names are stored as given.
     */
    public ShelfBookInfo(String bid, String name, int position, String extra) {
        this.bid = bid;
        this.name = name;
        this.position = position;
        this.extra = extra;
    }

    public String getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }

    /** The folder id, -1 for a loose book. */
    public int getPosition() {
        return position;
    }

    /** The folder name. */
    public String getExtra() {
        return extra;
    }
}
