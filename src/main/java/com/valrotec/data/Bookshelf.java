/*
 * Keeps the shelf as an ordered list of top-level nodes, each either a loose CmBook or a Folder of
 * books, and maps one flat book index across them by counting each folder's books in place. One
 * shared instance starts a LoadThread that either restores the stored rows or fetches recommended
 * books. Fetched books are downloaded one at a time: LoadBookTask, onDownload and
 * DownloadCallbackImpl hand control along through downloadIndex and the shared currentBook field.
 * Saving flattens the nodes back into ShelfBookInfo rows, and a save called from the main thread
 * runs on the executor instead.
 */
package com.valrotec.data;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrotec.callback.OnDownloadListener;
import com.valrotec.data.book.BookInfo;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.book.EmptyBookInfo;
import com.valrotec.data.dao.BookShelfDao;
import com.valrotec.data.model.ShelfBookInfo;
import com.valrotec.ireader.folder.BookPosition;
import com.valrotec.ireader.folder.Folder;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.FileUtil;
import com.valrotec.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bookshelf implements OnDownloadListener {


    Context context;

    private Vector<CmBook> nodes;

    private ExecutorService executor;
    /**
     * Flat index of the selected book. A value equal to the book count means the empty slot after
     * the last book.
     */
    private int currentIndex;
    private int chapterIndex;
    private int bookIndex;
    /**
     * Ids added from the JSON list, in the order they arrived; downloadIndex points into this
     * list.
     */
    Vector<String> bookIds;
    private BookShelfDao bookStore;
    private CmBook lastReadBook;
    private List<ShelfBookInfo> models;
    Handler handler = new BookshelfHandler(this);
    public boolean loaded = false;
    private boolean restored = false;
    LoadBookTask loadTask;
    private int downloadIndex = 0;
    /**
     * Set by every save that gets past the empty check. LoadThread reads it once its load is done
     * and saves again.
     */
    boolean needsSave = false;
    /**
     * Shared by insertBook, collectGroup and the download chain. Each new load overwrites it, so
     * its value is only meaningful right after the call that set it.
     */
    CmBook currentBook;
    private static Bookshelf instance = null;

    /**
     * Returns the book's position in the folder's list, or -1 if it is absent. TextUtils.equals
     * treats two null ids as equal.
     */
    private int indexOfBookInGroup(String bookId, Folder group) {
        List<CmBook> books = group.getBooks();
        for (int i = 0; i < books.size(); i++) {
            if (TextUtils.equals(bookId, books.get(i).getBookId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first call's context is kept. Later calls return the same shelf whatever context
     * they pass.
     */
    public static Bookshelf getInstance(Context context) {
        if (null == instance) {
            synchronized (Bookshelf.class) {
                if (instance == null) {
                    instance = new Bookshelf(context);
                }

            }
        }
        return instance;
    }

    /**
     * Loading starts at once on a background thread, so nodes stays empty until restore or the
     * download chain fills it.
     */
    private Bookshelf(Context context) {
        this.context = context;
        bookIds = new Vector<String>();
        nodes = new Vector<CmBook>();

        handler.sendEmptyMessage(0);
        new LoadThread(this).start();
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Puts a new CmBook into currentBook and reports whether loading it from local data succeeded.
     * Callers read currentBook afterwards, so they must use it before the next call replaces it.
     */
    private boolean insertBook(ShelfBookInfo model) {
        currentBook = new CmBook();
        currentBook.setBookId(model.getBid());
        currentBook.setTitle(model.getName());
        return currentBook.loadBook(currentBook.getBookId());

    }

    /**
     * Gathers the run of consecutive models that share startIndex's position into one Folder. It
     * returns the index of the run's last model, so restore's i++ lands on the next run. For
     * example, positions [2,2,-1] from 0 stop at 2, step back and return 1. Books that fail to
     * load are left out of the folder but still belong to the run.
     */
    private int collectGroup(int startIndex) {
        ShelfBookInfo model = models.get(startIndex);
        int group = model.getPosition();
        Folder folder = new Folder(group, model.getExtra());
        for (; startIndex < models.size(); startIndex++) {
            model = models.get(startIndex);
            if (model.getPosition() != group) {
                nodes.add(folder);
                // Steps back so the returned index is the last model of this run, not the first
                // model of the next one.
                startIndex--;
                break;
            } else if (insertBook(model)) {
                folder.addBook(currentBook);
            }
        }
        // The run reached the end of the list without a break, so the folder is added here and the
        // index is pulled back to size-1.
        if (startIndex == models.size()) {
            nodes.add(folder);
            startIndex--;
        }
        return startIndex;
    }

    /**
     * Expects an object whose "data" array holds "bid" and "booktitle" entries. Each new id is
     * appended as a loose book and recorded in bookIds, then the shelf is saved and downloading
     * starts at downloadIndex. Any exception is printed and ends the parse.
     */
    void loadBooksFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject obj = new JSONObject(json);
                JSONArray array = obj.getJSONArray("data");
                if (array != null) {


                    for (int i = 0; i < array.length(); i++) {
                        JSONObject book = array.optJSONObject(i);
                        if (book != null) {
                            String bookID = book.optString("bid");

                            currentBook = new CmBook();
                            currentBook.setBookId(bookID);
                            currentBook.setTitle(book.optString("booktitle"));
                            // Ids already on the shelf, or repeated within the array, are skipped,
                            // so each id enters bookIds and nodes once.
                            if (!containsBook(bookID)) {
                                bookIds.add(bookID);
                                appendBook(currentBook);
                            }
                        }
                    }
                    // save(false) stores nothing if the shelf is still empty.
                    save(false);

                    if (bookIds != null && bookIds.size() > 0) {
                        loadTask = new LoadBookTask(this);
                        loadTask.execute(downloadIndex);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Also creates bookStore and caches the stored models. restore and saveToStore use bookStore,
     * so this must run first.
     */
    final boolean isStoreEmpty() {
        bookStore = new BookShelfDao();
        models = bookStore.getBookShelf();
        return models == null || models.size() == 0;
    }


    /**
     * Runs after each book's download succeeds or fails; onDownload has already advanced
     * downloadIndex. Once every id is done, it marks the shelf loaded and saves.
     */
    final void downloadNext() {

        if (downloadIndex < bookIds.size()) {
            loadTask = new LoadBookTask(this);
            loadTask.execute(downloadIndex);
        } else {
            loaded = true;
            save(false);
        }

    }


    public int indexOfNode(BookInfo node) {
        if (node != null) {
            return indexOfBook(node.getBookId());
        }
        return -1;
    }


    /**
     * With 3 books, an index of 3 gives an EmptyBookInfo placeholder, 4 gives null and -1 falls
     * back to book 0.
     */
    public BookInfo getCurrentNode() {
        if (nodes == null || currentIndex > getBookCount()) {
            return null;
        } else if (currentIndex == getBookCount()) {
            return new EmptyBookInfo();
        } else if (currentIndex >= 0) {
            return getBookAt(currentIndex);
        } else {
            return getBookAt(0);
        }
    }


    /**
     * Walks the nodes with order set to the flat index of each node's first book, so a folder of
     * count books covers order to order+count-1. Example: for [book, folder of 3, book], index 3
     * reaches the folder at order 1, where 1+3-1 >= 3, and returns the folder's book 2. An index
     * past the end gives null.
     */
    public CmBook getBookAt(int index) {
        int order = 0;
        for (int i = 0; i < nodes.size(); i++) {
            CmBook node = nodes.get(i);
            if (node instanceof Folder) {
                Folder group = (Folder) node;
                int count = group.getBookCount();
                if ((order + count - 1) >= index) {
                    return group.getBook(index - order);
                } else {
                    order += count;
                }
            } else if (node instanceof CmBook) {
                if (order == index) {
                    return node;
                } else {
                    order++;
                }
            }
        }
        return null;
    }


    /**
     * A child of -1 returns the top-level node itself; any other child casts that node to Folder.
     * A negative group gives null.
     */
    public CmBook getBookAt(int group, int child) {
        if (group >= 0) {
            if (child == -1) {
                return nodes.get(group);
            } else {
                return ((Folder) nodes.get(group)).getBook(child);
            }
        }
        return null;
    }


    public BookPosition findPosition(CmBook book) {
        return findPositionById(book.getBookId());
    }


    /**
     * Only the folder's name changes; count is not read. save(true) stores even when the shelf is
     * empty.
     */
    public void updateGroup(int position, String extra, int count) {
        ((Folder) nodes.get(position)).setName(extra);
        save(true);
    }

    public boolean containsBook(String bookId) {
        return indexOfBook(bookId) != -1;
    }


    /**
     * When update is true the shelf is stored even with zero books, so removing the last book
     * still reaches the store; when it is false an empty shelf is skipped. On the main looper the
     * write is queued on the executor; on any other thread it runs synchronously.
     */
    public boolean save(boolean update) {
        if (getBookCount() == 0 && !update) {
            Logger.debug("Bookshelf", "save count==0 && not del book");
            return false;
        } else {
            needsSave = true;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                executor.execute(new SaveTask(this));
            } else {
                saveToStore();
            }
            return true;
        }
    }


    /**
     * Turns a (group, child) pair into a flat index, or -1 when that pair holds no book.
     */
    public int positionIndex(int group, int child) {
        CmBook book = getBookAt(group, child);
        return indexOfNode(book);
    }


    /**
     * Uses the same flat counting as getBookAt, but searches by id instead of by index.
     */
    public int indexOfBook(String bookId) {
        if (nodes == null) {
            return -1;
        }
        int order = 0;
        for (int i = 0; i < nodes.size(); i++) {
            CmBook node = nodes.get(i);
            if (node instanceof Folder) {
                int count = indexOfBookInGroup(bookId, (Folder) node);
                if (count != -1) {
                    return order + count;
                } else {
                    order += ((Folder) node).getBookCount();
                }
            } else if (node instanceof CmBook) {
                if (node.getBookId().equals(bookId)) {
                    return order;
                } else {
                    order++;
                }
            }
        }
        return -1;
    }


    public CmBook getNodeAt(int position) {
        return nodes.get(position);
    }


    public Vector<CmBook> getNodes() {
        return nodes;
    }


    /**
     * An unknown book sets (-1, -1), which makes currentIndex -1.
     */
    public void selectBook(CmBook book) {
        BookPosition pos = findPosition(book);
        if (pos == null) {
            setPosition(-1, -1);
        } else {
            setPosition(pos.getFolderIndex(), pos.getBookIndex());
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * Returns the top-level node index plus the index inside the folder, with -1 as the book index
     * for a loose book.
     */
    public BookPosition findPositionById(String bookId) {
        if (nodes == null) {
            return null;
        }
        int order = 0;
        for (int i = 0; i < nodes.size(); i++) {
            CmBook node = nodes.get(i);
            if (node instanceof Folder) {
                int index = indexOfBookInGroup(bookId, (Folder) node);
                if (index != -1) {
                    return new BookPosition(i, index);
                } else {
                    order += ((Folder) node).getBookCount();
                }
            } else if (node instanceof CmBook) {
                if (node.getBookId().equals(bookId)) {
                    return new BookPosition(i, -1);
                } else {
                    order++;
                }
            }
        }
        return null;
    }


    public void appendBook(CmBook book) {
        nodes.add(book);
    }


    /**
     * Applies the same range test as getBookAt without fetching the book.
     */
    public boolean isValidIndex(int index) {
        int order = 0;
        for (int i = 0; i < nodes.size(); i++) {
            CmBook node = nodes.get(i);
            if (node instanceof Folder) {
                int count = ((Folder) node).getBookCount();
                if ((order + count - 1) >= index) {
                    return true;
                } else {
                    order += count;
                }
            } else if (node instanceof CmBook) {
                if (order == index) {
                    return true;
                } else {
                    order++;
                }
            }
        }
        return false;
    }


    /**
     * book is a top-level node index and chapter an index inside that folder, or -1. They are
     * stored as bookIndex and chapterIndex, and currentIndex is recomputed from them.
     */
    public void setPosition(int book, int chapter) {
        this.chapterIndex = chapter;
        this.bookIndex = book;
        currentIndex = positionIndex(book, chapter);
    }


    public int getBookIndex() {
        return bookIndex;
    }


    public void prependBook(CmBook book) {
        nodes.add(0, book);
    }


    /**
     * Puts a downloaded book at the front of the shelf, unless it is there already, and stores the
     * shelf.
     */
    public void saveBooks(CmBook book) {
        if (!containsBook(book.getBookId())) {
            prependBook(book);
        }
        save(true);
    }


    public BookInfo getNodeById(String nodeId) {
        int index = indexOfBook(nodeId);
        if (-1 != index) {
            return getBookAt(index);
        }
        return null;
    }


    public int getChapterIndex() {
        return chapterIndex;
    }


    /**
     * A book in a folder is handled by that folder's removeBook, and the
     * folder is dropped once it is empty. Any other book is removed from the top level. The book's
     * directory and caches are deleted, but nothing is saved here.
     */
    public void removeBook(CmBook book) {
        Logger.debug("Bookshelf", "removeBook(): " + book.getBookId());
        if (book.getFolder() != null) {
            Folder folder = book.getFolder();
            folder.removeBook(book);
            if (folder.getBookCount() == 0) {
                nodes.remove(folder);
            }
        } else {
            nodes.remove(book);
        }
        String path = StoragePaths.APP_DIR + File.separator + book.getBookId();
        if (FileUtil.isDirectory(path)) {
            FileUtil.deleteRecursively(path);

        }
        DeviceUtil.deleteCaches(book.getBookId());
    }


    /**
     * Counts books rather than nodes, so each folder adds its own book count.
     */
    public int getBookCount() {
        if (nodes != null) {
            int order = 0;
            for (int i = 0; i < nodes.size(); i++) {
                CmBook node = nodes.get(i);
                if (node instanceof Folder) {
                    order = order + ((Folder) node).getBookCount();
                } else if (node instanceof CmBook) {
                    order++;
                }
            }
            return order;
        }
        return 0;
    }


    /**
     * Vector.remove drops the first equal element. A book that was not in the list is still
     * inserted at the front.
     */
    public void moveToFront(CmBook book) {
        nodes.remove(book);
        nodes.add(0, book);
    }


    /**
     * synchronized so that saves from the executor and from LoadThread do not interleave. Loose
     * books are stored with position -1 and an empty name, which restore reads back as loose.
     */
    public synchronized void saveToStore() {
        List<ShelfBookInfo> books = new ArrayList<ShelfBookInfo>();
        for (int i = 0; i < nodes.size(); i++) {
            CmBook node = nodes.get(i);
            if (node instanceof Folder) {
                Folder group = (Folder) node;
                List<CmBook> children = group.getBooks();
                for (CmBook child : children) {
                    // Folder children take the folder's id as their position and the folder's name
                    // as extra, which is what collectGroup reads to rebuild the folder.
                    ShelfBookInfo model = new ShelfBookInfo(
                            child.getBookId(), child.getTitle(), group.getId(), group.getName());
                    books.add(model);
                }
            } else if (node instanceof CmBook) {
                ShelfBookInfo model = new ShelfBookInfo(
                        node.getBookId(), node.getTitle(), -1, "");
                books.add(model);
            }
        }
        bookStore.saveBookShelf(books);
    }


    /**
     * Moves the book to the top of its folder, then moves the folder to the front of the shelf.
     * The book is only re-added if the folder's removeBook reports success.
     */
    public void moveWithinGroup(CmBook book) {
        BookPosition position = findPosition(book);
        Folder group = (Folder) nodes.get(position.getFolderIndex());
        if (group.removeBook(book)) {
            group.addBookAt(0, book);
        }
        moveToFront(group);
    }


    /**
     * Returns early only when external storage is not mounted and no restore has run yet. The
     * models cached by isStoreEmpty are reused. Rows with a position other than -1 become folders
     * and rows with -1 become loose books, after which book updates are started.
     */
    public void restore() {
        Logger.debug("Bookshelf", "restore():" + restored);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !restored) {
            return;
        }
        restored = true;
        if (models == null) {
            models = bookStore.getBookShelf();
        }
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                ShelfBookInfo model = models.get(i);
                if (model.getPosition() != -1) {
                    // collectGroup returns the last index of the run, so the loop's i++ moves past
                    // the whole folder.
                    i = collectGroup(i);
                } else if (insertBook(model)) {
                    nodes.add(currentBook);
                } else {
                    Logger.debug("Bookshelf", "loadFromLocal() failed");
                }
            }
            loaded = true;
            BookUpdateManager.getInstance().startUpdate();
        }
    }

    public void setLastRead(CmBook book) {
        lastReadBook = book;
    }


    public CmBook getLastRead() {
        return lastReadBook;
    }


    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Called when currentBook's download ends. On success its chapters are loaded, and
     * DownloadCallbackImpl continues the chain afterwards. On failure the book is dropped from the
     * shelf and from the store, and the next book is started.
     */
    @Override
    public void onDownload(Boolean success) {
        downloadIndex++;
        if (success) {
            currentBook.loadChapterAfterIndex(new DownloadCallbackImpl(this));
        } else {
            nodes.remove(currentBook);
            currentBook.setPageLimit(4);
            bookStore.deleteBookShelf(currentBook.resolveBookId());
            downloadNext();
        }
    }

}
