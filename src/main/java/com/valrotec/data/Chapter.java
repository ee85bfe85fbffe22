/*
 * Holds one chapter's name and ids in plain mutable fields. The Book constructor copies the book's
 * current values, taking its preCid as prevCid, so later changes to the Book do not reach this
 * object.
 */
package com.valrotec.data;

import com.valrotec.data.model.Book;

/**
 * The current-chapter pointer of a book: its name and its own, next and previous chapter ids.
 */
public class Chapter {
	private String name;
	private String cid;
	private String nextCid;
	private String prevCid;

	public Chapter(String name, String cid, String nextCid, String prevCid) {
		this.name = name;
		this.cid = cid;
		this.nextCid = nextCid;
		this.prevCid = prevCid;
	}

	/**
	 * A null book throws before any field is set.
	 */
	public Chapter(Book book) {
		this(book.getChapterName(), book.getCid(), book.getNextCid(), book.getPreCid());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getNextCid() {
		return nextCid;
	}

	public void setNextCid(String nextCid) {
		this.nextCid = nextCid;
	}

	public String getPrevCid() {
		return prevCid;
	}

	public void setPrevCid(String prevCid) {
		this.prevCid = prevCid;
	}
}
