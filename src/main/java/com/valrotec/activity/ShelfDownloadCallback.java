package com.valrotec.activity;

import com.valrotec.callback.OnDownloadListener;

class ShelfDownloadCallback implements OnDownloadListener {
    final YunBookShelfActivity activity;

    ShelfDownloadCallback(YunBookShelfActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs when the first chapter of the downloaded book has loaded (or failed). Every completion
     * puts the book on the shelf, leaves edit mode, refreshes the list and resets the downloader;
     * a loaded book then opens.
     */
    @Override
    public void onDownload(Boolean success) {
        activity.dismissLoading();
        activity.bookDb.saveBooks(activity.downloader);
        activity.downloader.getShelf().hideSearchIfShowing();
        activity.adapter.notifyDataSetChanged();
        activity.downloader.setPageLimit(0);
        if (success) {
            activity.openDownloadedBook(activity.currentPosition);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
        activity.downloader.reset();
        activity.downloader.getShelf().refresh(true, false);
    }
}
