/*
 * Reports whether a download finished; the Boolean may be null.
 */
package com.valrotec.callback;

public interface OnDownloadListener {
    void onDownload(Boolean isFinished);
}
