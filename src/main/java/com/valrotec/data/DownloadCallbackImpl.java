/*
 * Continues the download chain once a book's chapters have loaded. It clears the current book's
 * page limit, writes its index page if there is one, and starts the next book; the success flag is
 * not read.
 */
package com.valrotec.data;

import com.valrotec.callback.OnDownloadListener;

class DownloadCallbackImpl
        implements OnDownloadListener {
    DownloadCallbackImpl(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    public void onDownload(Boolean success) {
        bookshelf.currentBook.setPageLimit(0);
        IndexPage indexPage = bookshelf.currentBook.getIndexPage();
        if (indexPage != null) {
            indexPage.writeToFile(true, false);
        }
        bookshelf.downloadNext();
    }

    final Bookshelf bookshelf;
}
