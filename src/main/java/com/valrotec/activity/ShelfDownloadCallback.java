package com.valrotec.activity;

import com.valrotec.callback.OnDownloadListener;

class ShelfDownloadCallback implements OnDownloadListener {
    final YunBookShelfActivity activity;

    ShelfDownloadCallback(YunBookShelfActivity activity) {
        this.activity = activity;
    }

    /**
     * The Boolean argument is not read. Every completion saves the books, leaves edit mode,
     * refreshes the list and resets the downloader.
     */
    @Override
    public void onDownload(Boolean bool) {
        activity.dismissLoading();
        activity.bookDb.saveBooks(activity.downloader);
        activity.bookDb.setEditMode(false);
        activity.adapter.notifyDataSetChanged();
        activity.downloader.setStatus(0);
        activity.handler.sendEmptyMessage(2);
        activity.downloader.reset();
        activity.downloader.getShelf().refresh(true, false);
    }
}
