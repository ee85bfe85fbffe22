/*
 * Runnable that the shelf's executor runs to write the shelf to its store off the main thread.
 */
package com.valrotec.data;

class SaveTask implements Runnable {
    SaveTask(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    public void run() {
        bookshelf.saveToStore();
    }
    final Bookshelf bookshelf;
}
