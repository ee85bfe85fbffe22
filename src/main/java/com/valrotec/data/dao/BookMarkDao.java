/*
 * Stores bookmarks in the bookmark table, each one matched on the triple bid, cid and position,
 * where position sits in a text column and is compared as a string. addBookMark keeps that triple
 * unique by deleting any match before inserting, and it does so through isBookMarkExist and
 * deleteExistBookMark on the handle it already opened; those two helpers take the caller's
 * database and never close it. The other methods open their own handle through the shared database
 * field and close it before returning.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.BookMark;

import java.util.ArrayList;
import java.util.List;

public class BookMarkDao {

	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase database = null;

	public BookMarkDao() {
		Context appContext = ContextHolder.getInstance(null).getContext();
		dbHelper = new DatabaseHelper(appContext);
	}

	/**
	 * Returns null for an empty bid or a missing helper; otherwise a list, which is empty when the
	 * book has no bookmarks.
	 */
	public List<BookMark> getBookMarks(String bid) {
		List<BookMark> list = null;
		if (dbHelper == null || TextUtils.isEmpty(bid)) {
			return list;
		}
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("bookmark", null, "bid=?", new String[] { bid }, null, null, null);

		if (cursor != null) {
			list = new ArrayList<BookMark>();
			// Declared outside the loop, so a position that fails to parse keeps the previous
			// row's value: rows with "5" then "x" both come out as 5, and a bad first row gets 0.
			int position = 0;
			while (cursor.moveToNext()) {
				BookMark bookMark = new BookMark();
				bookMark.setBid(cursor.getString(cursor.getColumnIndex("bid")));
				bookMark.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				String posStr = cursor.getString(cursor.getColumnIndex("position"));
				bookMark.setDate(cursor.getString(cursor.getColumnIndex("addTime")));
				bookMark.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				bookMark.setCurrentPageContent(cursor.getString(cursor.getColumnIndex("currentPageContent")));

				try {
					position = Integer.parseInt(posStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				bookMark.setPosition(position);
				list.add(bookMark);
			}
			cursor.close();
		}
		database.close();
		return list;
	}

	/**
	 * Clears the bookmarks of every book and logs how many rows were removed.
	 */
	public void deleteAllBookMarks() {
		if (dbHelper == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		int resultCount = database.delete("bookmark", null, null);

		Log.i("BookMarkDAO", "deleteBAllookMark resultCount is: " + resultCount);
		database.close();
	}

	/**
	 * Replaces any bookmark with the same bid, cid and position, then inserts the new one; the int
	 * position is turned into a string, for example 12 into "12", so it can be compared with the
	 * text column.
	 */
	public void addBookMark(BookMark bookMark) {
		if (dbHelper == null || bookMark == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		//先检查该表中是否已有该条BookMark 若有则删除
		if (isBookMarkExist(database, bookMark.getBid(), bookMark.getCid(), bookMark.getPosition() + "")) {
			deleteExistBookMark(database, bookMark.getBid(), bookMark.getCid(), bookMark.getPosition() + "");
		}
		//因为上面删除了已有的BookMark  这里重新添加
		ContentValues values = new ContentValues();
		values.put("bid", bookMark.getBid());
		values.put("cid", bookMark.getCid());
		values.put("addTime", bookMark.getDate());
		// The int goes into a column with TEXT affinity, so SQLite stores it as "12", the same
		// string the lookup above compares against.
		values.put("position", bookMark.getPosition());
		values.put("chapterName", bookMark.getChapterName());
		values.put("currentPageContent", bookMark.getCurrentPageContentValue());
		// insert returns the new row id, or -1 on failure, and that value is what gets logged as
		// resultCount.
		long resultCount = database.insert("bookmark", null, values);
		Log.i("BookMarkDAO", "addBookMarkInfo resultCount is :" + resultCount);

		database.close();
	}

	/**
	 * Returns true when at least one row has this bid, cid and position, and false for any empty
	 * key; the cursor is closed, but db stays open for the caller.
	 */
	public boolean isBookMarkExist(SQLiteDatabase db, String bid, String cid, String pos) {
		boolean isExist = false;
		if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(pos)) {
			return isExist;
		}
		Cursor cursor = db.query("bookmark", null, "bid=? and cid = ? and position = ?", new String[] { bid, cid, pos }, null, null, null);
		if (cursor == null || !cursor.moveToNext()) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			isExist = true;
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Runs the same test as isBookMarkExist on a handle of its own; the handle is opened before
	 * the empty checks, so each of the three exits closes it.
	 */
	public boolean hasBookMark(String bid, String cid, String pos) {
		if (dbHelper == null) {
			return false;
		}
		database = dbHelper.getWritableDatabase();
		if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(pos)) {
			database.close();
			return false;
		}
		Cursor cursor = database.query("bookmark", null, "bid=? and cid = ? and position = ?", new String[] { bid, cid, pos }, null, null, null);
		if (cursor == null || !cursor.moveToNext()) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			cursor.close();
			database.close();
			return true;
		}

		database.close();
		return false;
	}

	/**
	 * Removes every row with this triple and leaves db open; if any key is empty, nothing happens.
	 */
	public void deleteExistBookMark(SQLiteDatabase db, String bid, String cid, String pos) {
		if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(pos)) {
			return;
		}

		int resultCount = db.delete("bookmark", "bid=? and cid = ? and position = ?", new String[] { bid, cid, pos });
		Log.i("BookMarkDAO", "deleteExitBookMark resultCount is: " + resultCount);
	}

	/**
	 * Unlike the helpers above, it does no empty checks, so the three values go straight into the
	 * where clause.
	 */
	public void deleteBookMark(BookMark bookMark) {
		if (dbHelper == null || bookMark == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		database.delete("bookmark", "bid=? and cid = ? and position = ?", new String[] { bookMark.getBid(), bookMark.getCid(), bookMark.getPosition() + "" });
		database.close();

	}

	/**
	 * Removes every bookmark of one book, for example when the book itself is deleted, and logs
	 * the count.
	 */
	public void deleteBookMarksByBid(String bid) {
		Log.i("BookMarkDAO", "deleteBookMark bid is: " + bid);
		if (dbHelper == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		int resultCount = database.delete("bookmark", "bid=?", new String[] { bid });
		Log.i("BookMarkDAO", "deleteBookMark resultCount is: " + resultCount);
		database.close();
	}

}
