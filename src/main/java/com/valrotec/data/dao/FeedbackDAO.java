/*
 * Stores feedback entries in the feedback table and reads them all back as FeedbackModel objects,
 * saving the reply flag as the text "1" or "0". Each method opens a database from the helper,
 * performs one operation and closes it.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.FeedbackModel;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDAO {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public FeedbackDAO() {
        this.dbHelper = new DatabaseHelper(ContextHolder.getInstance(null).getContext());
    }

    public void deleteAllFeedback() {
        if (this.dbHelper != null) {
            this.database = this.dbHelper.getWritableDatabase();
            this.database.delete("feedback", null, null);
            this.database.close();
        }
    }

    /**
     * A null model or helper does nothing; each call inserts a new row, even for an entry that is
     * already stored.
     */
    public void addFeedback(FeedbackModel feedbackModel) {
        if (this.dbHelper != null) {
            if (feedbackModel != null) {
                this.database = this.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("userName", feedbackModel.getUserName());
                // The column name is spelled isRply, the same spelling getAllFeedback reads back.
                values.put("isRply", feedbackModel.isReply() ? "1" : "0");
                values.put("feedbackTime", feedbackModel.getFeedbackTime());
                values.put("feedbackImage", feedbackModel.getFeedbackImagePath());
                values.put("feedbackContent", feedbackModel.getFeedbackContent());
                this.database.insert("feedback", null, values);
                this.database.close();
            }
        }
    }

    /**
     * Returns rows in the order the query yields them. The list is empty when the table is empty,
     * and null only when the helper is null or no cursor comes back.
     */
    public List<FeedbackModel> getAllFeedback() {
        List<FeedbackModel> feedbackList = null;
        if (this.dbHelper != null) {
            this.database = this.dbHelper.getWritableDatabase();
            Cursor cursor = this.database.query("feedback", null, null, null, null, null, null);
            if (cursor != null) {
                feedbackList = new ArrayList();
                while (cursor.moveToNext()) {
                    FeedbackModel feedbackModel = new FeedbackModel();
                    feedbackModel.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                    String isRply = cursor.getString(cursor.getColumnIndex("isRply"));
                    // Only the exact text "1" gives true; "0", null or any other value reads as
                    // not replied.
                    feedbackModel.setReply(TextUtils.equals("1", isRply));
                    feedbackModel.setFeedbackTime(cursor.getString(cursor.getColumnIndex("feedbackTime")));
                    feedbackModel.setFeedbackContent(cursor.getString(cursor.getColumnIndex("feedbackContent")));
                    feedbackModel.setFeedbackImagePath(cursor.getString(cursor.getColumnIndex("feedbackImage")));
                    feedbackList.add(feedbackModel);
                }
                cursor.close();
            }
            this.database.close();
        }
        return feedbackList;
    }
}
