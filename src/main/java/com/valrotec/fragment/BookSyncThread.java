package com.valrotec.fragment;

import com.valrotec.data.book.CmBook;
import com.valrotec.util.ParamEncoder;

import java.util.Iterator;

class BookSyncThread extends Thread {
   final BookShelfFragment fragment ;

   BookSyncThread(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void run() {
      // Calls loadIndexPage for each non-null book, each reporting back with its own book, then
      // clears bookList so the next sync starts empty.
      Iterator iterator = fragment.bookList.iterator();

      while (iterator.hasNext()) {
         CmBook book = (CmBook) iterator.next();
         if (book != null) {
            book.loadIndexPage(new BookIndexListener(fragment, book), ParamEncoder.encodeBookId(book.getBookId()));
         }
      }

      fragment.bookList.clear();
   }
}
