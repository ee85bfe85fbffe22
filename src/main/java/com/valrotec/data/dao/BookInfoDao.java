/*
 * Reads and writes rows of the bookInfo table, one row per book matched on the bid column, through
 * a DatabaseHelper built from the context that ContextHolder holds. Every method gets a handle
 * from getWritableDatabase, keeps it in the shared database field, and closes it before returning,
 * so no handle is kept between calls. getBookInfo is the lookup that saveBookInfo,
 * saveIsInAuthorSayPage and saveScrollYAndBufBeginWithinChapter run first to decide whether and
 * how to write. getBookInfo and saveBookInfo hold UserDAO.lock around their database work, while
 * the other writers run without it.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.BookInfo;

public class BookInfoDao {

	private DatabaseHelper dbHelper = null;
	/**
	 * Holds only the handle of the call in progress; each method overwrites it and closes it
	 * before returning.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Works only if ContextHolder was earlier given a non-null context, because getInstance(null)
	 * returns whatever context was stored before.
	 */
	public BookInfoDao() {
		Context appContext = ContextHolder.getInstance(null).getContext();
		dbHelper = new DatabaseHelper(appContext);
	}

	/**
	 * Returns null when bookId or the helper is null or no row matches; if several rows share the
	 * bid, the loop builds a new object for each and the last row read is the one returned.
	 */
	public BookInfo getBookInfo(String bookId) {
		BookInfo bookInfo = null;
		if (bookId == null || dbHelper == null) {
			return bookInfo;
		}
		synchronized (UserDAO.lock) {
			database = dbHelper.getWritableDatabase();
			// A null column list selects every column, so each getColumnIndex call below finds its
			// column.
			Cursor cursor = database.query("bookInfo", null, "bid=?", new String[] { bookId }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					bookInfo = new BookInfo();
					bookInfo.setBid(cursor.getString(cursor.getColumnIndex("bid")));
					bookInfo.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
					bookInfo.setAuthorName(cursor.getString(cursor.getColumnIndex("authorName")));
					bookInfo.setFirstCid(cursor.getString(cursor.getColumnIndex("firstCid")));
					bookInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
					bookInfo.setIsSerial(cursor.getString(cursor.getColumnIndex("isSerial")));
					bookInfo.setCurrentCid(cursor.getString(cursor.getColumnIndex("currentCid")));
					bookInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					// Reads the column under the name isInAhthorSayPage, the same spelling the
					// schema and the writers use.
					bookInfo.setInAuthorSayPage(cursor.getInt(cursor.getColumnIndex("isInAhthorSayPage")));
					bookInfo.setCurrentReadPosition(cursor.getInt(cursor.getColumnIndex("currentReadPosition")));

					bookInfo.setUpdateCount(cursor.getInt(cursor.getColumnIndex("updateCount")));
					bookInfo.setNotRemindOrder(cursor.getString(cursor.getColumnIndex("notRemindOrder")));
					bookInfo.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
				}
				cursor.close();
			}
			// The handle is closed while the lock is still held, so another locked caller never
			// gets it half used.
			database.close();
		}

		return bookInfo;
	}

	/**
	 * A null where clause removes every row, and delete returns how many were removed, which is
	 * what gets logged.
	 */
	public void deleteAllBookInfo() {
		Log.i("BookInfoDAO", "deleteAllBookInfo");
		if (dbHelper == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		int resultCount = database.delete("bookInfo", null, null);
		Log.i("BookInfoDAO", "deleteAllBookInfo resultCount is : " + resultCount);
		database.close();
	}

	/**
	 * Upserts one book: an existing row is updated with a field set chosen by isFromBookSave,
	 * otherwise a new row is inserted; a null book, null bid or null helper does nothing.
	 */
	public void saveBookInfo(BookInfo bookInfo, boolean isFromBookSave) {
		if (bookInfo == null || bookInfo.getBid() == null || dbHelper == null) {
			return;
		}

		// The lookup runs before this method takes the lock, and getBookInfo takes and releases
		// the lock on its own.
		BookInfo localBookInfo = getBookInfo(bookInfo.getBid());
		synchronized (UserDAO.lock) {
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			if (localBookInfo != null) {
				// Reading-progress branch: only position, chapter, download and reminder fields
				// change, so the stored title, author and cover stay as they were.
				if (isFromBookSave) {
					values.put("currentCid", bookInfo.getCurrentCid());
					values.put("updateCount", bookInfo.getUpdateCount());
					values.put("downloadState", bookInfo.getDownloadState());
					values.put("notRemindOrder", bookInfo.getNotRemindOrder());
					values.put("isInAhthorSayPage", bookInfo.getInAuthorSayPage());
					values.put("currentReadPosition", bookInfo.getCurrentReadPosition());
					database.update("bookInfo", values, "bid=?", new String[] { bookInfo.getBid() });
					Log.i("BookInfoDAO", "addBook isFromBookSave :" + bookInfo.getCurrentReadPosition());
				} else {
					values.put("bookName", bookInfo.getBookName());
					values.put("authorName", bookInfo.getAuthorName());
					values.put("description", bookInfo.getDescription());
					values.put("coverUrl", bookInfo.getCoverUrl());
					values.put("firstCid", bookInfo.getFirstCid());
					values.put("isSerial", bookInfo.getIsSerial());
					values.put("currentCid", bookInfo.getCurrentCid());
					values.put("updateCount", bookInfo.getUpdateCount());
					values.put("downloadState", bookInfo.getDownloadState());
					values.put("notRemindOrder", bookInfo.getNotRemindOrder());
					values.put("currentReadPosition", bookInfo.getCurrentReadPosition());
					database.update("bookInfo", values, "bid=?", new String[] { bookInfo.getBid() });
					Log.i("BookInfoDAO", "addBook isFromBookSave else : " + bookInfo.getCurrentReadPosition());
				}
			} else {
				// New row: isInAhthorSayPage and scrollYWithinChapter are not set here, so they
				// take the schema default of 0.
				values.put("bid", bookInfo.getBid());
				values.put("coverUrl", bookInfo.getCoverUrl());
				values.put("firstCid", bookInfo.getFirstCid());
				values.put("isSerial", bookInfo.getIsSerial());
				values.put("bookName", bookInfo.getBookName());
				values.put("currentCid", bookInfo.getCurrentCid());
				values.put("authorName", bookInfo.getAuthorName());
				values.put("description", bookInfo.getDescription());
				values.put("updateCount", bookInfo.getUpdateCount());
				values.put("downloadState", bookInfo.getDownloadState());
				values.put("notRemindOrder", bookInfo.getNotRemindOrder());
				values.put("currentReadPosition", bookInfo.getCurrentReadPosition());
				database.insert("bookInfo", null, values);
				Log.i("BookInfoDAO", "addBook tableBookInfo :" + bookInfo.getCurrentReadPosition());
			}
			database.close();
		}

	}

	/**
	 * Changes only the isInAhthorSayPage flag, and only if a row for bid already exists; a null
	 * bid makes getBookInfo return null, so nothing is written and the handle is just opened and
	 * closed.
	 */
	public void saveIsInAuthorSayPage(String bid, int isInAuthorSayPage) {
		if (dbHelper == null) {
			return;
		}
		BookInfo localBookInfo = getBookInfo(bid);
		database = dbHelper.getWritableDatabase();
		if (localBookInfo != null) {
			ContentValues values = new ContentValues();
			values.put("isInAhthorSayPage", isInAuthorSayPage);
			// update returns the number of rows changed, so anything but 1 is logged: 0 if the row
			// is gone, 2 or more if several rows share the bid.
			if (database.update("bookInfo", values, "bid=?", new String[] { bid }) != 1) {
				Log.i("BookInfoDAO", "error when saveIsInAuthorSayPage");
			}
		}
		database.close();
	}

	/**
	 * Stores the reading position within a chapter for an existing book: bufBeginWithinChapter
	 * goes into currentReadPosition and scrollYWithinChapter into its own column.
	 */
	public void saveScrollYAndBufBeginWithinChapter(String bid,int scrollYWithinChapter,int bufBeginWithinChapter) {
		if (dbHelper == null) {
			return;
		}
		BookInfo localBookInfo = getBookInfo(bid);
		database = dbHelper.getWritableDatabase();
		if (localBookInfo != null) {
			ContentValues values = new ContentValues();
			values.put("currentReadPosition", bufBeginWithinChapter);
			values.put("scrollYWithinChapter", scrollYWithinChapter);
			if (database.update("bookInfo", values, "bid=?", new String[] { bid }) != 1) {
				Log.i("BookInfoDAO", "error when saveScrollYAndBufBeginWithinChapter");
			}
		} 
		database.close();
	}

	/**
	 * Overwrites just five catalogue columns and never checks that the row exists, so an unknown
	 * bid changes nothing and logs a result count of 0.
	 */
	public void updateBookInfo(String bid, BookInfo bookinfo) {
		Log.i("BookInfoDAO", "updateBookInfo bid is : " + bid);
		if (dbHelper == null || bookinfo == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bookName", bookinfo.getBookName());
		values.put("authorName", bookinfo.getAuthorName());
		values.put("isSerial", bookinfo.getIsSerial());
		values.put("coverUrl", bookinfo.getCoverUrl());
		values.put("firstCid", bookinfo.getFirstCid());
		int result = database.update("bookInfo", values, "bid=?", new String[] { bid });
		Log.i("BookInfoDAO", "updateBookInfo resultCount is : " + result);
		database.close();
	}

	/**
	 * Removes every row for bid and logs how many there were; a null bid returns before any
	 * database work.
	 */
	public void deleteBookInfo(String bid) {
		Log.i("BookInfoDAO", "deleteBookInfo bid is : " + bid);
		if (bid == null || dbHelper == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		int resultCount = database.delete("bookInfo", "bid=?", new String[] { bid });
		Log.i("BookInfoDAO", "deleteBookInfo resultCount is : " + resultCount);
		database.close();
	}
}
