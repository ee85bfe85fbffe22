/*
 * Model of one online book that ties together its index page, chapter downloads, reading position
 * and database records. loadIndexPage starts an IndexPage tracked in indexTasks, whose result
 * comes back through onIndexPageResult. A successful cover then triggers loadDirectory, whose JSON
 * reaches onResult and is stored by parsePageTable. Chapter downloads are ChapterPage tasks
 * tracked in chapterTasks and reported through onChapterPageResult; a task no longer in its
 * vector, for example after reset, never reaches its listener. loadBook restores state from the
 * database, saveBook writes it back, and currentChapter decides which chapter is loaded, saved or
 * advanced.
 */
package com.valrotec.data.book;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valrotec.activity.ReaderActivity;
import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.BookUpdateManager;
import com.valrotec.data.Chapter;
import com.valrotec.data.ChapterPage;
import com.valrotec.data.IndexPage;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.BookInfoDao;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.model.Book;
import com.valrotec.data.model.DirectoryModel;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.ireader.folder.Folder;
import com.valrotec.util.FileUtil;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmBook extends BookInfo implements BitmapCallback, StringCallback {
	/**
	 * Defaults to 5; loadBook overwrites it from the stored download state and saveBook writes it
	 * back.
	 */
	private int pageLimit = 5;
	/**
	 * Set only through setBookId. DAO queries and directory URLs use this field, while
	 * resolveBookId prefers the index page's id.
	 */
	private String bookId = null;

	// 书籍下载对象
	private IndexPage indexPage;

	private ChapterPage chapterPage;
	private ChapterPage preloadPage;

	private boolean selected;

	// 上次看到的章节的cid
	private String chapterCid;

	/**
	 * Restored and saved with the book. parsePageTable returns it as the new-chapter count when
	 * the chapter totals match.
	 */
	private int pageCount;

	// 书的完结状态，0连载，1完结
	private boolean isComplete;

	// 是否打开预加载未来的页面
	private boolean prefetch = false;

	// 是否为vip书籍
	private boolean isVip = false;

	/**
	 * Synchronized Vectors. A result is forwarded to its listener only while its task is still in
	 * one of these.
	 */
	private Vector<ChapterPage> chapterTasks = new Vector<ChapterPage>();
	private Vector<IndexPage> indexTasks = new Vector<IndexPage>();

	private Folder folder;

	// 当前章节
	private Chapter currentChapter;

	private Chapter nextChapter;

	private ChapterDAO chapterDao;

	private Book chapterInfo;

	/**
	 * Set when a chapter requested by ReaderActivity fails; cleared when one succeeds.
	 */
	private ChapterPage pendingChapter;

	// 当前章节内的阅读位置（字节偏移）
	private int beginPosition;

	public CmBook() {
		super();
	}

	public CmBook(OnDownloadListener onDownloader, String indexUrl) {
		super();
		loadIndexPage(onDownloader, indexUrl);

	}

	/**
	 * Needs indexPage to be set. An empty id skips creating the directory.
	 */
	private void ensureBookDir() {
		String bid = indexPage.getBookId();
		if (!TextUtils.isEmpty(bid)) {
			String bookDir = StoragePaths.APP_DIR + File.separator + bid;
			if (!FileUtil.isDirectory(bookDir)) {
				FileUtil.createParentDirs(bookDir);
			}
		}
	}

	/**
	 * A null result or listener means nobody is told.
	 */
	private void notifyDownload(Boolean success, OnDownloadListener onDownloader) {
		if (onDownloader != null && success != null) {
			Logger.debug("CmBook", "setDonwloadResult(): " + success + "onDownloader: " + onDownloader);
			onDownloader.onDownload(success);
		}
	}

	/**
	 * The result arrives in onBitmapReady.
	 */
	private void downloadCover(String url) {
		url = ParamEncoder.resolveUrl(url);
		HttpUtils.downloadBitmapAsync(url, this);
	}

	/**
	 * Emptying the vector stops running chapter downloads from reporting; the downloads themselves
	 * are not cancelled here.
	 */
	public void clearPendingChapters() {
		for (ChapterPage chapter : chapterTasks) {
		}
		chapterTasks.clear();
	}

	/**
	 * Only chapter tasks count; a running index download still reads as idle.
	 */
	public boolean isIdle() {
		return chapterTasks.size() == 0;
	}

	@Override
	public String getBookId() {
		return resolveBookId();
	}

	@Override
	public void onBitmapReady(Bitmap result) {
		if (result != null) {
			setCover(result);
			if (indexPage != null) {
				indexPage.setCover(result);
				indexPage.saveCoverFile();
			}
			BookShelfFragment frag = BookShelfFragment.getInstance();
			if (frag != null) {
				frag.scrollMainToTop();
			}
		}
	}

	/**
	 * Needs indexPage when there is no current chapter, since it then starts from the first
	 * chapter.
	 */
	public void loadCurrentChapter(OnDownloadListener onDownloader) {
		if (currentChapter == null) {
			currentChapter = new Chapter(null, indexPage.getFirstChapterId(), null, null);
		}
		loadChapterByCid(currentChapter.getCid(), onDownloader);
	}

	@Override
	public void onResult(String jsonStr) {
		parsePageTable(jsonStr);
	}

	/**
	 * The download uses the cid argument, while a missing currentChapter is still set to the first
	 * chapter. chapterPage always points to the latest task.
	 */
	public void loadChapterByCid(String cid, OnDownloadListener onDownloader) {

		if (cid != null && onDownloader != null) {
			Logger.debug("CmBook", "loadChapterPageFromHttp() cid: " + cid + " onDownloader: " + onDownloader + " bid = "
					+ this.resolveBookId());
		}
		if (currentChapter == null) {
			currentChapter = new Chapter(null, indexPage.getFirstChapterId(), null, null);
		}
		chapterPage = new ChapterPage(	this, cid, 
										prefetch, 
										isVip, 
										onDownloader);
		chapterTasks.add(chapterPage);
		chapterPage.startLoad();
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	/**
	 * After a successful index download: loads the current chapter, the first one for a new book,
	 * and reports to the callback when it is stored.
	 */
	public void loadChapterAfterIndex(OnDownloadListener callback) {
		loadCurrentChapter(callback);
	}

	public void attachToShelf(OnDownloadListener shelf, String indexUrl) {
		loadIndexPage(shelf, indexUrl);
	}

	public String getIndexBookId() {
		return indexPage == null ? null : indexPage.getBookId();
	}

	/**
	 * Makes the stored copy of the current chapter current, then writes the book's reading state.
	 */
	public void loadCurrentChapterNow() {
		// Falls back to the index page's first chapter, or "" without an index page, then saves
		// the chosen chapter.
		restoreChapter(currentChapter == null ? getFirstChapterId() : currentChapter.getCid());
		saveBook();
	}

	/**
	 * Drops the running chapter and index downloads, so late results are ignored.
	 */
	public void reset() {
		chapterTasks.clear();
		indexTasks.clear();
	}

	public BookShelfFragment getShelf() {
		return BookShelfFragment.getInstance();
	}

	public void setBeginPosition(int position) {
		beginPosition = position;
	}

	/**
	 * The reader opens a chapter whose position is at or past its length on its last page.
	 */
	public void setEndPosition(int position) {
		beginPosition = position;
	}

	public int getBeginPosition() {
		return beginPosition;
	}

	/**
	 * Stores the reading position with the current chapter's record.
	 */
	public void updateProgress() {
		// Does nothing without a current chapter.
		if (currentChapter != null) {
			new ChapterDAO().updateLastPageBegin(resolveBookId(), currentChapter.getCid(), String.valueOf(beginPosition));
		}
	}

	/**
	 * Each call replaces indexPage, but earlier pages stay in indexTasks until they report.
	 */
	public void loadIndexPage(OnDownloadListener onDownloader, String indexUrl) {

		if (indexUrl != null && onDownloader != null) {
			Logger.debug("CmBook", "loadIndexPage() indexUrl: " + indexUrl + "onDownloader: " + onDownloader + " bid = "
					+ this.resolveBookId());
		}
		indexPage = new IndexPage(this, indexUrl, onDownloader);
		indexTasks.add(indexPage);
		indexPage.startLoad();
	}

	public void loadChapterList(StringCallback callback) {
		// Uses the bookId field, so setBookId or loadBook must have set it. The response goes to
		// the given callback.
		String url = String.format(ApiUrls.BOOK_DIRECTORY_URL, bookId, 1, 6000);
		url = ParamEncoder.signUrl(url);
		HttpUtils.httpRequestAsync(url, callback);
	}

	public void setCurrentChapter(Chapter chapter) {
		currentChapter = chapter;
	}

	public void loadChapterPage(Chapter chapter, OnDownloadListener onDownloader) {
		if (chapter == null) {
			chapter = new Chapter(null, indexPage.getFirstChapterId(), null, null);
		}
		String cid = chapter.getCid();
		if (cid != null && onDownloader != null) {
			Logger.debug("CmBook", "loadChapterPageFromHttp() chapter.getCid(): " + cid + " onDownloader: " + onDownloader
					+ " bid = " + this.resolveBookId());
		}
		chapterPage = new ChapterPage(	this, cid, 
										prefetch, 
										isVip, 
										onDownloader);
		chapterTasks.add(chapterPage);
		chapterPage.startLoad();
	}

	/**
	 * For a ReaderActivity listener, success makes the downloaded chapter current from the
	 * database, and failure keeps it as pendingChapter. The listener is notified, and the task
	 * removed, only while the task is still tracked.
	 */
	public void onChapterPageResult(ChapterPage chapter, Boolean success) {
		OnDownloadListener listener = chapter.getCallback();
		if (listener != null && success != null) {
			Logger.debug("CmBook", "ChapterPage onHttpRequestResult(): " + success + " onDownloader: " + listener + " bid = "
					+ this.resolveBookId() + " cid =  " + chapter.getChapterId());
		}
		if (listener instanceof ReaderActivity) {
			if (success) {
				pendingChapter = null;
				restoreChapter(chapter.getChapterId());
			} else {
				pendingChapter = chapter;
			}

		}
		if (chapterTasks.contains(chapter)) {
			notifyDownload(success, listener);
			chapterTasks.removeElement(chapter);

		}
	}

	/**
	 * Title, cover and author are copied from the current indexPage field, which may be a newer
	 * page than the reporting one.
	 */
	public void onIndexPageResult(IndexPage index, Boolean success) {
		OnDownloadListener downloader = index.getListener();
		if (null != downloader && null != success) {
			Logger.debug("CmBook",
					"IndexPage onHttpRequestResult(): " + success + " onDownloader: " + downloader + " bid = "
							+ this.resolveBookId());
		}
		super.setTitle(indexPage.getBookTitle());
		super.setCover(indexPage.getCover());
		super.setAuthor(indexPage.getAuthor());
		if (indexTasks.contains(index)) {
			notifyDownload(success, downloader);
			indexTasks.removeElement(index);
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Example: if the directory row has lastUpdate "A", the cache is valid only with non-empty
	 * content and lastUpdate "A". With no directory row, any non-empty content is valid.
	 */
	public boolean isCacheValid(Book dbPage, String bookId, String chapterId) {

		DirectoryDAO dirdao = new DirectoryDAO();
		DirectoryModel directory = dirdao.getDirectory(bookId, chapterId);
		if (directory == null) {
			boolean valid = dbPage != null && !TextUtils.isEmpty(dbPage.getChapterContent());
			return valid;
		} else {

			boolean valid = dbPage != null && !TextUtils.isEmpty(dbPage.getLastUpdateTime())
					&& !TextUtils.isEmpty(dbPage.getChapterContent())
					&& TextUtils.equals(dbPage.getLastUpdateTime(), directory.getLastUpdateTime());

			return valid;
		}

	}

	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}

	/**
	 * Does nothing at the last chapter. One nextChapter object is reused and reset to the next
	 * cid, with the current chapter as its previous one.
	 */
	public void preloadNextChapter(OnDownloadListener onDownloader) {
		if (currentChapter == null || TextUtils.isEmpty(currentChapter.getNextCid())) {
			return;
		}
		String nextCid = currentChapter.getNextCid();
		if (nextChapter == null) {
			nextChapter = new Chapter(null, nextCid, null, currentChapter.getCid());
		} else {
			nextChapter.setName(null);
			nextChapter.setCid(nextCid);
			nextChapter.setNextCid(null);
			nextChapter.setPrevCid(currentChapter.getCid());
		}
		Logger.debug("CmBook", "preloadPageFromHttp() nextCid: " + nextCid + " onDownloader: " + onDownloader + " bid = "
				+ this.resolveBookId());
		preloadPage =
		    new ChapterPage(this,
		            nextCid, prefetch, isVip, onDownloader);
		chapterTasks.add(preloadPage);
		preloadPage.startLoad();

	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public boolean isSelected() {
		return selected;
	}

	public Folder getFolder() {
		return folder;
	}

	/**
	 * Returns false when no record exists or the index page cannot load it. Without a cover file,
	 * an async download starts and the disk is read again at once. Serializing books are
	 * registered with BookUpdateManager.
	 */
	public boolean loadBook(String bookId) {
		BookInfoDao bookInfoDao = new BookInfoDao();
		com.valrotec.data.model.BookInfo bookInfo = bookInfoDao.getBookInfo(bookId);
		if (bookInfo != null) {
			chapterCid = bookInfo.getCurrentCid();
			pageCount = bookInfo.getUpdateCount();
			pageLimit = bookInfo.getDownloadState();
			isVip = "1".equals(bookInfo.getNotRemindOrder());
			status = bookInfo.getCurrentReadPosition();
			isComplete = (1 == bookInfo.getInAuthorSayPage());
			if (indexPage == null) {
				indexPage = new IndexPage(this, null, null);
			}

			if (indexPage.loadFromLocal(bookInfo)) {
				super.setTitle(indexPage.getBookTitle());
				if (indexPage.getCover() == null) {
					String url = indexPage.getCoverUrl();
					if (!TextUtils.isEmpty(url)) {
						downloadCover(url);
					}
					indexPage.loadCover();
				} else {
					super.setCover(indexPage.getCover());
				}
				super.setAuthor(indexPage.getAuthor());
				if (isSerializing()) {
					BookUpdateManager.getInstance().addBook(this, true);
				}

				return true;

			}
		}

		return false;
	}

	/**
	 * Order of precedence: index page id, then bookId when there is no path, else the last path
	 * segment. Example: path ending "/12345" gives "12345"; a path without a separator gives null.
	 */
	public String resolveBookId() {
		if (indexPage != null) {
			return indexPage.getBookId();
		} else if (path == null) {
			return bookId;
		} else {
			// the book id is the last segment of the book directory path
			int i = path.lastIndexOf(File.separator);
			if (-1 == i) {
				return null;
			}
			return path.substring(i + 1);
		}
	}

	/**
	 * Uses the stored chapter when one exists; otherwise a bare chapter holding only the cid, so
	 * currentChapter always ends up on the given cid.
	 */
	public void restoreChapter(String cid) {
		chapterDao = new ChapterDAO();
		Chapter chapter = null;
		chapterInfo = chapterDao.getChapter(bookId, cid);
		if (chapterInfo != null) {
			chapter = new Chapter(chapterInfo);
		}
		if (currentChapter == null && chapter == null) {
			currentChapter = new Chapter(null, cid, null, null);
		} else {
			currentChapter = chapter;
			if (currentChapter == null) {
				currentChapter = new Chapter(null, cid, null, null);
			}
		}
	}

	/**
	 * Synchronized so concurrent saves cannot interleave their chapterCid choices. The current
	 * chapter wins; otherwise an existing chapterCid is kept, else the index's first chapter or ""
	 * is used.
	 */
	public synchronized void saveBook() {
		BookInfoDao dao = new BookInfoDao();
		String vip = "0";
		if (isVip) {
			vip = "1";
		}
		if (currentChapter == null) {
			if (TextUtils.isEmpty(chapterCid)) {
				chapterCid = (indexPage == null) ? "" : indexPage.getFirstChapterId();
			}
		} else {
			chapterCid = currentChapter.getCid();
		}
		int complete = isComplete ? 1 : 0;
		dao.saveBookInfo(new com.valrotec.data.model.BookInfo(bookId,
		        chapterCid, pageCount, 
		        pageLimit, vip, status, 
		        complete, 0), true);
	}

	public void setChapterCid(String cid) {
		this.chapterCid = cid;
	}

	/**
	 * Returns the new-chapter count. It is 0 on bad or empty input or when no directory is stored
	 * yet; pageCount when the totals match; otherwise the difference, e.g. 120 stored and 125
	 * served gives 5. The stored total is read before the new list is written.
	 */
	public int parsePageTable(String jsonStr) {
		List<DirectoryModel> clist = null;
		int newCount = 0;
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jo = new JSONObject(jsonStr);
				if (jo.optInt("code", -1) == 0) {
					JSONObject data = jo.optJSONObject("data");
					if (data != null) {
						JSONArray pageTable = data.optJSONArray("PageTable");
						if (pageTable != null) {
							clist = new ArrayList<DirectoryModel>();
							for (int i = 0; i < pageTable.length(); i++) {
								DirectoryModel model = new DirectoryModel();
								JSONObject item = pageTable.optJSONObject(i);
								model.setBid(bookId);
								model.setIsVip(item.optBoolean("isVip") ? "1" : "0");
								model.setCid(item.optString("id", ""));
								String preid = item.optString("PrevID", "");
								String nextid = item.optString("NextID", "");
								// "0" means there is no neighbour and is stored as an empty
								// string; the same applies to the next id below.
								if (TextUtils.equals(preid, "0")) {
									preid = "";
								}
								model.setChapterName(item.optString("Title", ""));
								if (TextUtils.equals(nextid, "0")) {
									nextid = "";
								}
								model.setPreCid(preid);
								model.setNextCid(nextid);
								model.setLastUpdateTime(item.optString("lastUpdate", ""));
								clist.add(model);
							}

						}

					}
				}
			}
			if (clist != null) {
				DirectoryDAO dao = new DirectoryDAO();
				int count = dao.getDirectoryCount(bookId);
				int serveCount = clist.size();
				if (serveCount > 0 && count > 0) {
					if (count == serveCount) {
						newCount = getPageCount();
					} else {
						newCount = Math.abs(serveCount - count);
					}
				}
				dao.addDirectories(clist, bookId);
				chapterDao = new ChapterDAO();
				chapterDao.updateDirectories(clist);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newCount;
	}

	/**
	 * True only when the index status equals "连载": a parsed state 0, or a stored status string
	 * equal to it.
	 */
	public boolean isSerializing() {
		if (indexPage != null) {
			Logger.debug("cmBook", indexPage.getStatus());
		}
		return indexPage != null && TextUtils.equals("连载", indexPage.getStatus());
	}

	public String getCurrentChapterName() {

		return currentChapter == null ? null : currentChapter.getName();
	}

	public String getNextChapterId() {
		return currentChapter == null ? null : currentChapter
		        .getNextCid();
	}

	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * Returns false at the last chapter. Otherwise it advances to the stored next chapter, or to a
	 * bare one whose previous cid is the old chapter.
	 */
	public boolean loadNextChapter() {
		if (currentChapter == null || TextUtils.isEmpty(currentChapter.getNextCid())) {
			return false;
		}
		String cid = currentChapter.getNextCid();
		chapterDao = new ChapterDAO();
		chapterInfo = chapterDao.getChapter(bookId,
		        cid);
		if (chapterInfo != null) {
			currentChapter = new Chapter(chapterInfo);
		} else {
			currentChapter = new Chapter(
			        null, cid, null,
			        currentChapter.getCid());
		}
		return true;
	}

	public void loadDirectory() {
		loadChapterList(this);
	}

	public IndexPage getIndexPage() {
		return indexPage;
	}

	public int getPageLimit() {
		return pageLimit;
	}

	public String getFirstChapterId() {
		return indexPage == null ? "" : indexPage.getFirstChapterId();
	}

	/**
	 * Points path at the book's directory. If that directory has no index.json, it creates the
	 * directory and inserts the index record with its cover.
	 */
	public void prepareDownload() {
		Logger.debug("CmBook", "prepareDownload()");
		if (indexPage != null) {
			String bid = indexPage.getBookId();
			String indexDir = StoragePaths.APP_DIR +File.separator+ bid;
			setPath(indexDir);
			File indexFile = new File(indexDir + File.separator + "index.json");
			if (!indexFile.exists()) {
				ensureBookDir();
				indexPage.save();
			}
		}
	}

	/**
	 * Blocks until the response arrives, unlike loadChapterList, and returns null or the raw JSON
	 * as HttpUtils gives it.
	 */
	public String fetchChapterJson() {
		String content = null;
		String url = String.format(ApiUrls.BOOK_DIRECTORY_URL, bookId, 1, 5000);
		url = ParamEncoder.signUrl(url);
		content = HttpUtils.httpRequest(url);
		return content;
	}

	/**
	 * Returns null without an index page or id. The local variable shadows the chapterInfo field,
	 * which is left untouched.
	 */
	public Book loadChapterInfo() {
		Book chapterInfo = null;
		if (indexPage == null || indexPage.getBookId() == null) {
			chapterInfo = null;
		} else {
			String cid = (currentChapter == null) ? indexPage.getFirstChapterId() : currentChapter
			        .getCid();
			String bid = indexPage.getBookId();
			chapterDao = new ChapterDAO();
			chapterInfo = chapterDao.getChapter(bid, cid);
		}
		return chapterInfo;
	}

	/**
	 * True when the next chapter's cached copy fails isCacheValid. Needs a non-null indexPage.
	 */
	public boolean needsRefresh() {
		boolean updated = false;
		String bid = indexPage.getBookId();
		Chapter chapter = currentChapter;
		if (bid != null && chapter != null) {
			String cid = chapter.getNextCid();
			if (!TextUtils.isEmpty(cid)) {
				chapterDao = new ChapterDAO();
				chapterInfo = chapterDao.getChapter(bid, cid);
				if (!isCacheValid(chapterInfo,
				        bid, cid)) {
					updated = true;
				}
			}
		}
		return updated;
	}

	public ChapterPage getPendingChapter() {
		return pendingChapter;
	}

	public Chapter getCurrentChapter() {
		return currentChapter;
	}

	public boolean isVipBook() {
		return isVip;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getChapterCid() {
		return chapterCid;
	}
}
