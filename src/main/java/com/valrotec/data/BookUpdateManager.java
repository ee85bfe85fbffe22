/*
 * Keeps one process-wide queue of shelf books and refreshes them all at once. addBook enqueues
 * distinct books that have an id, and startUpdate starts one BookUpdateTask per queued book. Each
 * finished task writes its book, notifies the ShelfAdapter and bumps runningCount. When the count
 * reaches the queue size, the pending task list and the counter are reset.
 */
package com.valrotec.data;

import com.valrotec.data.book.CmBook;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookUpdateManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static BookUpdateManager instance = null;

    List<CmBook> bookQueue;
    ShelfAdapter updateListener;

    /**
     * Counts tasks that have finished, not tasks in flight. BookUpdateTask increments it and
     * resets it to zero once it equals the queue size.
     */
    int runningCount;
    private List<BookUpdateTask> pendingTasks;

    private BookUpdateManager() {
        this.bookQueue = new LinkedList<CmBook>();
        this.pendingTasks = new ArrayList<BookUpdateTask>();
        this.runningCount = 0;
    }

    public static BookUpdateManager getInstance() {
        if (instance == null) {
            instance = new BookUpdateManager();
        }
        return instance;
    }

    final void clearTasks() {
        for (int i = 0; i < this.pendingTasks.size(); i++) {
            this.pendingTasks.get(i);
        }
        this.pendingTasks.clear();
    }

    public void setUpdateListener(ShelfAdapter shelfAdapter) {
        this.updateListener = shelfAdapter;
    }

    /**
     * Rejects null books, books whose resolveBookId is null, and books already queued by
     * List.contains, which uses equals. Returns true only when the book was appended.
     */
    public boolean addBook(CmBook book, boolean updateNow) {
        boolean added = false;
        if (!(book == null || book.resolveBookId() == null || this.bookQueue.contains(book))) {
            this.bookQueue.add(book);
            added = true;
        }
        return added;
    }

    /**
     * Returns false on an empty queue. The queue is never emptied here, so each call starts a
     * fresh task for every book ever added.
     */
    public boolean startUpdate() {
        boolean started = false;
        Logger.debug("CmBookUpdateManager", "update()");
        if (!this.bookQueue.isEmpty()) {
            clearTasks();
            for (int i = 0; i < this.bookQueue.size(); i++) {
                BookUpdateTask task = new BookUpdateTask(this);
                task.execute(new CmBook[]{this.bookQueue.get(i)});
                this.pendingTasks.add(task);
            }
            started = true;
        }
        return started;
    }
}
