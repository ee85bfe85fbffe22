/*
 * Records a marked place in a chapter: book and chapter ids, the chapter name, a date string, an
 * int position and the page text, all mutable. Equality and hashing span all six fields. Two marks
 * at the same position but with a different date or different page text are therefore distinct.
 */
package com.valrotec.data.model;

public class BookMark {
    private String bid;
    private String cid;

    private String chapterName;
    private String date;
    private int position;
    private String currentPageContent;

    public BookMark() {
        super();
    }

    /**
     * The parameter order is bid, cid, chapterName, date, position, currentPageContent.
     * chapterName and date are both Strings, so swapping them compiles without any error.
     */
    public BookMark(String bid, String cid, String chapterName, String date, int position, String currentPageContent) {
        super();
        this.bid = bid;
        this.cid = cid;
        this.date = date;
        this.position = position;
        this.chapterName = chapterName;
        this.currentPageContent = currentPageContent;
    }

    public String getBid() {
        return bid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The setter and getter names differ (setCurrentPageContent versus
     * getCurrentPageContentValue). By JavaBeans naming they describe two different properties, so
     * tools that pair accessors by name will not match them.
     */
    public void setCurrentPageContent(
            String currentPageContentValue) {
        this.currentPageContent = currentPageContentValue;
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
        BookMark other = (BookMark) obj;
        if (bid == null) {
            if (other.bid != null) {
                return false;
            }
        } else if (!bid.equals(other.bid)) {
            return false;
        }
        if (chapterName == null) {
            if (other.chapterName != null) {
                return false;
            }
        } else if (!chapterName.equals(other.chapterName)) {
            return false;
        }
        if (cid == null) {
            if (other.cid != null) {
                return false;
            }
        } else if (!cid.equals(other.cid)) {
            return false;
        }
        if (currentPageContent == null) {
            if (other.currentPageContent != null) {
                return false;
            }
        } else if (!currentPageContent.equals(other.currentPageContent)) {
            return false;
        }
        if (date == null) {
            if (other.date != null) {
                return false;
            }
        } else if (!date.equals(other.date)) {
            return false;
        }
        if (position != other.position) {
            return false;
        }
        return true;
    }

    public String getCurrentPageContentValue() {
        return currentPageContent;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bid == null) ? 0 : bid.hashCode());
        result = prime * result
                + ((chapterName == null) ? 0 : chapterName.hashCode());
        result = prime * result + ((cid == null) ? 0 : cid.hashCode());
        result = prime
                * result
                + ((currentPageContent == null) ? 0 : currentPageContent
                .hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + position;
        return result;
    }

    @Override
    public String toString() {
        // The full page text is included, so the output grows with the page.
        return "BookmarkModel [bid=" + bid + ", cid=" + cid + ", chapterName="
                + chapterName + ", date=" + date + ", position=" + position
                + ", currentPageContent=" + currentPageContent + "]";
    }

}
