/*
 * Binds the callback to one book, so BookShelfFragment.onDownload learns which book finished.
 * result is passed through unchanged and, being a boxed Boolean, may be null.
 */
package com.valrotec.fragment;

import com.valrotec.callback.OnDownloadListener;
import com.valrotec.data.book.CmBook;

/**
 * Reports the index reload of one opened book to the shelf, with that book.
 */
class BookIndexListener implements OnDownloadListener {
   final BookShelfFragment fragment;
   final CmBook book;

   BookIndexListener(BookShelfFragment fragment, CmBook book) {
      this.fragment = fragment;
      this.book = book;
   }

   @Override
   public void onDownload(Boolean result) {
      fragment.onDownload(book, result);
   }
}
