/*
 * Creates and upgrades the SQLite file ycsd.db that every DAO opens. onCreate builds seven tables
 * at version 6. onUpgrade ignores the version numbers and instead looks at three tables, adding
 * any column they lack, so an older file gains the columns the DAOs read and keeps its rows.
 */
package com.valrotec.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrotec.util.Logger;

import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION_6 = 6;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored one is lower.
	 */
	private static final int CURRENT_DATABASE_VERSION = DATABASE_VERSION_6;

	public DatabaseHelper(Context context) {
		super(context, "ycsd.db", null, CURRENT_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// All statements share one try block, so if one throws, the tables after it are not
			// created and the exception is only printed.
			db.execSQL("create table userInfo(userId text, userName text, userToken text,balance text,isAuthor nvarchar(3) not null default'0');");
			db.execSQL("create table chapter( bid text,cid text, preCid text,nextCid text,authorSay text,authorName text,chapterName text,chapterContent text,authorCoverUrl text,lastPageBegin text,lastUpdateTime text);");
			db.execSQL("create table feedback( _id integer primary key autoincrement, userName text,feedbackTime text, feedbackImage text,authorName text,feedbackContent text,isRply text);");
			db.execSQL("create table bookmark( _id integer primary key autoincrement, bid text,cid text, addTime text,position text,currentPageContent text,chapterName text)");
			db.execSQL("create table bookInfo( bid text,authorName text, bookName text,coverUrl text,firstCid text,isSerial text,currentCid text,description text,updateCount integer,downloadState integer,notRemindOrder text,currentReadPosition ingteger,isInAhthorSayPage integer default 0, scrollYWithinChapter integer default 0);");
			db.execSQL("create table directory( bid text,cid text, preCid text,nextCid text,chapterName text,isVip text,lastUpdateTime text);");
			db.execSQL("create table bookShelf( bid text,name text,folderId interger,folderName text);");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Logs both versions, though the column checks below run the same way whatever they are.
		Logger.debug("DatabaseHelper", "[onUpgrade] oldVersion = " + oldVersion + " newVersion = " + newVersion);
		
		addMissingColumns(db, "userInfo");
		addMissingColumns(db, "bookInfo");
		addMissingColumns(db, "bookShelf");
	}
	
	private void addMissingColumns(SQLiteDatabase db, String tableName) {
		// limit 0,0 returns no rows, but the cursor still reports the table's column names, which
		// is all the checks need; tableName is concatenated because only the three fixed names
		// reach it.
		Cursor cursor = db.rawQuery("select * from " + tableName + " limit 0,0", null);
		if(cursor != null) {
			List<String> columns = Arrays.asList(cursor.getColumnNames());
			if("userInfo".equals(tableName)) {
				if(!columns.contains("isAuthor")) {
					// Adding a NOT NULL column requires a non-null default in SQLite, and '0'
					// provides it for rows that already exist.
					db.execSQL("alter table userInfo add column isAuthor nvarchar(3) not null default'0'");
				}
				if(!columns.contains("userId")) {
					db.execSQL("alter table userInfo add column userId text");
				}
			}else if("bookInfo".equals(tableName)) {
				if(!columns.contains("scrollYWithinChapter")) {
					db.execSQL("alter table bookInfo add column scrollYWithinChapter integer default 0");
				}
			}else if("bookShelf".equals(tableName)) {
				if(!columns.contains("folderId")) {
					// Rows already on the shelf get folderId -1.
					db.execSQL("alter table bookShelf add column folderId interger default -1");
				}
				if(!columns.contains("folderName")) {
					db.execSQL("alter table bookShelf add column folderName text");
				}
			}
			cursor.close();
		}
	}

}
