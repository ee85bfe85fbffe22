/*
 * Describes one downloadable font and tells whether it is already on disk. getFileName derives a
 * local name from the download url, and isDownloaded looks for that name under
 * FontManager.FONT_DIR. The url should therefore be set before either call, or both fall back to
 * the id-based name. downloadedSize is a separate counter kept beside fileSize, which getSize
 * returns.
 */
package com.valrotec.data.model;

import android.text.TextUtils;

import com.valrotec.data.FontManager;

import java.io.File;

/**
 * One entry of the online font list. Sizes are in KB. The font file is kept under
 * FontManager.FONT_DIR with the name taken from its download url.
 */
public class FontStyleModel {
    private int id;
    private String name;
    private long fileSize;
    private int downloadCount;
    private String coverUrl;
    private String downLoadUrl;
    private long downloadedSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Returns the value set by setCoverUrl.
     */
    public String getPreviewUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * The last path segment of the download url without its query, e.g. ".../font/kai.ttf?v=1"
     * gives "kai.ttf"; without a url, the id plus ".ttf".
     */
    public String getFileName() {
        // A null or empty url gives the id-based name, e.g. id 7 gives "7.ttf".
        if (TextUtils.isEmpty(downLoadUrl)) {
            return id + ".ttf";
        }
        String path = downLoadUrl;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(fileName) ? id + ".ttf" : fileName;
    }

    public boolean isDownloaded() {
        // Uses isFile, so a directory of that name counts as not downloaded. The file system is
        // checked on every call.
        return new File(FontManager.FONT_DIR + File.separator + getFileName()).isFile();
    }
}
