/*
 * Drives a reader's side panel that flips between a chapter directory and a bookmark list inside a
 * caller-supplied layout. init must run first: it binds views, picks the book, then loads chapters
 * and read keys on an io thread and shows them on the main thread through ChapterLoader and
 * ChapterSubscriber. If the local directory is empty, the book fetches it remotely and onResult
 * fills the list. Clicks on either list report to the hosting ReaderActivity and close the panel.
 * The adapters read this class's package-visible fields directly.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.valrotec.R;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.Chapter;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.BookMarkDao;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.model.Book;
import com.valrotec.data.model.BookMark;
import com.valrotec.data.model.DirectoryModel;
import com.valrotec.util.PopupManager;

public class ChapterListPanel implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RadioGroup.OnCheckedChangeListener, StringCallback {
	ListView chapterList;
	CmBook book;
	String bookId;
	private ListView bookmarkList;
	ChapterAdapter chapterAdapter;
	private BookmarkAdapter bookmarkAdapter;
	private ViewFlipper flipper;
	List<DirectoryModel> chapters;
	List<BookMark> bookmarks;
	List<String> readKeys = new ArrayList<String>();
	/**
	 * Page last shown by showPage: 12 is the directory and 11 the bookmarks, matching
	 * onCheckedChanged.
	 */
	private int displayedPage = 12;
	private ChapterDAO readDao;
	private BookMarkDao bookmarkDao;
	Context context;
	int dimColor, textColor;
	Drawable oddBackground, evenBackground;
	private LinearLayout container;
	private int selectedPosition;
	private boolean fromLocal;
	/**
	 * Directory index of the last refresh; updateSelection and selectionChanged compare against
	 * it.
	 */
	private int lastIndex;

	public ChapterListPanel(Context ctx, LinearLayout layout, boolean fromLocal) {
		context = ctx;
		container = layout;
		this.fromLocal = fromLocal;
		dimColor = context.getResources().getColor(
				android.R.color.darker_gray);
		textColor = context.getResources().getColor(
				android.R.color.primary_text_light);
		oddBackground = context.getResources().getDrawable(
				R.drawable.setting_background_pressed);
		evenBackground = context.getResources().getDrawable(
				R.drawable.setting_background);
	}

	/**
	 * Does nothing when the page is already shown. Choosing 11 reloads bookmarks from storage each
	 * time and then flips to child 1.
	 */
	private void showPage(int index) {
		if (displayedPage != index) {
			displayedPage = index;
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.setDisplayedChild(index);
			// page 11 shows the bookmarks, which live in the flipper's second child
			if (index == 11) {
				loadBookmarks();
				flipper.setDisplayedChild(1);
			}
		}
	}

	/**
	 * Storage is touched only for a non-null entry, but the position is always removed from the
	 * in-memory list and redrawn. The DAO is created here if loadBookmarks has not made one yet.
	 */
	private void removeBookmark(int position) {
		if (bookmarkDao == null) {
			bookmarkDao = new BookMarkDao();
		}
		BookMark bookmark = bookmarks.get(position);
		if (bookmark != null) {
			bookmarkDao.deleteBookMark(bookmark);
		}
		bookmarks.remove(position);
		bookmarkAdapter.notifyDataSetChanged();
		((BaseActivity) context).showToast(R.string.bookmarkRemoved);
	}

	/**
	 * Prefers the chapter the reader activity is showing, then falls back to the book's saved
	 * chapter. With neither, no chapter is current.
	 */
	boolean isCurrentChapter(String chapterId) {
		boolean isCurrent = false;
		Book currentBook = ((ReaderActivity) context).getCurrentBook();
		if (currentBook != null) {
			isCurrent = TextUtils.equals(currentBook.getCid(), chapterId);
		} else {
			Chapter saved = book.getCurrentChapter();
			if (saved != null) {
				isCurrent = TextUtils.equals(saved.getCid(), chapterId);
			}
		}
		return isCurrent;
	}

	private void bindViews() {
		chapterList = (ListView) container.findViewById(R.id.chapter_list);
		flipper = (ViewFlipper) container.findViewById(R.id.content_flipper);
		bookmarkList = (ListView) container.findViewById(R.id.bookmark_list);
	}

	private void bindListeners() {
		bookmarkList.setOnItemClickListener(this);
		chapterList.setOnItemClickListener(this);
		container.findViewById(R.id.menu_button).setOnClickListener(this);
		RadioGroup group = (RadioGroup) container
				.findViewById(R.id.bookReadPanelGroup);
		group.setOnCheckedChangeListener(this);
	}

	/**
	 * readDao is created before the asynchronous load starts, because ChapterLoader calls
	 * loadReadKeys, which uses it.
	 */
	private void loadBook() {
		Bookshelf bookshelf = Bookshelf.getInstance(context);
		book = fromLocal ? bookshelf.getLastRead() : (CmBook) bookshelf.getCurrentNode();
		bookId = book.getBookId();
		displayedPage = 12;
		flipper.setLongClickable(true);
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		flipper.setDisplayedChild(displayedPage);
		readDao = new ChapterDAO();
		rx.Observable.create(new ChapterLoader(this)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ChapterSubscriber(this));
	}

	/**
	 * Finds the current chapter id as isCurrentChapter does and returns its index in chapters, or
	 * 0 when nothing matches.
	 */
	private int findCurrentIndex() {
		int index = 0;
		String cid = "0";
		Book currentBook = ((ReaderActivity) context).getCurrentBook();
		if (currentBook != null) {
			cid = currentBook.getCid();
		} else {
			Chapter saved = book.getCurrentChapter();
			if (saved != null) {
				cid = saved.getCid();
			}
		}
		for (int i = 0; i < chapters.size(); i++) {
			if (TextUtils.equals(cid, chapters.get(i).getCid())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Views must be bound before loadBook touches the flipper.
	 */
	public void init() {
		bindViews();
		loadBook();
		bindListeners();
	}

	/**
	 * Callback of the book's remote chapter-list request, which ChapterSubscriber starts when the
	 * local directory is empty. It parses the response, rereads the directory through
	 * DirectoryDAO, and then either attaches an adapter or shows a retry toast.
	 */
	@Override
	public void onResult(String result) {
		((BaseActivity) context).dismissLoading();
		book.parsePageTable(result);
		chapters = (new DirectoryDAO().getDirectories(book.getBookId()));
		if (chapters != null && chapters.size() > 0) {
			chapterAdapter = new ChapterAdapter(this);
			chapterList.setAdapter(chapterAdapter);
			updateSelection(false);
		} else {
			((BaseActivity) context).showToast(R.string.retry);
		}
	}

	/**
	 * Rows are redrawn only when the current chapter moved or refreshList is set. The list then
	 * scrolls so the current chapter sits two rows below the top: index 10 selects row 8, and
	 * indexes 0 to 2 select row 0. Nothing happens before an adapter exists.
	 */
	public void updateSelection(boolean refreshList) {
		if (chapterAdapter == null) {
			return;
		}
		int index = findCurrentIndex();
		if (index != lastIndex || refreshList) {
			lastIndex = index;
			chapterAdapter.notifyDataSetChanged();
		}
		if (index > 2) {
			chapterList.setSelection(index - 2);
		} else {
			chapterList.setSelection(0);
		}
	}

	/**
	 * Runs off the main thread, from ChapterLoader and from onNotify.
	 */
	public void loadReadKeys() {
		readKeys = readDao.getChapterKeys(bookId);
	}

	public boolean selectionChanged() {
		return findCurrentIndex() != lastIndex;
	}

	/**
	 * Builds a new DAO and adapter on each call, and reverses non-empty results. A null or empty
	 * result shows a toast but still attaches an adapter, which reports zero rows for null.
	 */
	public void loadBookmarks() {
		bookmarkDao = new BookMarkDao();
		bookmarks = bookmarkDao.getBookMarks(book.getBookId());
		if (bookmarks == null || bookmarks.isEmpty()) {
			((BaseActivity) context).showToast(R.string.noBookmark);
		} else {
			Collections.reverse(bookmarks);
		}
		bookmarkAdapter = new BookmarkAdapter(this);
		bookmarkList.setAdapter(bookmarkAdapter);
		bookmarkList.setOnItemClickListener(this);
		bookmarkList.setOnItemLongClickListener(this);
	}

	public void finishIfNeeded() {
		if (((ReaderActivity) context).isPanelShowing()) {
			((ReaderActivity) context).hidePanel();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.check_directory:
			showPage(12);
			break;
		case R.id.check_bookmark:
			showPage(11);
			break;
		default:
			break;
		}
	}

	/**
	 * remove_bookmark views carry their row position as an Integer tag. menu_three is the entry in
	 * the popup that onItemLongClick opens; it removes the stored selectedPosition.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_bookmark:
			removeBookmark((Integer) v.getTag());
			break;
		case R.id.menu_three:
			removeBookmark(selectedPosition);
			PopupManager.getInstance(context).dismiss(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both lists report through the activity's onActivityResult with request code 4. A bookmark
	 * sends its cid and position, a chapter sends its cid and name, and a null entry sends a
	 * cancel. The panel closes in every case.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DirectoryModel chapter;
		if (parent.getId() == R.id.bookmark_list) {
			BookMark bookmark = bookmarks.get(position);
			if (bookmark != null) {
				Intent intent = new Intent();
				intent.putExtra("cid", bookmark.getCid());
				intent.putExtra("position", bookmark.getPosition());
				((ReaderActivity) context).onActivityResult(
						4, Activity.RESULT_OK,
						intent);
			} else {
				((ReaderActivity) context).onActivityResult(
						4, Activity.RESULT_CANCELED,
						null);
			}
		} else {
			chapter = chapters.get(position);
			if (chapter != null) {
				Intent intent = new Intent();
				intent.putExtra("cid", chapter.getCid());
				intent.putExtra("name", chapter.getChapterName());
				((ReaderActivity) context).onActivityResult(
						4, Activity.RESULT_OK,
						intent);
			} else {
				((ReaderActivity) context).onActivityResult(
						4, Activity.RESULT_CANCELED,
						null);
			}
		}
		finishIfNeeded();
	}


	/**
	 * Set only on the bookmark list. Returning true keeps the long press from also firing an item
	 * click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		List<Integer> menuIds = new ArrayList<Integer>(Arrays.asList(
				R.id.menu_three));
		PopupWindow window = PopupManager.getInstance(context).show(this, null,
				R.layout.bookmark_menu, menuIds, null, R.id.menu_two,
				R.id.menu_three, R.style.PopupAnimation, 0);
		window.showAtLocation(
				(View) ((Activity) context).findViewById(android.R.id.content),
				Gravity.BOTTOM, 0, 0);
		selectedPosition = position;
		return true;
	}

	/**
	 * Runs on an EventBus background thread. It reloads read keys only for "tableChapterChanged"
	 * and does not redraw the list.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNotify(String event) {
		switch (event) {
		case "tableChapterChanged":
			loadReadKeys();
			break;

		default:
			break;
		}
	}
}
