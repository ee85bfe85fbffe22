/*
 * Copies a list of ShelfBookInfo into the bookShelf table and reads it back, mapping getPosition
 * to folderId and getExtra to folderName. saveBookShelf replaces the whole table with the given
 * list, and getBookShelf returns every stored row in query order.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.ShelfBookInfo;
import com.valrotec.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDao {

	/**
	 * Taken from ContextHolder when the instance is built, so a non-null context must have been
	 * stored before.
	 */
	Context context = ContextHolder.getInstance(null).getContext();
	private DatabaseHelper dbHelper = new DatabaseHelper(context);
	private SQLiteDatabase database;

	/**
	 * Returns null only when the helper is null; otherwise a list, which is empty when the shelf
	 * table has no rows.
	 */
	public List<ShelfBookInfo> getBookShelf() {
		List<ShelfBookInfo> infos = null;
		if (dbHelper == null) {
			return infos;
		}
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("bookShelf", null, null, null, null, null, null);
		if (cursor != null) {
			infos = new ArrayList<ShelfBookInfo>();
			while (cursor.moveToNext()) {
				ShelfBookInfo shelfBookInfo = new ShelfBookInfo(cursor.getString(cursor.getColumnIndex("bid")), cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("folderId")), cursor.getString(cursor.getColumnIndex("folderName")));
				infos.add(shelfBookInfo);
			}
			cursor.close();
		}
		database.close();
		return infos;
	}

	public void deleteBookShelf(String bid) {
		if (dbHelper == null || bid == null) {
			return;
		}
		database = dbHelper.getWritableDatabase();
		database.delete("bookShelf", "bid=?", new String[] { bid });
		database.close();
	}

	/**
	 * Returns true when the list was written and also when the list is null and nothing happens;
	 * false only if an exception was thrown on the way.
	 */
	public boolean saveBookShelf(List<ShelfBookInfo> list) {
		boolean isSuccess = true;
		try {
			if (dbHelper == null || list == null) {
				return isSuccess;
			}
			database = dbHelper.getWritableDatabase();

			// 与之前保存的书籍数量做比较
			Cursor cursor = database.query("bookShelf", null, null, null, null, null, null);
			// Sets needNotifyMainAdapter only when the new list is longer than what is stored, for
			// example 3 rows stored and 4 given; a shorter or equal list leaves the preference as
			// it was.
			if (cursor != null) {
				if (cursor.getCount() < list.size()) {
					PrefUtils.putBoolean(context, "needNotifyMainAdapter", true);
				}
				cursor.close();
			}

			// Every old row is removed before the list is written back, so the table ends up
			// holding exactly the entries inserted below.
			database.delete("bookShelf", null, null);

			for (int i = 0; i < list.size(); i++) {
				ShelfBookInfo selfBookInfo = list.get(i);
				// Entries with a null bid are skipped, so 4 entries with one null bid leave 3
				// rows.
				if (selfBookInfo.getBid() != null) {
					ContentValues values = new ContentValues();
					values.put("bid", selfBookInfo.getBid());
					values.put("name", selfBookInfo.getName());
					values.put("folderId", selfBookInfo.getPosition());
					values.put("folderName", selfBookInfo.getExtra());
					database.insert("bookShelf", null, values);
				}

			}
			database.close();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

}
