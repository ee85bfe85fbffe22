/*
 * Keeps the signed-in user's profile as a single row in userInfo and the user's avatar as a JPEG
 * file at a fixed path under the app directory. Saving a profile first deletes both the row and
 * the avatar file, so a cover saved before saveUserInfo is lost and must be saved after it. Reads
 * go through getUserInfo, which holds the shared lock. The static token and id helpers build a new
 * UserDAO on every call.
 */
package com.valrotec.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.valrotec.data.StoragePaths;
import com.valrotec.data.db.DatabaseHelper;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class UserDAO {
    /**
     * Static, so each new UserDAO replaces the helper that all instances share.
     */
    private static DatabaseHelper dbHelper;
    // Shared by the DAOs to serialize reads against the database
    public static Object lock;
    /**
     * Fixed avatar path: saveUserCover overwrites this file and deleteUser removes it.
     */
    private static final String coverPath = (StoragePaths.APP_DIR + File.separator + "cover" + File.separator + "user.iqijpg");
    private SQLiteDatabase database;

    static {
        lock = new Object();
    }

    public UserDAO() {
        this.database = null;
        dbHelper = new DatabaseHelper(ContextHolder.getInstance(null).getContext());
    }

    /**
     * getUserInfo always returns a model, so the value comes from that model even when no user row
     * is stored.
     */
    public static String getUserToken() {
        String userToken = "";
        UserInfoModel infoModel = new UserDAO().getUserInfo();
        if (infoModel != null) {
            userToken = infoModel.getUserToken();
        }
        return userToken;
    }

    public static String getUserId() {
        String userId = "";
        UserInfoModel infoModel = new UserDAO().getUserInfo();
        if (infoModel != null) {
            userId = infoModel.getUserId();
        }
        return userId;
    }

    /**
     * Clears the profile table and then the avatar file; the file is deleted even when the helper
     * is null.
     */
    public void deleteUser() {
        if (dbHelper != null) {
            this.database = dbHelper.getWritableDatabase();
            long deleteCount = this.database.delete("userInfo", null, null);
            Log.i("UserDAO", "deleteUserInfo count: " + deleteCount);
            this.database.close();
        }
        deleteUserCover();
    }

    /**
     * Writes the bitmap at full JPEG quality over any existing file; a write failure is printed
     * and ignored.
     */
    public void saveUserCover(Bitmap bitmap) {
        Log.i("UserDAO", "saveUserCover");
        if (bitmap != null) {
            try {
                OutputStream outputStream = new FileOutputStream(coverPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * deleteUser runs first, so the table holds only the row inserted here. A null userInfo still
     * clears the stored user and the avatar.
     */
    public void saveUserInfo(UserInfoModel userInfo) {
        deleteUser();
        if (dbHelper != null) {
            if (userInfo != null) {
                this.database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("userId", userInfo.getUserId());
                values.put("userName", userInfo.getUserName());
                values.put("userToken", userInfo.getUserToken());
                values.put("balance", userInfo.getUserBalance());
                values.put("isAuthor", userInfo.isAuthor() ? "1" : "0");
                Log.i("UserDAO", "addUserInfo count is " + this.database.insert("userInfo", null, values));
                this.database.close();
            }
        }
    }

    /**
     * With no where clause the flag is set on every row, which is the single stored user.
     */
    public void updateAuthorFlag(boolean flag) {
        if (dbHelper != null) {
            this.database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isAuthor", flag ? "1" : "0");
            Log.i("UserDAO", "updateUserInfo count is " + this.database.update("userInfo", values, null, null));
            this.database.close();
        }
    }

    /**
     * Always returns a model, a fresh unfilled one when no row is stored or any exception occurs.
     * isAuthor is true only when the column holds exactly "1".
     */
    public synchronized UserInfoModel getUserInfo() {
        UserInfoModel userInfo;
        userInfo = new UserInfoModel();
        try {
            if (dbHelper != null) {
                synchronized (lock) {
                    this.database = dbHelper.getWritableDatabase();
                    Cursor cursor = this.database.query("userInfo", null, null, null, null, null, null);
                    // Only the first row is read, matching the single row that saveUserInfo keeps.
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        Log.i("UserDAO", "into while ");
                        userInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        String author = cursor.getString(cursor.getColumnIndex("isAuthor"));
                        userInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        userInfo.setUserToken(cursor.getString(cursor.getColumnIndex("userToken")));
                        userInfo.setUserBalance(cursor.getString(cursor.getColumnIndex("balance")));
                        boolean isAuthor = true;
                        if (!TextUtils.equals(author, "1")) {
                            isAuthor = false;
                        }
                        userInfo.setAuthor(isAuthor);
                        Log.i("UserDAO", "not while ");
                        cursor.close();
                        Log.i("UserDAO", userInfo.toString());
                    }
                    this.database.close();
                }
            }
        } catch (Exception e) {
            Log.i("UserDAO", "loadUserInfo Exception: " + Log.getStackTraceString(e));
        }
        return userInfo;
    }

    /**
     * userToken is not written, so the stored token survives a profile refresh. Like
     * updateAuthorFlag, this changes every row.
     */
    public void updateUserInfo(UserInfoModel userInfo) {
        if (dbHelper != null) {
            if (userInfo != null) {
                this.database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("userId", userInfo.getUserId());
                values.put("userName", userInfo.getUserName());
                values.put("balance", userInfo.getUserBalance());
                values.put("isAuthor", userInfo.isAuthor() ? "1" : "0");
                Log.i("UserDAO", "updateUserInfo count is " + this.database.update("userInfo", values, null, null));
                this.database.close();
            }
        }
    }

    /**
     * Returns null when the file is missing, when decoding fails, or on any error.
     */
    public Bitmap loadUserCover() {
        Log.i("UserDAO", "loadUserCoverFromLocal");
        try {
            File file = new File(coverPath);
            if (file.exists()) {
                return BitmapFactory.decodeStream(new FileInputStream(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteUserCover() {
        Log.i("UserDAO", "deleteUserCover");
        FileUtil.deleteRecursively(coverPath);
    }
}
