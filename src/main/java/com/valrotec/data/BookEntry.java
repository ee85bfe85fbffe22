/*
 * Holds one shelf entry's id, name, author, cover address and reading progress. It is built either
 * from raw values or by copying a Book model, and its getters and setters read and write those
 * fields directly.
 */
package com.valrotec.data;

import com.valrotec.data.model.Book;

public class BookEntry {
    private String id = null;

    private String name = null;

    private String author = null;

    private String coverUrl = null;
    /**
     * 阅读进度
     */
    private int progress;

    /**
     * Only the id is given here, so the text fields are null and progress starts at 0.
     */
    public BookEntry(String id) {
        this.id = id;
        this.name = null;
        this.author = null;
        this.coverUrl = null;
        this.progress = 0;
    }

    public BookEntry(String name, String id, String author, String coverUrl) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.progress = 0;
    }

    /**
     * With a null book every field keeps its initializer, so the strings are null and progress is
     * 0. Otherwise the id comes from the book's cid, the name from its chapter name and the cover
     * from its author cover URL.
     */
    public BookEntry(Book book) {
        if (book != null) {
            this.id = book.getCid();
            this.name = book.getChapterName();
            this.author = book.getAuthorName();
            this.coverUrl = book.getAuthorCoverUrl();
            int progress = 0;
            // A missing or non-numeric last-page value makes parseInt throw, and that exception is
            // swallowed, so progress falls back to 0; for example "12" gives 12 and "abc" gives 0.
            try {
                progress = Integer.parseInt(book.getLastPageBegin());
            } catch (Exception e) {
            }
            this.progress = progress;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getId() {
        return id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public String getAuthor() {
        return author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }


    public String getCoverUrl() {
        return coverUrl;
    }
}
