package com.valrotec.fragment;

import com.valrotec.data.book.CmBook;

import java.util.ArrayList;
import java.util.List;

class BookCacheThread extends Thread {
   final BookShelfFragment fragment;

   BookCacheThread(BookShelfFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      int bookCount = fragment.bookShelf.getBookCount();

      List<CmBook> fetches = new ArrayList<>();

      int index;
      // First collects only the serializing books, then updates them one at a time.
      for (index = 0; index < bookCount; ++index) {
         CmBook candidate = fragment.bookShelf.getBookAt(index);
         if (candidate != null && candidate.isSerializing()) {
            fetches.add(candidate);
         }
      }

      while (fetches.size() > 0) {
         CmBook book = fetches.get(0);
         // Books whose resolveBookId is null are skipped. For the rest, the fetched chapter JSON
         // sets the page count before the save. onSyncTime runs on the UI thread after all books
         // are done.
         if (book != null && book.resolveBookId() != null) {
            String chapterJson = book.fetchChapterJson();
            int pageCount = book.parsePageTable(chapterJson);
            book.setPageCount(pageCount);
            book.saveBook();
         }

         fetches.remove(0);
      }

      fragment.handler.sendEmptyMessage(5);
      super.run();
   }
}
