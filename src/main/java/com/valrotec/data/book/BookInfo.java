package com.valrotec.data.book;

import android.graphics.Bitmap;

/**
 * Base for shelf entries. Subclasses supply getBookId, and status starts at 0.
 */
public abstract class BookInfo {
    protected String author;
    protected String title;
    protected String path;
    protected Bitmap cover;
    protected int status;

    public abstract String getBookId();

    /**
     * Method setStatus
     *
     * @param status int
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public BookInfo() {
        status = 0;
    }

    /**
     * Method getTitle
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Method setCover
     *
     * @param cover Bitmap
     */
    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    /**
     * Method setTitle
     *
     * @param title String
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Method getStatus
     *
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * Method setAuthor
     *
     * @param author String
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Method getCover
     *
     * @return Bitmap
     */
    public Bitmap getCover() {
        return cover;
    }

    /**
     * Method setPath
     *
     * @param path String
     */
    public void setPath(String path) {
        this.path = path;
    }
}
