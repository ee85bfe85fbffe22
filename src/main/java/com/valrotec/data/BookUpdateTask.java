/*
 * Refreshes one book's chapter data off the main thread. doInBackground fetches the chapter JSON,
 * and onPostExecute then parses the page table, stores the count and saves the book on the UI
 * thread. Afterwards it notifies the owner's listener and reports completion through the owner's
 * shared counter.
 */
package com.valrotec.data;

import android.os.AsyncTask;

import com.valrotec.data.book.CmBook;

class BookUpdateTask extends AsyncTask {

    private CmBook currentBook;
    final BookUpdateManager owner;

    BookUpdateTask(BookUpdateManager manager) {
        this.owner = manager;
    }

    /**
     * Only the first argument is used, and it is kept in currentBook so the post-execute step can
     * update the same book.
     */
    protected String fetchInBackground(CmBook... bookArgs) {
        this.currentBook = bookArgs[0];
        return this.currentBook.fetchChapterJson();
    }

    protected void applyUpdate(String chapterJson) {
        int pages = this.currentBook.parsePageTable(chapterJson);
        this.currentBook.setPageCount(pages);
        this.currentBook.saveBook();

        if (this.owner.updateListener != null) {
            this.owner.updateListener.onBookUpdated();
        }

        // runningCount and the check below touch state shared with the other tasks. With three
        // queued books, the third completion makes the count 3, equal to the queue size, so the
        // task list is cleared and the count goes back to 0.
        this.owner.runningCount++;

        if (this.owner.runningCount == this.owner.bookQueue.size()) {
            this.owner.clearTasks();
            this.owner.runningCount = 0;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInBackground((CmBook[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyUpdate((String) result);
    }
}
