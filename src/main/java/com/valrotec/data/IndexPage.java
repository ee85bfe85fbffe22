/*
 * Downloads or restores one book's index data (title, author, serial status, first chapter id,
 * introduction, cover URL and cover image). startLoad sends an async request; onResult parses the
 * JSON and, if the index is complete and the cover URL is valid, chains a cover download that
 * arrives in onBitmapReady. Each outcome is reported to the owning CmBook through
 * onIndexPageResult, and a successful cover also starts the book's directory load. loadFromLocal
 * fills the same fields from the database instead, and writeToFile stores them along with the
 * cover image.
 */
package com.valrotec.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.BookInfoDao;
import com.valrotec.util.FileUtil;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;

public class IndexPage implements BitmapCallback, StringCallback {
	private Bitmap cover;
	private String coverUrl;
	private String bookTitle;
	private String firstChapterId;
	private String author;
	private String bookId;
	/**
	 * A display string, not a number: parseJson maps state 0 to "连载" and every other state to
	 * "完结", and CmBook.isSerializing compares against "连载".
	 */
	private String status;
	private String url;
	/**
	 * Owning book: it supplies the id in the constructor and receives every load outcome, so it
	 * must not be null.
	 */
	private CmBook book;
	private OnDownloadListener listener;
	private String introduction;

	public OnDownloadListener getListener() {
		return listener;
	}

	public String getFirstChapterId() {
		return firstChapterId;
	}

	public String getBookId() {
		return bookId;
	}

	public Bitmap getCover() {
		return cover;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public String getAuthor() {
		return author;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The id comes from the book first. Only when that gives null and a URL exists is it read from
	 * the URL's "bid" parameter. While CmBook.loadIndexPage is building this object, the book
	 * still answers with its previous index page's id, or with its own id or path.
	 */
	public IndexPage(CmBook book, String url, OnDownloadListener listener) {
		this.url = url;
		this.book = book;
		this.listener = listener;
		Logger.debug("IndexPage", "IndexPage(): url: " + url);
		this.bookId = this.book.resolveBookId();
		if ((this.bookId == null) && (url != null)) {
			ParamEncoder urlenc = new ParamEncoder(url);
			this.bookId = urlenc.getParam("bid");
		}
	}

	/**
	 * If "data" is missing, dataJson is null and the exception is caught, leaving every field as
	 * it was. optString yields an empty string for a missing key, so a parse that gets this far
	 * never leaves these fields null.
	 */
	private void parseJson(String jsonStr) {
		try {
			JSONObject bookJson = new JSONObject(jsonStr);
			JSONObject dataJson = bookJson.optJSONObject("data");

			author = dataJson.optString("author");
			bookTitle = dataJson.optString("booktitle");
			introduction = dataJson.optString("Introduction");
			if (introduction != null) {
				introduction = introduction.replaceAll("&nbsp;", "");
			}
			int iStatus = dataJson.optInt("state");
			firstChapterId = dataJson.optString("firstCid");
			status = (iStatus == 0) ? "连载" : "完结";
			coverUrl = dataJson.optString("cover");
			// A relative cover path is resolved here, before onResult checks it with
			// URLUtil.isValidUrl.
			coverUrl = ParamEncoder.resolveUrl(coverUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves cover untouched when the cover directory is missing, but clears it to null when the
	 * directory exists and has no file for this bookId.
	 */
	public void loadCover() {
		String localCoverPath = StoragePaths.APP_DIR + File.separator + "cover";
		if (FileUtil.isDirectory(localCoverPath)) {
			localCoverPath = localCoverPath + File.separator + bookId + ".iqijpg";
			if (new File(localCoverPath).exists()) {
				cover = BitmapFactory.decodeFile(localCoverPath);
			} else
				cover = null;
		}
	}

	/**
	 * The cover is read using the bookId held before the record overwrites it. With no record
	 * passed in, the record is looked up by that same id. Returns false and changes no text field
	 * when nothing is found.
	 */
	public boolean loadFromLocal(com.valrotec.data.model.BookInfo bookInfo) {
		Logger.debug("IndexPage", "LoadFromLocal()");
		loadCover();
		if (bookInfo == null) {
			BookInfoDao bookInfoDao = new BookInfoDao();
			bookInfo = bookInfoDao.getBookInfo(bookId);
		}
		if (bookInfo != null) {
			bookId = bookInfo.getBid();
			bookTitle = bookInfo.getBookName();
			status = bookInfo.getIsSerial();
			firstChapterId = bookInfo.getFirstCid();
			author = bookInfo.getAuthorName();
			coverUrl = bookInfo.getCoverUrl();
			introduction = bookInfo.getDescription();
			return true;
		}
		return false;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	/**
	 * The first chapter id fills two record slots and the counters start at zero. isUpdate chooses
	 * between updating an existing row and inserting a new one.
	 */
	public void writeToFile(boolean isCreate, boolean isUpdate) {
		Logger.debug("IndexPage", "writeToFile()");
		if (isCreate) {
			saveCoverFile();
		}
		com.valrotec.data.model.BookInfo info = new com.valrotec.data.model.BookInfo(bookId, bookTitle, coverUrl, status,
				author, introduction, firstChapterId, firstChapterId, 0, 0, "0", 0, 0, 0);
		BookInfoDao dao = new BookInfoDao();
		if (isUpdate) {
			dao.updateBookInfo(bookId, info);
		} else {
			dao.saveBookInfo(info, false);
		}
	}

	/**
	 * A null URL, as used when the object is built for local loading, is invalid. In that case no
	 * request is made and no callback will follow.
	 */
	public boolean startLoad() {
		if (URLUtil.isValidUrl(url)) {
			HttpUtils.httpRequestAsync(url, this);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			Logger.debug("IndexPage", "onHttpRequestResult(): " + (cover != null));
			setCover(bitmap);
			Logger.debug("onHttpRequestResult", "true");
			book.onIndexPageResult(this, true);
			book.loadDirectory();
		} else {
			Logger.debug("onHttpRequestResult", "false");
			book.onIndexPageResult(this, false);
		}
	}

	@Override
	public void onResult(String response) {

		boolean successful = response != null;
		Logger.debug("IndexPage", "onHttpRequestResult(): " + successful);
		if (successful) {
			parseJson(response);
			if (isValid() && URLUtil.isValidUrl(coverUrl)) {
				HttpUtils.downloadBitmapAsync(coverUrl, this);
				return;
			}
		}

		Logger.debug("onHttpRequestResult", "false");
		book.onIndexPageResult(this, false);
	}

	protected boolean isValid() {
		return ((bookId != null) && (bookTitle != null) && (firstChapterId != null));
	}

	/**
	 * Always writes the cover file and inserts a new record rather than updating one.
	 */
	public void save() {
		writeToFile(true, false);
	}

	/**
	 * Does nothing without a bitmap. Any existing file is deleted first, so the JPEG at quality
	 * 100 replaces it. I/O errors are printed and swallowed.
	 */
	public void saveCoverFile() {
		try {
			if (cover != null) {
				File cFile = new File(StoragePaths.APP_DIR, "cover");
				if (!cFile.exists()) {
					cFile.mkdirs();
				}
				cFile = new File(cFile, bookId + ".iqijpg");
				if (cFile.exists()) {
					cFile.delete();
				}
				OutputStream outStream = new FileOutputStream(cFile);
				cover.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
