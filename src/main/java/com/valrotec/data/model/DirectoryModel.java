/*
 * Plain bean for one chapter-list row. Every column, including the VIP flag and the update time,
 * is kept as a raw String. Nothing is parsed or checked here, so callers compare isVip with "1"
 * and test the neighbour ids for emptiness themselves.
 */
package com.valrotec.data.model;

/**
 * One row of the "directory" table: a chapter entry of a book's chapter list. isVip is "1" for a
 * paid chapter, "0" otherwise; empty pre/next ids mean none.
 */
public class DirectoryModel {
    /**
     * Book id. cid identifies this chapter, and preCid and nextCid name its neighbours, so the
     * list can be walked by id in either direction.
     */
    private String bid;
    private String cid;
    private String isVip;
    private String preCid;
    private String nextCid;
    private String chapterName;
    /**
     * Kept as text; nothing here turns it into a time.
     */
    private String lastUpdateTime;

    public String getBid() {
        return bid;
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

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getPreCid() {
        return preCid;
    }

    public void setPreCid(String preCid) {
        this.preCid = preCid;
    }

    public String getNextCid() {
        return nextCid;
    }

    public void setNextCid(String nextCid) {
        this.nextCid = nextCid;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
