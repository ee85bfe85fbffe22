/*
 * Holds one chapter being written: its book, volume and chapter ids, the volume and chapter names,
 * the chapter number and the text, all as Strings. Equality is null-safe across all seven fields,
 * and hashCode uses the same seven through Objects.hash, so equal objects hash alike.
 */
package com.valrotec.data.model;

import java.io.Serializable;
import java.util.Objects;

public class WriteChapterModel implements Serializable {

    private static final long serialVersionUID = -2784998686041624140L;

    private String bid;

    private String volumeId;

    private String chapterId;

    private String volumeName;

    private String chapterName;

    private String chapterNO;

    private String chapterContent;

    /**
     * The parameter order is bid, volumeId, volumeName, chapterName, chapterId, chapterContent,
     * chapterNO, which differs from the field order. All seven are Strings, so a positional mix-up
     * compiles and only shows when the values are read back.
     */
    public WriteChapterModel(String bid, String volumeId, String volumeName,
                             String chapterName, String chapterId, String chapterContent, String chapterNO) {
        this.bid = bid;
        this.volumeId = volumeId;
        this.chapterId = chapterId;
        this.volumeName = volumeName;
        this.chapterName = chapterName;
        this.chapterNO = chapterNO;
        this.chapterContent = chapterContent;
    }

    public WriteChapterModel() {
        super();
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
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
        WriteChapterModel other = (WriteChapterModel) obj;
        // Each Objects.equals treats two nulls as equal and one null as unequal. Because the
        // checks are nested, any single differing field falls through to the final return false.
        if (Objects.equals(this.bid, other.bid)) {
            if (Objects.equals(this.volumeId, other.volumeId)) {
                if (Objects.equals(this.volumeName, other.volumeName)) {
                    if (Objects.equals(this.chapterName, other.chapterName)) {
                        if (Objects.equals(this.chapterId, other.chapterId)) {
                            if (Objects.equals(this.chapterContent, other.chapterContent)) {
                                if (Objects.equals(this.chapterNO, other.chapterNO)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getBid() {
        return bid;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterNO() {
        return chapterNO;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the fields into an array and combines them with the multiply-by-31
        // step, starting at 1 and adding 0 for null. It covers the full chapter text, and changing
        // any field after the object is in a hash set loses it there.
        return Objects.hash(bid, volumeId, volumeName, chapterName, chapterId, chapterContent, chapterNO);
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterNO(String chapterNO) {
        this.chapterNO = chapterNO;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    @Override
    public String toString() {
        // The full chapter text is included, so the output grows with the chapter.
        return "WriteChapterModel{" +
                "bid='" + bid + '\'' +
                ", volumeId='" + volumeId + '\'' +
                ", volumeName='" + volumeName + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", chapterContent='" + chapterContent + '\'' +
                ", chapterNO='" + chapterNO + '\'' +
                '}';
    }
}
