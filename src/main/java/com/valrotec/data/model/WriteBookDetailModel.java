/*
 * Carries the descriptive and statistical fields of one book as mutable bean properties: an id,
 * the title, counts, the update time, the cover, two pairs of class id and class name, labels, a
 * state, an introduction and two flags. It overrides neither equals nor hashCode, so two instances
 * are equal only when they are the same object. Only setCover changes its input before storing it.
 */
package com.valrotec.data.model;

import com.valrotec.util.ParamEncoder;

import java.io.Serializable;

public class WriteBookDetailModel implements Serializable {

    /**
     * bid is an int here, while Book, BookInfo and BookMark keep bid as a String, so the value
     * must be converted when moving between them.
     */
    private int bid;
    private String booktitle;
    private int hits;
    private String lastUpdate;
    private String cover;
    private int saveNumber;
    private int forumTopic;
    private int booklength;
    private int tclassid;
    private String tclass;
    private int nclassid;
    private String nclass;
    /**
     * The Labels and Introduction fields keep their capitalised names, but their accessors are
     * getLabels/setLabels and getIntroduction/setIntroduction, so the bean property names come out
     * lowercase.
     */
    private String Labels;
    private int state;
    private String Introduction;
    private boolean isVip;
    private boolean isCheck;

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        // Stores whatever ParamEncoder.resolveUrl returns for the argument, so getCover may not
        // return the exact string that was passed in.
        this.cover = ParamEncoder.resolveUrl(cover);
    }

    public int getSaveNumber() {
        return saveNumber;
    }

    public void setSaveNumber(int saveNumber) {
        this.saveNumber = saveNumber;
    }

    public int getForumTopic() {
        return forumTopic;
    }

    public void setForumTopic(int forumTopic) {
        this.forumTopic = forumTopic;
    }

    public int getBooklength() {
        return booklength;
    }

    public void setBooklength(int booklength) {
        this.booklength = booklength;
    }

    public int getTclassid() {
        return tclassid;
    }

    public void setTclassid(int tclassid) {
        this.tclassid = tclassid;
    }

    public String getTclass() {
        return tclass;
    }

    public void setTclass(String tclass) {
        this.tclass = tclass;
    }

    public int getNclassid() {
        return nclassid;
    }

    public void setNclassid(int nclassid) {
        this.nclassid = nclassid;
    }

    public String getNclass() {
        return nclass;
    }

    public void setNclass(String nclass) {
        this.nclass = nclass;
    }

    public String getLabels() {
        return Labels;
    }

    public void setLabels(String Labels) {
        this.Labels = Labels;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String Introduction) {
        this.Introduction = Introduction;
    }

    /**
     * The boolean accessors are named isIsVip and isIsCheck, so by JavaBeans naming the properties
     * are isVip and isCheck.
     */
    public boolean isIsVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while ints and booleans are printed bare, so
        // a null string prints as 'null' in quotes.
        return "WriteBookDetailModel{" +
                "bid=" + bid +
                ", booktitle='" + booktitle + '\'' +
                ", hits=" + hits +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", cover='" + cover + '\'' +
                ", saveNumber=" + saveNumber +
                ", forumTopic=" + forumTopic +
                ", booklength=" + booklength +
                ", tclassid=" + tclassid +
                ", tclass='" + tclass + '\'' +
                ", nclassid=" + nclassid +
                ", nclass='" + nclass + '\'' +
                ", Labels='" + Labels + '\'' +
                ", state=" + state +
                ", Introduction='" + Introduction + '\'' +
                ", isVip=" + isVip +
                ", isCheck=" + isCheck +
                '}';
    }
}
