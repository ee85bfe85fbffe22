/*
 * Cloud bookshelf screen: it lists the user's remote books page by page, deletes them, and opens
 * or downloads them for reading. loadBookList and requestDelete build signed URLs for
 * ShelfRefreshTask and ShelfDeleteTask, and handleBookListResponse and handleDeleteResponse parse
 * the replies into bookList and the adapter. The page, pageSize, refreshing and loadingMore fields
 * decide whether a reply replaces or extends the list and whether the load-more footer stays.
 * Tapping a row opens the local copy through Bookshelf when one exists; otherwise CmBook loads the
 * index page and onDownload chains into loadChapterAfterIndex.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.valrotec.R;
import com.valrotec.adapter.WorkListAdapter;
import com.valrotec.callback.ActionListener;
import com.valrotec.callback.OnDeleteListener;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.book.BookInfo;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.model.YunBookShelfModel;
import com.valrotec.util.Logger;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.view.RefreshableListView;
import com.valrotec.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunBookShelfActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnDownloadListener,
		OnDeleteListener, ActionListener {
	/**
	 * Held while a list request is outstanding; loadNextPage and onAction start no new request
	 * while it is set.
	 */
	ShelfRefreshTask listTask;
	ShelfDeleteTask deleteTask;
	boolean refreshing;
	boolean loadingMore;
	CmBook downloader;
	private SwipeListView listView;
	private View footerView;
	private List<YunBookShelfModel> bookList;
	WorkListAdapter adapter;
	Bookshelf bookDb;
	private RefreshableListView refreshView;
	/**
	 * 1-based page number sent to the server; onAction resets it to 1 and loadNextPage advances
	 * it.
	 */
	private int page = 1;
	/**
	 * Rows per request, normally 10; loadNextPage lowers it when fewer than 10 rows are shown.
	 */
	private int pageSize = 10;
	private boolean hasMore;
	int currentPosition;
	private YunBookShelfModel selectedBook;
	/**
	 * Receives what=1 from startDownload when no network is available, and what=0 from onDownload
	 * after a failed index load.
	 */
	Handler handler = new YunShelfMessageHandler(this);

	/**
	 * An empty reply toasts an error unless it came from a load-more request. The book total
	 * arrives as text in the msg field.
	 */
	void handleBookListResponse(String resp) throws JSONException {
		if (TextUtils.isEmpty(resp)) {
			if (!this.loadingMore) {
				showToast(R.string.doNet_error);
			}
		} else {
			JSONObject obj = new JSONObject(resp);
			int code = obj.optInt("code", -1);
			if (isSuccessCode(code)) {
				JSONArray item = obj.getJSONArray("data");
				String msg = obj.optString("msg");
				int bookCount;
				try {
					// A msg that is not a number gives a total of 0, so pages is 0 and hasMore
					// becomes false.
					bookCount = Integer.parseInt(msg);
				} catch (Exception e) {
					e.printStackTrace();
					bookCount = 0;
				}

				// Ceiling division: 23 books at 10 per page gives (23 + 9) / 10 = 3 pages, so page
				// 2 keeps hasMore true and page 3 sets it false.
				int pages = (bookCount + this.pageSize - 1) / this.pageSize;
				this.hasMore = (this.page < pages);

				if (this.refreshing) {
					this.refreshView.finishRefreshing();
				}

				if ((item != null) && (item.length() > 0)) {
					// A refresh replaces the list only when it returned rows; an empty refresh
					// keeps the current rows and still reports success.
					if (this.refreshing) {
						this.bookList.clear();
						showToast("刷新成功");
					}

					for (int i = 0; i < item.length(); i++) {
						JSONObject json = item.optJSONObject(i);
						YunBookShelfModel model = new YunBookShelfModel();
						model.setBid(json.optString("bid"));
						model.setAuthor(json.optString("author"));
						model.setCoverUrl(ParamEncoder
								.resolveUrl(json.optString("cover")));
						model.setBookName(json.optString("booktitle"));
						model.setUploadTime(json.optString("uploadTime"));
						this.bookList.add(model);

					}

					this.adapter.notifyDataSetChanged();
					// The load-more footer is added once while more pages remain and removed when
					// none do.
					if (this.hasMore) {
						if (this.listView.getFooterViewsCount() == 0) {
							this.listView.addFooterView(this.footerView,
									null, true);
						}
					} else if (this.listView.getFooterViewsCount() > 0)
						this.listView.removeFooterView(this.footerView);
				} else {
					showToast(this.refreshing ? "刷新成功"
							: "云书架列表为空,请在书架页面添加书本到云书架");
				}
			} else if (isSessionExpired(obj.optInt("code")) && !this.refreshing) {
				// Login opens only outside pull-to-refresh; an expired session during a refresh
				// falls through to the error toast below.
				openLogin(100);
			} else {
				showToast(obj.optString("Message", getString(R.string.doNet_error)));
			}
		}
	}

	void handleDeleteResponse(String resp) throws JSONException {
		if (TextUtils.isEmpty(resp)) {
			showToast(R.string.doNet_error);
		} else {
			JSONObject obj = new JSONObject(resp);
			int code = obj.optInt("code", -1);
			if (isSuccessCode(code)) {
				// currentPosition was set by delete, so the list must not have changed between the
				// request and this reply.
				this.bookList.remove(this.currentPosition);
				this.adapter.notifyDataSetChanged();
				showToast(R.string.delete_book_success);
				// With fewer than 10 rows left and more pages on the server, the next page is
				// fetched to refill the list.
				if ((this.adapter.getCount() < 10) && (this.hasMore))
					loadNextPage();
			} else if (isSessionExpired(code)) {
				openLogin(101);
			} else {
				showToast(obj.optString("Message", getString(R.string.doNet_error)));
			}
		}
	}

	private void loadBookList() {
		String token = getAccessToken();
		if (TextUtils.isEmpty(token)) {
			openLogin(100);
		} else {
			// The URL template is filled with token, page, pageSize and uid in that order, then
			// signed; each call replaces listTask with a new task.
			String url = ParamEncoder.signUrl(
					String.format(ApiUrls.BOOKCASE_DIRECTORY_URL, token,
							Integer.valueOf(this.page),
							Integer.valueOf(this.pageSize),
							getUid()));
			this.listTask = new ShelfRefreshTask(this);
			this.listTask.execute(new String[] { url });
		}
	}

	private void requestDelete() {
		String token = getAccessToken();
		if (TextUtils.isEmpty(token)) {
			openLogin(101);
		} else {
			String url = ParamEncoder.signUrl(String
					.format(ApiUrls.BOOKCASE_OPERATION_URL, token,
							this.selectedBook.getBid(), "", "0",
							getUid()));
			this.deleteTask = new ShelfDeleteTask(this);
			this.deleteTask.execute(new String[] { url });
		}
	}

	private void startDownload() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			this.downloader = new CmBook();
			this.downloader
					.setBookId(this.selectedBook.getBid());
			this.downloader
					.setTitle(this.selectedBook.getBookName());
			showLoading();
			this.downloader.loadIndexPage(this,
					ParamEncoder.encodeBookId(this.downloader
							.resolveBookId()));
		} else {
			this.handler.sendEmptyMessage(1);
		}
	}

	private void loadNextPage() {
		if (this.listTask == null) {
			if (this.adapter != null) {
				// With 1 to 9 rows shown, the page size becomes that count before the page
				// advances: 7 rows gives pageSize 7, and page 1 becomes 2.
				int count = this.adapter.getCount();
				if ((count > 0) && (count < 10))
					this.pageSize = count;
			}
			this.page += 1;
			this.loadingMore = true;
			loadBookList();
		}
	}

	/**
	 * Pull-to-refresh callback. Resets to page 1 and size 10 and marks a refresh, then sleeps 500
	 * ms on the calling thread before loading. While a request is still running only
	 * refreshView.finishRefreshing is called.
	 */
	@Override
	public void onAction() {
		if (this.listTask == null) {
			this.page = 1;
			this.pageSize = 10;
			this.loadingMore = false;
			this.refreshing = true;
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			loadBookList();
		} else {
			this.refreshView.finishRefreshing();
		}
	}

	@Override
	public void delete(View view) {
		// The delete view's tag must hold the row position as an Integer; without one nothing is
		// deleted.
		Integer position = (Integer) view.getTag();
		if (position != null) {
			this.currentPosition = position.intValue();
			this.selectedBook = this.bookList
					.get(this.currentPosition);
			requestDelete();
		} else {
			Logger.debug("YunBookShelfActivity", "delete info  error");
		}
	}

	public void prepareDownload(int position) {
		this.currentPosition = position;
		Logger.debug("YunBookShelfActivity", "download currentPosition: "
				+ this.currentPosition);
		this.selectedBook = this.bookList
				.get(this.currentPosition);
		startDownload();
	}

	public void openDownloadedBook(int position) {
		// The book is looked up by the row's bid and cast to CmBook, so the shelf node for that
		// bid must be a CmBook.
		BookInfo node = this.bookDb
				.getNodeById(this.bookList
						.get(position).getBid());
		this.bookDb.selectBook((CmBook) node);
		startActivity(new Intent(this, ReaderActivity.class));
		Logger.debug("YunBookShelfActivity", "download :" + position);
	}

	public void initAdapter() {
		this.bookList = new ArrayList();
		this.adapter = new WorkListAdapter(this, this.bookList, this);
		this.listView.setAdapter(this.adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code first. 10001 for request 100 closes the screen; RESULT_OK
		// repeats the list load (100) or the delete (101) that asked for login.
		switch (resultCode) {
		case 10001:
			if (100 == requestCode)
				finish();
			break;
		case RESULT_OK:
			if (100 == requestCode)
				loadBookList();
			else if (101 == requestCode)
				requestDelete();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found and the adapter is created before loadBookList, because the reply is
		// added into bookList and the adapter.
		setContentView(R.layout.activity_yun_book_shelf);
		super.onCreate(savedInstanceState);

		setTitleRes(R.string.yun_book_shelf);
		this.listView = ((SwipeListView) findViewById(R.id.lv_yun_book_shelf));
		this.footerView = View.inflate(this,
				R.layout.activity_yun_book_shelf_load_more, null);
		this.refreshView = ((RefreshableListView) findViewById(R.id.book_list_container));

		this.listView.setOnScrollListener(this);
		this.listView.setOnItemClickListener(this);
		this.bookDb = Bookshelf.getInstance(this);
		this.refreshView.setListener(this, 1);

		initBackButton();
		initLoading();
		initAdapter();
		loadBookList();
	}

	@Override
	public void onDownload(Boolean success) {
		// Index-page result from startDownload. On success the downloader goes on with
		// ShelfDownloadCallback; on failure the loading view closes, the page limit is set to 4
		// and the handler gets what=0.
		this.downloader.setPageLimit(1);
		if (success) {
			this.downloader
					.loadChapterAfterIndex(new ShelfDownloadCallback(
							this));
		} else {
			dismissLoading();
			this.downloader.setPageLimit(4);
			this.handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Books already in the local shelf open directly; others download first. A missing bid
		// shows an error toast. The load-more footer comes after the books and opens nothing.
		if (position >= this.bookList.size()) {
			return;
		}
		YunBookShelfModel book = this.bookList.get(position);
		if ((book == null) || (TextUtils.isEmpty(book.getBid()))) {
			showToast(R.string.login_error);
		} else if (this.bookDb.containsBook(book.getBid())) {
			openDownloadedBook(position);
		} else {
			prepareDownload(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the list is scrolled to its last row and the footer is present. For
		// example, 10 books plus the footer make a count of 11, so the last visible position must
		// be 10. With no more pages the footer is removed instead.
		if ((view.getLastVisiblePosition() == view.getCount() - 1)
				&& (this.listView.getFooterViewsCount() > 0)) {
			Logger.debug("YunBookShelfActivity",
					"hasMoreData is : " + this.hasMore);
			if (this.hasMore)
				loadNextPage();
			else
				this.listView.removeFooterView(this.footerView);
		}
	}
}
