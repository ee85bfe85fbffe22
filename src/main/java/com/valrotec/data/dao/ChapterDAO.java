/*
 * Stores downloaded chapters in the chapter table, keyed by the pair of bid and cid, and reads
 * them back as Book objects. Each method opens a database from the helper, does one query or
 * change, and closes it again. The handle is kept in a field that every method reassigns. Adding a
 * chapter looks the pair up first and then updates it in place or inserts a new row. Adding and
 * deleting rows post a change event on the default EventBus. Saving the reading position or
 * directory links posts nothing.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.Book;
import com.valrotec.data.model.DirectoryModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterDAO {
    /**
     * Reassigned by each method right before use and closed when that method finishes, so it
     * carries no open connection from one call to the next.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public ChapterDAO() {
        this.dbHelper = new DatabaseHelper(ContextHolder.getInstance(null).getContext());
    }

    /**
     * The event is a plain String, so subscribers must accept String events and compare the text
     * to recognise this change.
     */
    private void postChapterChanged() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new String("tableChapterChanged"));
    }

    /**
     * Returns the update count when a row for the same bid and cid exists, otherwise the row id
     * from insert (-1 if the insert fails), and 0 when the book or helper is null. For example, a
     * new chapter stored as row id 5 returns 5, and writing it again later returns 1.
     */
    public long addChapter(Book book) {
        long resultCount = 0;
        if (book != null) {
            if (this.dbHelper != null) {
                Book chapter = null;
                // The lookup needs both keys; with either one null the book always goes to the
                // insert branch.
                if (book.getBid() != null) {
                    if (book.getCid() != null) {
                        chapter = getChapter(book.getBid(), book.getCid());
                    }
                }
                // getChapter closed the database it opened, so a fresh handle is taken here for
                // the write.
                this.database = this.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("bid", book.getBid());
                values.put("cid", book.getCid());
                values.put("preCid", book.getPreCid());
                values.put("nextCid", book.getNextCid());
                values.put("authorSay", book.getAuthorSay());
                values.put("authorName", book.getAuthorName());
                values.put("chapterName", book.getChapterName());
                values.put("lastPageBegin", book.getLastPageBegin());
                values.put("chapterContent", book.getChapterContent());
                values.put("authorCoverUrl", book.getAuthorCoverUrl());
                values.put("lastUpdateTime", book.getLastUpdateTime());
                // Every column is written again on update, so the stored row takes all of the
                // book's current values, not just the changed ones.
                if (chapter != null) {
                    resultCount = this.database.update("chapter", values, "bid=? and cid=?", new String[]{book.getBid(), book.getCid()});
                } else {
                    resultCount = this.database.insert("chapter", null, values);
                }
                Log.i("ChapterDAO", " addChapter resultCount is : " + resultCount);
                this.database.close();
                // Posted after close, once the row has been written.
                postChapterChanged();
            }
        }
        return resultCount;
    }

    /**
     * Returns null when the helper or either key is null or when no row matches; if several rows
     * match, the last one read wins.
     */
    public Book getChapter(String bid, String cid) {
        if (this.dbHelper == null) {
            return null;
        }
        if (bid == null || cid == null) {
            return null;
        }
        Book book;
        // Held across open, query and close so this read never overlaps UserDAO.getUserInfo, which
        // takes the same lock.
        synchronized (UserDAO.lock) {
            this.database = this.dbHelper.getWritableDatabase();
            book = null;
            Cursor cursor = this.database.query("chapter", null, "bid=? and cid=?", new String[]{bid, cid}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    book = new Book();
                    book.setBid(cursor.getString(cursor.getColumnIndex("bid")));
                    book.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    book.setPreCid(cursor.getString(cursor.getColumnIndex("preCid")));
                    book.setNextCid(cursor.getString(cursor.getColumnIndex("nextCid")));
                    String authorSay = cursor.getString(cursor.getColumnIndex("authorSay"));
                    String authorName = cursor.getString(cursor.getColumnIndex("authorName"));
                    cursor.getString(cursor.getColumnIndex("authorCoverUrl"));
                    book.setLastPageBegin(cursor.getString(cursor.getColumnIndex("lastPageBegin")));
                    book.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
                    String chapterContent = cursor.getString(cursor.getColumnIndex("chapterContent"));
                    // Append the author's note to the chapter text; the author fields are then cleared
                    if (!(TextUtils.isEmpty(chapterContent) || TextUtils.isEmpty(authorName) || TextUtils.isEmpty(authorSay))) {
                        // With content "Text", authorName "A" and authorSay "Hi", the result is
                        // Text, a blank line, a dashed line, the heading line, then "A：" and "Hi"
                        // on their own lines, all joined with CRLF.
                        chapterContent = chapterContent + "\r\n\r\n-----\r\n" + "- 作者有话说 -" + "\r\n" + authorName + "：\r\n" + authorSay;
                    }
                    // When any of the three fields is empty, the stored content is returned
                    // unchanged.
                    book.setChapterContent(chapterContent);
                    book.setAuthorCoverUrl("");
                    book.setAuthorSay("");
                    book.setAuthorName("");
                    book.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastUpdateTime")));
                }
                cursor.close();
            }
            this.database.close();
        }
        return book;
    }

    /**
     * Builds one key per chapter of the book by joining bid and cid with no separator, so bid "12"
     * and cid "7" give "127". The list is empty when the book has no chapters, and null only when
     * the helper or bookId is null.
     */
    public List<String> getChapterKeys(String bookId) {
        if (this.dbHelper == null) {
            return null;
        }
        if (bookId == null) {
            return null;
        }
        this.database = this.dbHelper.getReadableDatabase();
        List<String> chapterKeys = new ArrayList();
        Cursor cursor = this.database.query("chapter", new String[]{"bid", "cid"}, "bid=?", new String[]{bookId}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bid = cursor.getString(cursor.getColumnIndex("bid"));
                chapterKeys.add(bid + cursor.getString(cursor.getColumnIndex("cid")));
            }
            cursor.close();
        }
        this.database.close();
        return chapterKeys;
    }

    /**
     * Empties the chapter table for all books. Errors are printed and swallowed, and the event is
     * posted only when the delete itself ran.
     */
    public void deleteAllChapters() {
        Log.i("ChapterDAO", " deleteAllBookInfo: ");
        try {
            if (this.dbHelper != null) {
                this.database = this.dbHelper.getWritableDatabase();
                long resultCount = this.database.delete("chapter", null, null);
                Log.i("ChapterDAO", " deleteAllBookInfo is resultCount: " + resultCount);
                this.database.close();
                postChapterChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the reading position of one chapter. A null key or position, or no matching row,
     * changes nothing, and no change event is posted.
     */
    public void updateLastPageBegin(String bid, String cid, String lastPageBegin) {
        Log.i("ChapterDAO", "updateLastPageBegin bid is : " + bid);
        if (this.dbHelper == null) {
            return;
        }
        if (bid == null || cid == null) {
            return;
        }
        if (lastPageBegin == null) {
            return;
        }
        try {
            this.database = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("lastPageBegin", lastPageBegin);
            Log.i("ChapterDAO", "updateLastPageBegin resultCount is : " + this.database.update("chapter", values, "bid=? and cid=?", new String[]{bid, cid}));
            this.database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the previous id, next id and name of each directory entry onto the stored chapter
     * with the same bid and cid, all in one transaction. Returns true only when every statement
     * ran.
     */
    public boolean updateDirectories(List<DirectoryModel> directoryList) {
        Log.i("ChapterDAO", "into updateDirectorys");
        if (this.dbHelper == null) {
            return false;
        }
        if (directoryList == null || directoryList.size() <= 0) {
            return false;
        }
        Log.i("ChapterDAO", "start updateDirectorys");
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // Compiled once and rebound for each entry, so the loop reuses a single statement.
            SQLiteStatement updateStatement = db.compileStatement(" update chapter"
                    + " set preCid = ?," + "nextCid = ?,"
                    + "chapterName = ? where "
                    + "bid= ? and cid= ?");
            db.beginTransaction();
            for (DirectoryModel directoryModel : directoryList) {
                // bindString throws on a null value, so an entry with any null field jumps to the
                // catch block and the whole batch is rolled back.
                updateStatement.bindString(1, directoryModel.getPreCid());
                updateStatement.bindString(2, directoryModel.getNextCid());
                updateStatement.bindString(3, directoryModel.getChapterName());
                updateStatement.bindString(4, directoryModel.getBid());
                updateStatement.bindString(5, directoryModel.getCid());
                // An entry with no stored chapter touches 0 rows, which is not below zero, so it
                // is skipped without failing the batch.
                long resultCount = updateStatement.executeUpdateDelete();
                // A failed update leaves the transaction unmarked, so it is rolled back
                if (resultCount < 0) {
                    return false;
                }
            }
            // Marked before the finally block ends the transaction, so all updates commit
            // together.
            db.setTransactionSuccessful();
            Log.i("ChapterDAO", "updateDirectorys setTransactionSuccessful");
            return true;
        } catch (Exception e) {
            Log.i("ChapterDAO", "updateDirectorys Exception");
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, including the early false return, where ending the unmarked
            // transaction discards all updates.
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes every stored chapter of one book and posts the change event; a null bid does
     * nothing.
     */
    public void deleteBookChapters(String bid) {
        Log.i("ChapterDAO", " deleteBookChapterInfo bid is : " + bid);
        if (bid != null) {
            try {
                if (this.dbHelper != null) {
                    this.database = this.dbHelper.getWritableDatabase();
                    long resultCount = this.database.delete("chapter", "bid=?", new String[]{bid});
                    Log.i("ChapterDAO", " deleteBookChapterInfo resultCount is : " + resultCount);
                    this.database.close();
                    postChapterChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
