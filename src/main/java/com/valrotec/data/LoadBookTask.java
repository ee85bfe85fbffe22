/*
 * Background step that starts one book's download. It finds the book whose id is at the given
 * bookIds position, makes it the shelf's current book with a page limit of 1, and attaches it to
 * the shelf with its encoded id.
 */
package com.valrotec.data;

import android.os.AsyncTask;

import com.valrotec.data.book.CmBook;
import com.valrotec.util.ParamEncoder;

class LoadBookTask extends AsyncTask<Integer, Void, Void> {
    LoadBookTask(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
             // Any exception, such as an id that is no longer on the shelf, is printed and
             // swallowed.
             bookshelf.currentBook = (CmBook) bookshelf.getNodeById(bookshelf.bookIds.get(params[0]));
             bookshelf.currentBook.setPageLimit(1);
             bookshelf.currentBook.attachToShelf(bookshelf, ParamEncoder.encodeBookId(bookshelf.currentBook.resolveBookId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Clears the shelf's reference once this task is finished.
        bookshelf.loadTask = null;
        super.onPostExecute(result);
    }

    final Bookshelf bookshelf;
}
