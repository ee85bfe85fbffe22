/*
 * Groups the chapters of one volume with the volume's id, name, order string, remark and a chapter
 * count, and can be written with Java serialization. The count is stored separately; nothing here
 * derives it from chapterList or checks it against the list. Equality and hashing include the
 * list, so they compare the chapters element by element through the List contract.
 */
package com.valrotec.data.model;

import java.io.Serializable;
import java.util.List;

public class VolumeModel implements Serializable {

    /**
     * This is the fixed stream version id. Changing it makes previously serialized VolumeModel
     * data fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4432275505847408776L;

    private String volumeId;

    private String volumeName;

    private String volumeOrder;

    /**
     * The list is held by reference as passed in. Serializing a VolumeModel succeeds only when the
     * runtime list object and each of its elements are themselves serializable.
     */
    private List<ChapterInVolumeModel> chapterList;

    private String volumeRemark;

    private int volumeChapterCount;

    public VolumeModel() {
        super();
    }

    public VolumeModel(String volumeId, String volumeName, String volumeOrder,
                       String volumeRemark, int volumeChapterCount, List<ChapterInVolumeModel> chapterList) {
        super();
        this.volumeId = volumeId;
        this.volumeName = volumeName;
        this.volumeOrder = volumeOrder;
        this.chapterList = chapterList;
        this.volumeRemark = volumeRemark;
        this.volumeChapterCount = volumeChapterCount;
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
        VolumeModel other = (VolumeModel) obj;
        if (chapterList == null) {
            if (other.chapterList != null) {
                return false;
            }
        } else if (!chapterList.equals(other.chapterList)) {
            return false;
        }
        if (volumeChapterCount != other.volumeChapterCount) {
            return false;
        }
        if (volumeId == null) {
            if (other.volumeId != null) {
                return false;
            }
        } else if (!volumeId.equals(other.volumeId)) {
            return false;
        }
        if (volumeName == null) {
            if (other.volumeName != null) {
                return false;
            }
        } else if (!volumeName.equals(other.volumeName)) {
            return false;
        }
        if (volumeOrder == null) {
            if (other.volumeOrder != null) {
                return false;
            }
        } else if (!volumeOrder.equals(other.volumeOrder)) {
            return false;
        }
        if (volumeRemark == null) {
            if (other.volumeRemark != null) {
                return false;
            }
        } else if (!volumeRemark.equals(other.volumeRemark)) {
            return false;
        }
        return true;
    }

    public List<ChapterInVolumeModel> getChapterList() {
        return chapterList;
    }

    public int getVolumeChapterCount() {
        return volumeChapterCount;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getVolumeOrder() {
        return volumeOrder;
    }

    public String getVolumeRemark() {
        return volumeRemark;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((chapterList == null) ? 0 : chapterList.hashCode());
        result = prime * result + volumeChapterCount;
        result = prime * result
                + ((volumeId == null) ? 0 : volumeId.hashCode());
        result = prime * result
                + ((volumeName == null) ? 0 : volumeName.hashCode());
        result = prime * result
                + ((volumeOrder == null) ? 0 : volumeOrder.hashCode());
        result = prime * result
                + ((volumeRemark == null) ? 0 : volumeRemark.hashCode());
        return result;
    }

    public void setChapterList(List<ChapterInVolumeModel> chapterList) {
        this.chapterList = chapterList;
    }

    public void setVolumeChapterCount(int volumeChapterCount) {
        this.volumeChapterCount = volumeChapterCount;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public void setVolumeOrder(String volumeOrder) {
        this.volumeOrder = volumeOrder;
    }

    public void setVolumeRemark(String volumeRemark) {
        this.volumeRemark = volumeRemark;
    }

    @Override
    public String toString() {
        // Appends the list's own toString, so every chapter element is printed.
        return "VolumeModel [volumeId=" + volumeId + ", volumeName="
                + volumeName + ", volumeOrder=" + volumeOrder
                + ", volumeRemark=" + volumeRemark + ", volumeChapterCount="
                + volumeChapterCount + ", chapterList=" + chapterList + "]";
    }

}
