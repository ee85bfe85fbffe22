/*
 * Plain bean for one cloud-shelf entry, filled through its setters. Every field, including
 * uploadTime, is kept as a string, and nothing is parsed or checked here.
 */
package com.valrotec.data.model;

/**
 * One book of the cloud bookshelf list.
 */
public class YunBookShelfModel {
    private String bid;
    private String author;
    /**
     * Cover image address as given; nothing here downloads or checks it.
     */
    private String coverUrl;
    private String bookName;
    private String uploadTime;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
