/*
 * Keeps each book's chapter directory in the directory table, one row per bid and cid. Each row
 * holds the VIP flag, neighbouring chapter ids, name and update time. addDirectories replaces a
 * book's directory as a whole, deleting the old rows and inserting the new list in one
 * transaction. Entries are read back one at a time or one book at a time. Each method opens a
 * database from the helper and closes it before returning, and no events are posted.
 */
package com.valrotec.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.DirectoryModel;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDAO {
    private DatabaseHelper dbHelper;

    public DirectoryDAO() {
        this.dbHelper = new DatabaseHelper(ContextHolder.getInstance(null).getContext());
    }

    /**
     * Returns null when the helper or either id is null or when no row matches; with several
     * matches the last row read wins.
     */
    public DirectoryModel getDirectory(String bookId, String chapterId) {
        if (this.dbHelper == null) {
            return null;
        }
        if (bookId == null || chapterId == null) {
            return null;
        }
        DirectoryModel directoryModel = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.query("directory", null, "bid=? and cid=?", new String[]{bookId, chapterId}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                directoryModel = new DirectoryModel();
                directoryModel.setBid(cursor.getString(cursor.getColumnIndex("bid")));
                directoryModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                directoryModel.setIsVip(cursor.getString(cursor.getColumnIndex("isVip")));
                directoryModel.setPreCid(cursor.getString(cursor.getColumnIndex("preCid")));
                directoryModel.setNextCid(cursor.getString(cursor.getColumnIndex("nextCid")));
                directoryModel.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
                directoryModel.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastUpdateTime")));
            }
            cursor.close();
        }
        db.close();
        return directoryModel;
    }

    /**
     * Returns an empty list when the book has no rows, and null only when bid or the helper is
     * null or no cursor comes back. No ordering is requested, so rows arrive in whatever order the
     * query yields.
     */
    public List<DirectoryModel> getDirectories(String bid) {
        if (bid == null) {
            return null;
        }
        if (this.dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        List<DirectoryModel> directoryList = null;
        Cursor cursor = db.query("directory", null, "bid=?", new String[]{bid}, null, null, null);
        if (cursor != null) {
            directoryList = new ArrayList();
            while (cursor.moveToNext()) {
                DirectoryModel directoryModel = new DirectoryModel();
                directoryModel.setBid(cursor.getString(cursor.getColumnIndex("bid")));
                directoryModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                directoryModel.setIsVip(cursor.getString(cursor.getColumnIndex("isVip")));
                directoryModel.setPreCid(cursor.getString(cursor.getColumnIndex("preCid")));
                directoryModel.setNextCid(cursor.getString(cursor.getColumnIndex("nextCid")));
                directoryModel.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
                directoryModel.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastUpdateTime")));
                directoryList.add(directoryModel);
            }
            cursor.close();
        }
        db.close();
        return directoryList;
    }

    /**
     * Clears the directories of all books and logs how many rows were removed.
     */
    public void deleteAllDirectories() {
        Log.i("DirectoryDAO", "deleteAllBookInfo");
        if (this.dbHelper == null) {
            return;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Log.i("DirectoryDAO", "deleteAllBookInfo  resultCount is: " + db.delete("directory", null, null));
        db.close();
    }

    /**
     * Replaces the whole directory of book bid with the given list, writing the bid argument into
     * every row instead of each model's own bid. Returns false without touching the table when the
     * helper, list or bid is null or the list is empty.
     */
    public boolean addDirectories(List<DirectoryModel> directoryList, String bid) {
        if (this.dbHelper == null) {
            return false;
        }
        if (directoryList == null || directoryList.size() <= 0) {
            return false;
        }
        if (bid == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // Started before the delete so that the delete and all inserts commit or roll back
            // together; on any failure the old directory stays.
            db.beginTransaction();
            Log.i("DirectoryDAO", "addDirectory deleteRrsultCount is: " + db.delete("directory", "bid = ?", new String[]{bid}));
            // The column order here fixes the bind indexes below, for example 6 is preCid and 7 is
            // nextCid.
            SQLiteStatement insertStatement = db.compileStatement("insert into " + "directory" + "(" + "bid" + "," + "cid" + "," + "isVip" + "," + "chapterName" + "," + "lastUpdateTime" + "," + "preCid" + "," + "nextCid" + ")" + "values(?,?,?,?,?,?,?)");
            for (DirectoryModel directoryModel : directoryList) {
                insertStatement.bindString(1, bid);
                insertStatement.bindString(2, directoryModel.getCid());
                // As with every bindString call, a null value throws, which sends control to the
                // catch block and rolls back the delete as well.
                insertStatement.bindString(3, directoryModel.getIsVip());
                insertStatement.bindString(4, directoryModel.getChapterName());
                insertStatement.bindString(5, directoryModel.getLastUpdateTime());
                insertStatement.bindString(6, directoryModel.getPreCid());
                insertStatement.bindString(7, directoryModel.getNextCid());
                // executeInsert returns the new row id, or -1 when the insert fails.
                long resultCount = insertStatement.executeInsert();
                // A failed insert leaves the transaction unmarked, so it is rolled back
                if (resultCount < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            Log.i("DirectoryDAO", "addDirectory setTransactionSuccessful");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, so an early false return ends the transaction unmarked and
            // discards both the delete and any inserts.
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
     * Removes only this book's directory, and unlike the chapter deletes it posts nothing.
     */
    public void deleteBookDirectory(String bid) {
        Log.i("DirectoryDAO", "deleteBookDirectory bid is: " + bid);
        if (bid == null) {
            return;
        }
        if (this.dbHelper == null) {
            return;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Log.i("DirectoryDAO", "deleteBookDirectory resultCount is: " + db.delete("directory", "bid=?", new String[]{bid}));
        db.close();
    }

    /**
     * Counts rows by fetching the cid column for the book and reading the cursor's size, so a book
     * with 120 entries returns 120. Returns 0 when the helper is null or no cursor comes back.
     */
    public int getDirectoryCount(String bookId) {
        Log.i("DirectoryDAO", "getAllCountById  bid is: " + bookId);
        int bookCount = 0;
        if (this.dbHelper != null) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.query("directory", new String[]{"cid"}, "bid=?", new String[]{bookId}, null, null, null);
            if (cursor != null) {
                bookCount = cursor.getCount();
                cursor.close();
            }
            db.close();
        }
        Log.i("DirectoryDAO", "getAllCountById  resultCount is: " + bookCount);
        return bookCount;
    }
}
