/*
 * Describes a book by its catalogue strings (name, cover URL, isSerial, author, description, first
 * chapter id) together with progress values: the current chapter id, update count, download state,
 * read position, inAuthorSayPage and scrollYWithinChapter. Three constructors fill it. The short
 * one sets only the progress values and leaves the catalogue strings null. The full one sets every
 * field. The no-argument one leaves the strings null and the ints at 0. Equality and hashing span
 * all fourteen fields, so two records of the same book at different read positions count as
 * different objects.
 */
package com.valrotec.data.model;

public class BookInfo {
    private String bid;
    private String bookName;
    private String coverUrl;
    private String isSerial;
    private String authorName;
    private String firstCid;
    private String description;
    private String currentCid;

    /**
     * The progress fields are plain values with no range checks; the ints default to 0 when the
     * no-argument constructor is used.
     */
    private int updateCount;
    private int downloadState;
    private String notRemindOrder;
    private int currentReadPosition;
    private int inAuthorSayPage;
    /**
     * This field has no getter or setter, so it can only be set through the two argument
     * constructors. It still takes part in equals, hashCode and toString.
     */
    private int scrollYWithinChapter;

    public BookInfo() {
        super();
    }


    /**
     * Progress-only form: bookName, coverUrl, isSerial, authorName, firstCid and description stay
     * null, so their getters return null until they are set. currentReadPosition, inAuthorSayPage
     * and scrollYWithinChapter are all ints, so swapping them at a call site compiles without any
     * error.
     */
    public BookInfo(String bid, String currentCid, int updateCount,
                    int downloadState, String notRemindOrder,
                    int currentReadPosition, int inAuthorSayPage, int scrollYWithinChapter) {
        super();
        this.bid = bid;
        this.currentCid = currentCid;
        this.updateCount = updateCount;
        this.downloadState = downloadState;
        this.notRemindOrder = notRemindOrder;
        this.inAuthorSayPage = inAuthorSayPage;
        this.currentReadPosition = currentReadPosition;
        this.scrollYWithinChapter = scrollYWithinChapter;
    }

    /**
     * The parameters list description before firstCid, the reverse of the field order. Both are
     * Strings, so a positional mix-up compiles and only shows when the values are read back.
     */
    public BookInfo(String bid, String bookName, String coverUrl,
                    String isSerial, String authorName, String description,
                    String firstCid, String currentCid, int updateCount,
                    int downloadState, String notRemindOrder, int currentReadPosition, int inAuthorSayPage,
                    int scrollYWithinChapter) {
        super();
        this.bid = bid;
        this.bookName = bookName;
        this.coverUrl = coverUrl;
        this.isSerial = isSerial;
        this.authorName = authorName;
        this.firstCid = firstCid;
        this.description = description;
        this.currentCid = currentCid;
        this.updateCount = updateCount;
        this.downloadState = downloadState;
        this.notRemindOrder = notRemindOrder;
        this.inAuthorSayPage = inAuthorSayPage;
        this.currentReadPosition = currentReadPosition;
        this.scrollYWithinChapter = scrollYWithinChapter;
    }

    public String getBid() {
        return bid;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * The parameter named position is stored in currentReadPosition without any range check, so
     * negative values are kept as given.
     */
    public void setCurrentReadPosition(int position) {
        this.currentReadPosition = position;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIsSerial() {
        return isSerial;
    }

    public void setInAuthorSayPage(int inAuthorSayPage) {
        this.inAuthorSayPage = inAuthorSayPage;
    }

    public void setIsSerial(String isSerial) {
        this.isSerial = isSerial;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(String firstCid) {
        this.firstCid = firstCid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrentCid() {
        return currentCid;
    }

    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setNotRemindOrder(String notRemindOrder) {
        this.notRemindOrder = notRemindOrder;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getNotRemindOrder() {
        return notRemindOrder;
    }

    public int getCurrentReadPosition() {
        return currentReadPosition;
    }

    public int getInAuthorSayPage() {
        return inAuthorSayPage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BookInfo other = (BookInfo) obj;
        if (authorName == null) {
            if (other.authorName != null) {
                return false;
            }
        } else if (!authorName.equals(other.authorName)) {
            return false;
        }
        if (bid == null) {
            if (other.bid != null) {
                return false;
            }
        } else if (!bid.equals(other.bid)) {
            return false;
        }
        if (bookName == null) {
            if (other.bookName != null) {
                return false;
            }
        } else if (!bookName.equals(other.bookName)) {
            return false;
        }
        if (coverUrl == null) {
            if (other.coverUrl != null) {
                return false;
            }
        } else if (!coverUrl.equals(other.coverUrl)) {
            return false;
        }
        if (currentCid == null) {
            if (other.currentCid != null) {
                return false;
            }
        } else if (!currentCid.equals(other.currentCid)) {
            return false;
        }
        // Progress values are part of equality, so saving a new read position produces an object
        // that is unequal to the old one.
        if (currentReadPosition != other.currentReadPosition) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (downloadState != other.downloadState) {
            return false;
        }
        if (firstCid == null) {
            if (other.firstCid != null) {
                return false;
            }
        } else if (!firstCid.equals(other.firstCid)) {
            return false;
        }
        if (inAuthorSayPage != other.inAuthorSayPage) {
            return false;
        }
        if (isSerial == null) {
            if (other.isSerial != null) {
                return false;
            }
        } else if (!isSerial.equals(other.isSerial)) {
            return false;
        }
        if (notRemindOrder == null) {
            if (other.notRemindOrder != null) {
                return false;
            }
        } else if (!notRemindOrder.equals(other.notRemindOrder)) {
            return false;
        }
        if (scrollYWithinChapter != other.scrollYWithinChapter) {
            return false;
        }
        if (updateCount != other.updateCount) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((authorName == null) ? 0 : authorName.hashCode());
        result = prime * result + ((bid == null) ? 0 : bid.hashCode());
        result = prime * result
                + ((bookName == null) ? 0 : bookName.hashCode());
        result = prime * result
                + ((coverUrl == null) ? 0 : coverUrl.hashCode());
        result = prime * result
                + ((currentCid == null) ? 0 : currentCid.hashCode());
        result = prime * result + currentReadPosition;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + downloadState;
        result = prime * result
                + ((firstCid == null) ? 0 : firstCid.hashCode());
        result = prime * result + inAuthorSayPage;
        result = prime * result
                + ((isSerial == null) ? 0 : isSerial.hashCode());
        result = prime * result
                + ((notRemindOrder == null) ? 0 : notRemindOrder.hashCode());
        result = prime * result + scrollYWithinChapter;
        result = prime * result + updateCount;
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including description and scrollYWithinChapter; null strings appear
        // as the text null.
        return "BookInfo [bid=" + bid + ", bookName=" + bookName
                + ", coverUrl=" + coverUrl + ", isSerial=" + isSerial
                + ", authorName=" + authorName + ", firstCid=" + firstCid
                + ", description=" + description + ", currentCid=" + currentCid
                + ", updateCount=" + updateCount + ", downloadState="
                + downloadState + ", notRemindOrder=" + notRemindOrder
                + ", currentReadPosition=" + currentReadPosition
                + ", isInAhthorSayPage=" + inAuthorSayPage
                + ", scrollYWithinChapter=" + scrollYWithinChapter + "]";
    }

}
