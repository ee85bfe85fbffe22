/*
 * Drives the reading screen. onCreate picks the book and builds the renderers, bitmaps and popups,
 * and startRead then shows a chapter. openChapter is the one path that shows a chapter. It first
 * parks the offset on the book; when the chapter is not stored it posts a runnable instead, and
 * onDownload reopens the chapter at that parked offset. The book's begin position is the shared
 * reading offset: page moves, auto read, bookmarks and relayouts all read or write it. Every
 * setting change is stored through PrefUtils and ends in refreshLayout. onDestroy clears queued
 * work, the receiver and EventBus registration, open popups, and the static PageFactory and
 * InternalSelectionView instances.
 */
package com.valrotec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.Chapter;
import com.valrotec.data.ChapterPage;
import com.valrotec.data.FontManager;
import com.valrotec.data.SpeechManager;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.BookMarkDao;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.model.Book;
import com.valrotec.data.model.BookMark;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.Logger;
import com.valrotec.util.PopupManager;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.InternalSelectionView;
import com.valrotec.view.PageFactory;
import com.valrotec.view.PageView;
import com.valrotec.view.ReaderContentScrollView;
import com.valrotec.view.ReaderTopView;
import com.valrotec.view.RefreshCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The reader. The book is the shelf's current book, or the last read one when started with
 * "temp_read_book" (a book that is not on the shelf). Chapters are read from the database and
 * downloaded when missing (the activity is then the download listener).
 *
 * Paged mode draws the current page on frontCanvas and the page turned to on backCanvas, and
 * PageView animates between them; vertical mode lays the chapter out in InternalSelectionView
 * inside scrollView. The listeners, handlers and runnables of this screen live in their own
 * classes in this package and work on the fields here.
 *
 * The comment menu's texts for PopupManager are the map CommentMenuTexts (LikeMenuTexts holds
 * those of a like menu).
 */
public class ReaderActivity extends BaseActivity implements OnDownloadListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RefreshCallback {
	/**
	 * Request codes matched in onActivityResult. Settings, login and charge are started from this
	 * class; a chapter-list result carries "cid" and "position" extras.
	 */
	private static final int REQUEST_CHAPTER_LIST = 4;
	private static final int REQUEST_SETTINGS = 5;
	private static final int REQUEST_LOGIN = 6;
	private static final int REQUEST_CHARGE = 7;

	/**
	 * Reading position lives on this object as its begin position, a character offset into the
	 * current chapter. It is rewritten on every page move and read back whenever a chapter is
	 * reopened or saved.
	 */
	CmBook book;
	/** The chapter shown, as stored in the database. */
	Book chapter;
	/**
	 * Looks up stored chapters by book id and cid. Throughout this class, a row with empty content
	 * counts as not stored.
	 */
	ChapterDAO chapterLoader;
	PageFactory pageFactory;
	PageView pageView;
	InternalSelectionView selectionView;
	/**
	 * frontCanvas draws into frontBitmap and backCanvas into backBitmap. Both bitmaps are
	 * screen-sized and created once in initReader.
	 */
	Canvas frontCanvas, backCanvas;
	Bitmap frontBitmap, backBitmap;

	/**
	 * uiHandler refers to the same object, so posts through either name share one queue, which
	 * onDestroy clears.
	 */
	ReaderHandler handler;
	Handler uiHandler;
	/**
	 * Runs only the vertical AutoScrollRunnable. Starting, pausing and ending vertical auto scroll
	 * each remove all its callbacks first, so at most one scroll chain is queued.
	 */
	Handler scrollHandler;

	ReaderContentScrollView scrollView;
	/**
	 * Set by startAutoRead and setAutoReadSpeed. For example, speed 5 gives a 6 px step every 50
	 * ms, about 120 px per second.
	 */
	int autoScrollTarget;
	int autoScrollStep;
	long autoScrollDelay;
	/** Vertical auto scroll: 0 off, 1 running, 2 paused. */
	int autoReadState;

	/**
	 * optionPopup and exitPopup are built in initPopups. The others stay null until first shown,
	 * which is why each use checks for null.
	 */
	PopupWindow autoReadPopup, optionPopup, exitPopup, volumePopup;
	TextView autoReadSpeedText;
	SeekBar autoReadSpeedBar;
	TextView fontSizeText;

	/**
	 * autoReadMinutes is the "rest_interval" pref, default 45; a value of 0 or less sends no first
	 * tick. autoReadSeconds goes back to 0 after each reminder.
	 */
	int autoReadSeconds;
	int autoReadMinutes;

	/**
	 * onDownload clears busy and consumes dialogPending by posting ShowDialogRunnable again with
	 * pendingText.
	 */
	boolean busy, dialogPending, dialogShown;
	String pendingText;
	/**
	 * loadingChapter blocks a second preload while one is running. chapterRequested is set while
	 * an ordered chapter is fetched and cleared by onDownload.
	 */
	boolean loadingChapter, chapterPending, chapterRequested;
	String pendingChapterCid;

	/**
	 * Set when reading aloud reaches a chapter end whose next chapter still has to load.
	 * onDownload consumes it to restart speech once that chapter is shown.
	 */
	boolean autoSpeech;
	SpeechManager speechManager;
	/**
	 * Created and registered on EventBus by the first showPanel call. It is null before then, and
	 * openChapter checks that before posting a refresh.
	 */
	ChapterListPanel sidePanel;
	GestureDetector gestureDetector;

	boolean verticalMode;
	/** True while an auto-read pass ends in the next chapter (autoReadNext). */
	boolean chaptersEnabled;
	/** A chapter is laid out in the page factory, so pages are drawn from it. */
	boolean chapterLoaded;
	boolean drawWithChapter;
	boolean bottomViewShown;
	boolean turningPage;
	boolean prevPageStarted;
	boolean nextPageStarted;

	DisplayMetrics metrics;
	AudioManager audioManager;
	ReaderTopView topView;
	ReaderTopView bottomView;
	View verticalContainer;
	/**
	 * The "pageEffect" pref, default 1. It is passed to PageView and reused as the animation for
	 * paged auto read.
	 */
	int pageAnimation;
	int pageTurnMode;
	int scrollState;

	/**
	 * True for a book opened with "temp_read_book" and cleared by addToShelf. While it is set,
	 * Back on a book not on the shelf shows the exit popup.
	 */
	private boolean tempRead;
	private LinearLayout contentLayout;
	private LinearLayout panelLayout;
	private ReaderEventReceiver eventReceiver;
	private boolean speaking;
	/**
	 * The next chapter, already drawn on backCanvas by the current paged auto-read pass. The
	 * following pass makes it the current chapter.
	 */
	private Book autoReadNext;
	/**
	 * Page index inside the vertical layout located for the last opened position.
	 */
	private int verticalSelection;
	/**
	 * Height in px of one vertical page. Vertical scroll offsets are computed as page number times
	 * this value.
	 */
	private int verticalPageHeight;
	private PopupWindow brightPopup, themePopup, layoutPopup, marginPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before the content view. showMainMenu later forces the status bar back
		// with FLAG_FORCE_NOT_FULLSCREEN, and dismissMainMenu(true) clears that flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_reader);

		tempRead = getIntent().getBooleanExtra("temp_read_book", false);
		Bookshelf bookshelf = Bookshelf.getInstance(this);
		// A temp read uses the last-read book; otherwise the shelf's current node is cast to
		// CmBook. With no book, the activity finishes before any view, handler or receiver exists,
		// which is why onPause and onDestroy check book for null.
		book = tempRead ? bookshelf.getLastRead() : (CmBook) bookshelf.getCurrentNode();
		if (book == null) {
			finish();
			return;
		}

		metrics = getResources().getDisplayMetrics();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initLoading();
		loadingDialog.setOnKeyListener(new DialogKeyListener(this));
		handler = new ReaderHandler(this);
		uiHandler = handler;
		scrollHandler = new Handler();
		chapterLoader = new ChapterDAO();
		speechManager = SpeechManager.getInstance(this);

		// Order matters. initReader uses the views found by initViews and adds selectionView to
		// contentLayout. initPopups sets the auto-read speed. startRead needs the renderers ready,
		// so it runs last.
		initViews();
		initReader();
		initPopups();

		eventReceiver = new ReaderEventReceiver(this);
		// One receiver handles battery changes, the app's "read_finish" and "init_finish"
		// broadcasts, and media volume changes. onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("read_finish");
		filter.addAction("init_finish");
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// speech results come from this app only
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(eventReceiver, filter);
		}

		// rest reminder: counts reading seconds, see ReaderHandler message 12
		autoReadMinutes = PrefUtils.getInt(this, "rest_interval", 45);
		// The first tick goes out one second later. startBackgroundLoad schedules the next one
		// after each reminder.
		if (autoReadMinutes > 0) {
			handler.sendEmptyMessageDelayed(12, 1000);
		}

		startRead();
	}

	private void initViews() {
		pageView = (PageView) findViewById(R.id.pageview_reader);
		scrollView = (ReaderContentScrollView) findViewById(R.id.scrollview_reader);
		contentLayout = (LinearLayout) findViewById(R.id.ll_reader_scroll);
		verticalContainer = findViewById(R.id.ll_reader_vertical);
		topView = (ReaderTopView) findViewById(R.id.readertopview);
		bottomView = (ReaderTopView) findViewById(R.id.readerbottomview);
		panelLayout = (LinearLayout) findViewById(R.id.ll_reader_panel);

		// The page view and the scroll view each get their own TouchListener for this activity.
		// scrollView also reports pulls at its ends to onPullDownAtTop and onPullUpAtBottom
		// through RefreshCallback.
		gestureDetector = new GestureDetector(this, new ReaderGestureListener(this));
		pageView.setOnTouchListener(new TouchListener(this));
		scrollView.setOnTouchListener(new TouchListener(this));
		scrollView.setListener(this);
		pageView.setAutoScrollListener(new PageEndCallback(this));
	}

	private int getFontSizePref() {
		// The default is 18 sp converted to pixels, so stored sizes are pixels. incFontSize later
		// keeps them between 12 and 120.
		return PrefUtils.getInt(this, "textSize", (int) DeviceUtil.spToPx(this, 18));
	}

	private String getFontPath() {
		String fontId = PrefUtils.getString(this, "customizeFontId", "");
		// A custom font applies only when "customizeFontStyle" is on and "customizeFontId" is
		// non-empty. Otherwise null is passed to both renderers.
		if (!PrefUtils.getBoolean(this, "customizeFontStyle", false) || TextUtils.isEmpty(fontId)) {
			return null;
		}
		return FontManager.FONT_DIR + File.separator + fontId;
	}

	/**
	 * Builds the page factory, the page bitmaps and the vertical view from the saved settings.
	 */
	private void initReader() {
		// Paged layout uses the full display size from the metrics cached in onCreate.
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		int textSize = getFontSizePref();
		int lineSpacing = PrefUtils.getInt(this, "lineSpacing", (int) DeviceUtil.spToPx(this, 20));
		int paragraphSpacing = PrefUtils.getInt(this, "paragraphSpacing", (int) DeviceUtil.spToPx(this, 24));
		int titleMargin = (int) DeviceUtil.spToPx(this, 42);
		int marginLeft = PrefUtils.getInt(this, "marginLeft", (int) DeviceUtil.spToPx(this, 24));
		int marginTop = PrefUtils.getInt(this, "marginTop", (int) DeviceUtil.spToPx(this, 15));
		int theme = PrefUtils.getInt(this, getString(R.string.ycbs_read_setting_pref_background), 0);
		int convertMode = PrefUtils.getInt(this, "convertMode", 100);
		String fontPath = getFontPath();

		// The previous static factory is released before a new one is created, so create never
		// finds an earlier instance.
		PageFactory.release();
		pageFactory = PageFactory.create(this, width, height, textSize, lineSpacing, paragraphSpacing,
				titleMargin, marginLeft, marginTop, theme, fontPath, convertMode);
		pageFactory.setShowHeader(PrefUtils.getBoolean(this, "showTopInfo", true));
		pageFactory.setShowProgress(PrefUtils.getBoolean(this, "showBottomInfo", true));
		pageFactory.setNightMode(PrefUtils.getBoolean(this, "read_keep_eye_mode_on", false));
		pageFactory.setBookName(book.getTitle());

		// Each bitmap takes width × height × 4 bytes. At 1080 × 1920 that is 8,294,400 bytes, so
		// about 16.6 MB for the pair.
		frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontBitmap);
		backCanvas = new Canvas(backBitmap);
		// Until a page turn or auto-read pass starts, both sides of the PageView show the front
		// bitmap.
		pageView.setBitmaps(frontBitmap, frontBitmap);

		pageAnimation = PrefUtils.getInt(this, "pageEffect", 1);
		pageView.setPageEffect(pageAnimation);
		pageView.setSpeed(PrefUtils.getInt(this, "reader_auto_read_speed", 5));

		// vertical mode: the chapter is laid out in pages of the scroll view's height
		int barHeight = (int) DeviceUtil.spToPx(this, 24);
		int viewHeight = height - barHeight * 2;
		InternalSelectionView.releaseInstance();
		selectionView = InternalSelectionView.getInstance(this, width, viewHeight, textSize, lineSpacing,
				paragraphSpacing, titleMargin, marginLeft, marginTop, theme, fontPath, convertMode);
		// A vertical page is viewHeight less both top margins and 27 sp of fixed gaps. With 1776
		// px, marginTop 45 and 81 px of gaps, that is 1776 - 90 - 81 = 1605 px.
		verticalPageHeight = (int) (viewHeight - marginTop * 2 - DeviceUtil.spToPx(this, 7) - DeviceUtil.spToPx(this, 20));
		selectionView.setLineHeight(verticalPageHeight);
		contentLayout.addView(selectionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
		// The header and footer views get two thirds of the bar height. The two calls differ only
		// in the last argument, 1 for the top view and 0 for the bottom one.
		topView.configure(this, width, 0, textSize, marginLeft, barHeight * 2 / 3, 1);
		bottomView.configure(this, width, 0, textSize, marginLeft, barHeight * 2 / 3, 0);
		topView.setName(book.getTitle());
		selectionView.applyThemeToReader();

		verticalMode = PrefUtils.getBoolean(this, "verticalMode", false);
		applyReadMode();
		// -1 means no brightness was ever stored; the window brightness is then left as it is.
		int bright = PrefUtils.getInt(this, "read_bright", -1);
		if (bright >= 0) {
			applyBrightness(bright);
		}
	}

	/**
	 * Shows the paged view or the vertical one.
	 */
	private void applyReadMode() {
		pageView.setVisibility(verticalMode ? View.GONE : View.VISIBLE);
		verticalContainer.setVisibility(verticalMode ? View.VISIBLE : View.GONE);
		bottomViewShown = verticalMode;
	}

	private void initPopups() {
		View menu = View.inflate(this, R.layout.reader_option_menu, null);
		// The menu is not focusable when created. showMainMenu makes it focusable after showing it
		// and dismissMainMenu turns that off again, so MenuKeyListener gets keys only while the
		// menu is up.
		optionPopup = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		menu.setFocusableInTouchMode(true);
		menu.setOnKeyListener(new MenuKeyListener(this));
		int[] ids = { R.id.reader_option_directory, R.id.reader_option_bookmark, R.id.reader_option_font,
				R.id.reader_option_bright, R.id.reader_option_theme, R.id.reader_option_layout,
				R.id.reader_option_auto_read, R.id.reader_option_speech, R.id.reader_option_night,
				R.id.reader_option_vertical, R.id.reader_option_more, R.id.reader_option_comment,
				R.id.reader_option_prev_chapter, R.id.reader_option_next_chapter, R.id.reader_option_convert };
		// Each option id must have a case in onClick, which receives all of these clicks.
		for (int id : ids) {
			menu.findViewById(id).setOnClickListener(this);
		}
		// The new-content and speed step buttons go to ReaderOptionClickListener instead, which is
		// given the popup to act on.
		ReaderOptionClickListener optionListener = new ReaderOptionClickListener(this, optionPopup);
		menu.findViewById(R.id.rm_new_content).setOnClickListener(optionListener);
		menu.findViewById(R.id.rm_speed_increase).setOnClickListener(optionListener);
		menu.findViewById(R.id.rm_speed_decrease).setOnClickListener(optionListener);
		autoReadSpeedText = (TextView) menu.findViewById(R.id.reader_auto_read_speed);
		autoReadSpeedBar = (SeekBar) menu.findViewById(R.id.read_auto_read_seek_bar);
		// A maximum of 15 matches the speed range of setAutoReadSpeed. The stored speed, default
		// 5, seeds the bar, its label and the scroll step before any user change.
		autoReadSpeedBar.setMax(15);
		int speed = PrefUtils.getInt(this, "reader_auto_read_speed", 5);
		autoReadSpeedBar.setProgress(speed);
		autoReadSpeedText.setText(String.valueOf(speed));
		autoReadSpeedBar.setOnSeekBarChangeListener(this);
		setAutoReadSpeed(speed);

		View exit = View.inflate(this, R.layout.reader_exit_popup, null);
		// The exit popup is focusable so that ExitKeyListener gets keys. Only Back on a temp-read
		// book that is not on the shelf shows it.
		exitPopup = new PopupWindow(exit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		exit.setFocusableInTouchMode(true);
		exit.setOnKeyListener(new ExitKeyListener(this));
		exit.findViewById(R.id.reader_exit_add_shelf).setOnClickListener(this);
		exit.findViewById(R.id.reader_exit_quit).setOnClickListener(this);
	}

	/**
	 * Opens the book's current chapter, or the saved one, or the first one.
	 */
	private void startRead() {
		Chapter current = book.getCurrentChapter();
		// The current chapter wins, then the book's saved cid, then the first chapter id.
		String cid = current != null ? current.getCid() : book.getChapterCid();
		if (TextUtils.isEmpty(cid)) {
			cid = book.getFirstChapterId();
		}
		// A placeholder Chapter holding only the cid is set, so the target is known even before
		// its content exists.
		if (current == null) {
			book.setCurrentChapter(new Chapter(null, cid, null, null));
		}
		Book cached = chapterLoader.getChapter(book.getBookId(), cid);
		int position = 0;
		// The last page begin is stored as a string. "1234" resumes at offset 1234, while an empty
		// or unparsable value resumes at 0.
		if (cached != null && !TextUtils.isEmpty(cached.getLastPageBegin())) {
			try {
				position = Integer.parseInt(cached.getLastPageBegin());
			} catch (NumberFormatException e) {
				position = 0;
			}
		}
		// Stored content opens at once. Otherwise the offset is parked on the book, busy is
		// cleared, and ShowDialogRunnable is posted with the cid.
		if (cached != null && !TextUtils.isEmpty(cached.getChapterContent())) {
			openChapter(this, cid, position);
		} else {
			book.setBeginPosition(position);
			busy = false;
			handler.post(new ShowDialogRunnable(this, cid));
		}
	}

	/**
	 * Shows a chapter from the database at the given byte offset; a position at or past its end
	 * shows its last page. A chapter not stored yet is downloaded first (onDownload opens it).
	 */
	void openChapter(Context context, String cid, int position) {
		// An empty cid, such as a missing next or previous chapter, does nothing.
		if (TextUtils.isEmpty(cid)) {
			return;
		}
		// The offset is parked before the lookup, so the download path can reopen the chapter at
		// it through onDownload.
		book.setBeginPosition(position);
		Book stored = chapterLoader.getChapter(book.getBookId(), cid);
		if (stored == null || TextUtils.isEmpty(stored.getChapterContent())) {
			handler.post(new ShowMessageRunnable(this, cid));
			return;
		}
		// The Chapter wrapper is rebuilt from the stored row, so its title and next and previous
		// cids follow the new chapter.
		chapter = stored;
		book.setCurrentChapter(new Chapter(stored));
		// A paged auto-read pass stops and chaptersEnabled is cleared, so a pass holding a
		// prepared next chapter cannot take over after a jump.
		pageView.stopAutoRead();
		chaptersEnabled = false;
		if (verticalMode) {
			showVerticalChapter(position);
		} else {
			showPagedChapter(position);
		}
		updateTopTitle();
		// The position is saved on every open.
		book.saveBook();
		if (sidePanel != null) {
			handler.post(new RefreshRunnable(this));
		}
		// redraws, then preloads the next chapter once no download is running
		handler.post(verticalMode ? new PageInvalidateRunnable(this) : new InvalidateRunnable(this));
	}

	private void showPagedChapter(int position) {
		pageFactory.loadBook(chapter);
		int length = pageFactory.getTextLength();
		// A position at or past the text end, such as Integer.MAX_VALUE from movePrevPage, seeks
		// to the end and steps back one page, giving the last page. A zero-length text takes the
		// else branch.
		if (length > 0 && position >= length) {
			pageFactory.seekTo(length);
			pageFactory.prePage();
		} else {
			pageFactory.seekTo(position);
			pageFactory.refreshPage();
		}
		// The begin position is rewritten to the page start the factory settled on, which can come
		// before the requested offset.
		book.setBeginPosition(pageFactory.getPageOffset());
		chapterLoaded = true;
		drawWithChapter = true;
		redrawPage();
	}

	/**
	 * Draws the current page on the front bitmap and shows it.
	 */
	private void redrawPage() {
		pageFactory.draw(frontCanvas);
		pageView.setBitmaps(frontBitmap, frontBitmap);
		pageView.postInvalidate();
	}

	private void showVerticalChapter(int position) {
		// Pages, scroll start and current page are reset before the new chapter is laid out in
		// mode 1.
		selectionView.clearPages();
		selectionView.setStartY(0);
		selectionView.setCurrentPage(0);
		selectionView.openBookWithMode(chapter, 1);
		// The content is never shorter than the scroll view, so a short chapter still fills it.
		int height = Math.max(selectionView.getLayoutHeight(), scrollView.getHeight());
		selectionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		// Offset 0 maps to page 0 without a lookup; any other offset is located by cid and offset.
		int page = position > 0 ? selectionView.locatePageNumber(chapter.getCid(), position) : 0;
		verticalSelection = page;
		// At or past the end, the view scrolls to the bottom. Otherwise it scrolls to the top of
		// the page: page 3 with 1605 px pages scrolls to 4815.
		int y = position >= chapter.getLength() && position > 0 ? height : page * verticalPageHeight;
		// The scroll is posted so that it runs after the new layout params have been applied.
		scrollView.post(() -> scrollView.scrollTo(0, y));
		selectionView.invalidate();
	}

	// ---------------------------------------------------------------- download results

	/**
	 * Result of a chapter download started for this screen (ShowDialogRunnable,
	 * ShowMessageRunnable). A refused chapter (login, order, charge) is kept by the book.
	 */
	@Override
	public void onDownload(Boolean success) {
		// Loading state is cleared on both outcomes, so a failed request can be retried.
		dismissLoading();
		busy = false;
		chapterRequested = false;
		if (success) {
			Chapter current = book.getCurrentChapter();
			if (current != null) {
				// The chapter reopens at the offset parked before the download started.
				openChapter(this, current.getCid(), book.getBeginPosition());
			}
			if (autoSpeech) {
				autoSpeech = false;
				startSpeech();
			}
			if (dialogPending) {
				dialogPending = false;
				handler.post(new ShowDialogRunnable(this, pendingText));
			}
		} else {
			// A failure is explained from the pending chapter page the book kept.
			showPendingChapterDialog();
		}
	}

	private void showPendingChapterDialog() {
		ChapterPage page = book.getPendingChapter();
		// With no pending page, the failure is plain. Retry runs startRead again from the saved
		// chapter.
		if (page == null) {
			new AlertDialog.Builder(this).setMessage(R.string.reader_load_failed)
					.setPositiveButton(R.string.retry, (dialog, which) -> {
						dialog.dismiss();
						startRead();
					})
					.setNegativeButton(R.string.reader_cancel, new DismissDialogListener(this)).show();
		} else if (page.isLoginRequired()) {
			new AlertDialog.Builder(this).setMessage(R.string.reader_login_tips)
					.setPositiveButton(R.string.reader_login, (dialog, which) -> openLogin(REQUEST_LOGIN))
					.setNegativeButton(R.string.reader_cancel, new DismissDialogListener(this)).show();
		} else if (page.isOrderRequired()) {
			// The balance shown is bonus plus SMS money, e.g. 30 + 20 gives 50.
			int balance = page.getBonusMoney() + page.getSmsMoney();
			String message = page.isSingleBook()
					? getString(R.string.reader_order_book_tips, page.getChapterTitle(), page.getSingleBookMoney(), balance)
					: getString(R.string.reader_order_tips, page.getChapterTitle(), page.getChapterMoney(), balance);
			new AlertDialog.Builder(this).setMessage(message)
					.setPositiveButton(R.string.reader_order, (dialog, which) -> orderChapter(page))
					.setNegativeButton(R.string.reader_cancel, new DismissDialogListener(this)).show();
		} else if (page.isChargeRequired()) {
			// The server message is shown when present; otherwise the default charge text is used.
			String message = TextUtils.isEmpty(page.getMessage()) ? getString(R.string.reader_charge_tips) : page.getMessage();
			new AlertDialog.Builder(this).setMessage(message)
					.setPositiveButton(R.string.reader_charge, (dialog, which) -> openCharge())
					.setNegativeButton(R.string.reader_cancel, new DismissDialogListener(this)).show();
		} else {
			showToast(TextUtils.isEmpty(page.getMessage()) ? getString(R.string.reader_load_failed) : page.getMessage());
		}
	}

	/**
	 * Orders the refused chapter: this one request is sent again with subscribing on (the whole
	 * book for a book sold as one); later loads and preloads go out as before.
	 */
	private void orderChapter(ChapterPage page) {
		// Buying a book sold as one also turns prefetch on.
		if (page.isSingleBook()) {
			book.setPrefetch(true);
		}
		boolean autoSubscribe = book.isVipBook();
		book.setVip(true);
		// chapterRequested marks the paid fetch, and onDownload clears it.
		loadingDialog.show();
		chapterRequested = true;
		book.loadChapterByCid(page.getChapterId(), this);
		book.setVip(autoSubscribe);
	}

	private void openCharge() {
		Intent intent = new Intent(this, ChargeActivity.class);
		intent.putExtra("chargeUrl", ApiUrls.RECHARGE_PAGE_URL);
		startActivityForResult(intent, REQUEST_CHARGE);
	}

	/**
	 * Loads the chapter after the current one in the background, when it is not stored yet.
	 */
	void preloadNextChapter() {
		Chapter current = book.getCurrentChapter();
		// Returns early without a current chapter, at the last chapter, or while a preload runs.
		// loadingChapter is set before the request, so a second call in between also returns.
		if (current == null || TextUtils.isEmpty(current.getNextCid()) || loadingChapter) {
			return;
		}
		Book next = chapterLoader.getChapter(book.getBookId(), current.getNextCid());
		// A next chapter with stored content needs no request.
		if (next != null && !TextUtils.isEmpty(next.getChapterContent())) {
			return;
		}
		loadingChapter = true;
		book.preloadNextChapter(new ReaderDownloadListener(this));
	}

	boolean isChapterReady() {
		// Ready only when a chapter is shown and the book reports idle.
		return chapter != null && book.isIdle();
	}

	// ---------------------------------------------------------------- paging

	/**
	 * Moves the page factory to the next page. Returns true when that was handled otherwise: the
	 * next chapter opened, is loading, or the book ended.
	 */
	boolean moveNextPage() {
		if (chapter == null) {
			return true;
		}
		// Inside the chapter only the offset moves. Returning false tells the caller to redraw.
		if (pageFactory.hasNextPage()) {
			pageFactory.nextPage();
			book.setBeginPosition(pageFactory.getPageOffset());
			return false;
		}
		if (TextUtils.isEmpty(chapter.getNextCid())) {
			showToast(R.string.text_end);
			return true;
		}
		// openChapter draws the new chapter itself, which is why true is returned: callers must
		// not redraw over it.
		openChapter(this, chapter.getNextCid(), 0);
		return true;
	}

	/**
	 * Moves the page factory to the previous page; at the first page the previous chapter opens
	 * on its last page.
	 */
	boolean movePrevPage() {
		if (chapter == null) {
			return true;
		}
		// Offset 0 is the first page of the chapter.
		if (pageFactory.getPageOffset() > 0) {
			pageFactory.prePage();
			book.setBeginPosition(pageFactory.getPageOffset());
			return false;
		}
		if (TextUtils.isEmpty(chapter.getPreCid())) {
			return true;
		}
		// Integer.MAX_VALUE makes both the paged and the vertical path land on the previous
		// chapter's last page. At the first chapter, nothing happens and no toast is shown.
		openChapter(this, chapter.getPreCid(), Integer.MAX_VALUE);
		return true;
	}

	/**
	 * A page turn without animation, by the volume keys.
	 */
	private void turnPage(boolean next) {
		// Any running animation is aborted before the offset moves. The redraw then only happens
		// when the page factory changed pages inside the chapter.
		pageView.abortAnimation();
		boolean handled = next ? moveNextPage() : movePrevPage();
		if (!handled) {
			redrawPage();
		}
	}

	boolean isPageTurning() {
		// Auto-read state 1 of the PageView counts as turning.
		return pageView.getAutoReadState() == 1;
	}

	void updateTopTitle() {
		if (chapter == null) {
			return;
		}
		if (verticalMode && !selectionView.isBookLoaded(chapter.getCid())) {
			// a chapter moved to by ReaderTask
			showVerticalChapter(book.getBeginPosition());
			book.setCurrentChapter(new Chapter(chapter));
		}
		topView.setChapter(chapter);
		topView.invalidate();
	}

	// ---------------------------------------------------------------- vertical mode

	ReaderContentScrollView getScrollView() {
		return scrollView;
	}

	public InternalSelectionView getSelectionView() {
		return selectionView;
	}

	public ReaderTopView getTopView() {
		return topView;
	}

	public ReaderTopView getBottomView() {
		return bottomView;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public int getVerticalSelection() {
		return verticalSelection;
	}

	/** The reading position in vertical mode: the first offset of the page scrolled to. */
	public void setVerticalPosition(int position) {
		// Ignored unless the vertical view holds the current chapter, so scroll reports made
		// during a switch to another chapter cannot overwrite the offset.
		if (verticalMode && chapter != null && selectionView.isBookLoaded(chapter.getCid())) {
			book.setBeginPosition(position);
		}
	}

	public void moveNextChapterVerticalScroll() {
		if (chapter == null || TextUtils.isEmpty(chapter.getNextCid())) {
			showToast(R.string.text_end);
			return;
		}
		Book next = chapterLoader.getChapter(book.getBookId(), chapter.getNextCid());
		// A stored next chapter is switched by ReaderTask with argument 1, or 0 for the previous
		// one. An unstored chapter goes through openChapter and its load path.
		if (next != null && !TextUtils.isEmpty(next.getChapterContent())) {
			new ReaderTask(this).execute(1);
		} else {
			openChapter(this, chapter.getNextCid(), 0);
		}
	}

	public void movePrevChapterVerticalScroll() {
		if (chapter == null || TextUtils.isEmpty(chapter.getPreCid())) {
			// At the first chapter, a pull does nothing, unlike the next direction, which shows
			// text_end.
			return;
		}
		Book prev = chapterLoader.getChapter(book.getBookId(), chapter.getPreCid());
		if (prev != null && !TextUtils.isEmpty(prev.getChapterContent())) {
			new ReaderTask(this).execute(0);
		} else {
			openChapter(this, chapter.getPreCid(), Integer.MAX_VALUE);
		}
	}

	/** Pulled down at the top of the vertical view. */
	@Override
	public void onPullDownAtTop() {
		movePrevChapterVerticalScroll();
	}

	/** Pulled up at the bottom of the vertical view. */
	@Override
	public void onPullUpAtBottom() {
		moveNextChapterVerticalScroll();
	}

	private void toggleVerticalMode() {
		// The offset is read before switching, so openChapter lays out the same text in the other
		// mode.
		int position = book.getBeginPosition();
		verticalMode = !verticalMode;
		PrefUtils.putBoolean(this, "verticalMode", verticalMode);
		// Both kinds of auto read stop before the views swap.
		cancelAutoRead();
		pageView.stopAutoRead();
		applyReadMode();
		if (chapter != null) {
			openChapter(this, chapter.getCid(), position);
		}
	}

	// ---------------------------------------------------------------- auto read

	/**
	 * Starts the next paged auto-read pass: the page after the current one rolls down over it.
	 * At a chapter's last page the pass shows the next chapter's first page, when it is stored.
	 * Returns false when there is nothing left to read.
	 */
	boolean toggleAutoRead() {
		// The previous pass ended in the next chapter, which becomes current now.
		if (chaptersEnabled) {
			chaptersEnabled = false;
			chapter = autoReadNext;
			autoReadNext = null;
			updateTopTitle();
		}
		// The offset of the page being left is saved at the start of each pass.
		book.setBeginPosition(pageFactory.getPageOffset());
		if (pageFactory.hasNextPage()) {
			pageFactory.drawPage(backCanvas);
		} else {
			// At a chapter's last page, the next chapter must already be stored; no download is
			// started here.
			Book next = TextUtils.isEmpty(chapter.getNextCid()) ? null
					: chapterLoader.getChapter(book.getBookId(), chapter.getNextCid());
			if (next == null || TextUtils.isEmpty(next.getChapterContent())) {
				pageView.stopAutoRead();
				pageView.setBitmaps(frontBitmap, frontBitmap);
				pageView.postInvalidate();
				return false;
			}
			// From here pageFactory holds the next chapter while chapter still names the old one,
			// until the following pass swaps them.
			pageFactory.loadBook(next);
			pageFactory.seekTo(0);
			pageFactory.refreshPage();
			pageFactory.draw(backCanvas);
			autoReadNext = next;
			chaptersEnabled = true;
		}
		// The front shows the page being left and the back the page rolling in.
		pageView.setBitmaps(frontBitmap, backBitmap);
		pageView.startAutoRead(pageAnimation);
		return true;
	}

	private void beginAutoRead() {
		dismissMainMenu(true);
		if (verticalMode) {
			startAutoRead();
		} else {
			// The shown page is drawn on the front first, so the pass starts from what the reader
			// sees.
			pageFactory.draw(frontCanvas);
			if (!toggleAutoRead()) {
				showToast(R.string.text_end);
			}
		}
	}

	/** Vertical auto scroll: starts or resumes. */
	void startAutoRead() {
		autoReadState = 1;
		// The limit is content height minus visible height, at least 1. For example, 5000 - 1776
		// gives 3224.
		autoScrollTarget = Math.max(1, selectionView.getHeight() - scrollView.getHeight());
		scrollHandler.removeCallbacksAndMessages(null);
		scrollHandler.postDelayed(new AutoScrollRunnable(this), autoScrollDelay);
	}

	/** Vertical auto scroll: pauses. */
	void stopAutoRead() {
		autoReadState = 2;
		scrollHandler.removeCallbacksAndMessages(null);
	}

	/** Vertical auto scroll: ends. */
	void cancelAutoRead() {
		autoReadState = 0;
		scrollHandler.removeCallbacksAndMessages(null);
	}

	/** Vertical speed 0 to 15: one to sixteen pixels every 50 ms. */
	void setAutoReadSpeed(int speed) {
		autoScrollStep = speed + 1;
		autoScrollDelay = 50;
		// Null-checked because the label may not be found yet when this runs.
		if (autoReadSpeedText != null) {
			autoReadSpeedText.setText(String.valueOf(speed));
		}
	}

	void showAutoReadPopup() {
		if (autoReadPopup == null) {
			// built off the UI thread; it sends message 11 to show itself
			PopupInflateThread thread = new PopupInflateThread(this);
			thread.start();
			try {
				// join blocks the UI thread until the inflating thread ends.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(11);
		}
		// When the thread left the popup null, no dismiss listener is set.
		if (autoReadPopup != null) {
			autoReadPopup.setOnDismissListener(new ScreenTimeoutDismissListener(this));
		}
	}

	/**
	 * Rest reminder (ReaderHandler message 12): tells the reader to rest and counts again.
	 */
	void startBackgroundLoad() {
		// The counter restarts and the next tick is scheduled, so reminders repeat while the
		// activity lives. The message shows the interval in minutes.
		autoReadSeconds = 0;
		new AlertDialog.Builder(this).setMessage(getString(R.string.reader_rest_tips, autoReadMinutes))
				.setPositiveButton(R.string.reader_ok, new DismissDialogListener(this)).show();
		handler.sendEmptyMessageDelayed(12, 1000);
	}

	// ---------------------------------------------------------------- speech

	boolean isSpeaking() {
		return speaking;
	}

	/**
	 * Starts reading the page aloud; the first call starts the speech engine, whose
	 * "init_finish" broadcast calls this again.
	 */
	void startSpeech() {
		// Speech is paged-only; the menu hides its option in vertical mode.
		if (verticalMode) {
			return;
		}
		// speaking is set before the engine starts, so the repeat call made after init goes on
		// reading.
		speaking = true;
		if (!speechManager.init()) {
			// the engine answers with "init_finish", which calls this again
			return;
		}
		// Line marks are reset, so reading starts at the page's first line.
		pageFactory.resetPageMarks();
		readAloud();
	}

	/**
	 * Speaks the next line of the page, highlighted; after the page's last line the page turns.
	 */
	void readAloud() {
		// Ignores calls that arrive after stopSpeech.
		if (!speaking) {
			return;
		}
		String text = pageFactory.readNextLine();
		if (text == null) {
			// The cid before the move tells the cases apart. A page turn (false) or an opened
			// stored chapter (new cid) goes on reading. True with the same cid means the next
			// chapter is loading, or the book has ended when there is no next cid.
			String before = chapter.getCid();
			if (moveNextPage() && TextUtils.equals(before, chapter.getCid())) {
				// the next chapter is loading (speech goes on once it is shown) or the book ended
				autoSpeech = !TextUtils.isEmpty(chapter.getNextCid());
				stopSpeech();
				return;
			}
			pageFactory.resetPageMarks();
			text = pageFactory.readNextLine();
			if (text == null) {
				stopSpeech();
				return;
			}
		}
		// The redraw shows the highlight of the line about to be spoken.
		redrawPage();
		// A refused speak ends speech and offers the speech-service dialog.
		if (!speechManager.speak(text)) {
			stopSpeech();
			showSpeechServiceDialog();
		}
	}

	void stopSpeech() {
		speaking = false;
		speechManager.stop();
		pageFactory.resetPageMarks();
		// Only a laid-out paged chapter is redrawn, to drop the line marks.
		if (chapterLoaded && !verticalMode) {
			redrawPage();
		}
		if (volumePopup != null && volumePopup.isShowing()) {
			volumePopup.dismiss();
		}
	}

	private void showSpeechServiceDialog() {
		speaking = false;
		new AlertDialog.Builder(this).setMessage(R.string.reader_speech_service_tips)
				.setPositiveButton(R.string.retry, new NetworkRetryListener(this))
				.setNegativeButton(R.string.reader_cancel, new DismissDialogListener(this)).show();
	}

	/**
	 * Asks the system to install the speech data of its text-to-speech engine.
	 */
	void downloadSpeechService() {
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any exception while starting, such as no activity handling the action, becomes a
		// load-failed toast.
		try {
			startActivity(intent);
		} catch (Exception e) {
			showToast(R.string.reader_load_failed);
		}
	}

	void showVolumePopup() {
		if (volumePopup == null) {
			View view = View.inflate(this, R.layout.reader_volume_popup, null);
			volumePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(new VolumeKeyListener(this));
			SeekBar bar = (SeekBar) view.findViewById(R.id.volume_media_seekbar);
			// The bar's maximum is the music stream's maximum, so one step is one volume index.
			// Progress is refreshed from the stream on every show.
			bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			bar.setOnSeekBarChangeListener(this);
			view.findViewById(R.id.reader_volume_stop_speech).setOnClickListener(this);
		}
		((SeekBar) volumePopup.getContentView().findViewById(R.id.volume_media_seekbar))
				.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumePopup.showAtLocation(pageView, Gravity.BOTTOM, 0, 0);
	}

	// ---------------------------------------------------------------- menus

	void dismissMainMenu(boolean restoreFullScreen) {
		if (optionPopup.isShowing()) {
			optionPopup.dismiss();
		}
		// Focus is dropped even when the menu was hidden, so keys go back to the activity.
		optionPopup.setFocusable(false);
		// showPopup passes false because another popup replaces the menu, so the status bar stays
		// forced on.
		if (restoreFullScreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	private void showMainMenu() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		optionPopup.showAtLocation(verticalMode ? verticalContainer : pageView, Gravity.BOTTOM, 0, 0);
		updateMenuAlpha();
		updateBookmarkIcon();
		updateOptionMenuVisibility();
		updateNightModeMenu();
		// Menu texts and icons are refreshed from the current prefs before the menu takes focus.
		optionPopup.setFocusable(true);
	}

	void updateMenuAlpha() {
		boolean night = PrefUtils.getBoolean(this, "read_keep_eye_mode_on", false);
		// The menu is drawn at 85% opacity in night mode.
		optionPopup.getContentView().setAlpha(night ? 0.85f : 1f);
	}

	void updateBookmarkIcon() {
		TextView bookmark = (TextView) optionPopup.getContentView().findViewById(R.id.reader_option_bookmark);
		// A bookmark matches only by book, cid and the exact page start offset.
		boolean has = hasBookmark();
		bookmark.setSelected(has);
		bookmark.setText(has ? R.string.reader_bookmark_remove : R.string.reader_bookmark_add);
	}

	void updateOptionMenuVisibility() {
		View content = optionPopup.getContentView();
		content.findViewById(R.id.reader_option_speech).setVisibility(verticalMode ? View.GONE : View.VISIBLE);
		((TextView) content.findViewById(R.id.reader_option_vertical))
				.setText(verticalMode ? R.string.reader_mode_paged : R.string.reader_mode_vertical);
	}

	void updateNightModeMenu() {
		boolean night = PrefUtils.getBoolean(this, "read_keep_eye_mode_on", false);
		((TextView) optionPopup.getContentView().findViewById(R.id.reader_option_night))
				.setText(night ? R.string.reader_day_mode : R.string.reader_night_mode);
	}

	private PopupWindow createPopup(int layout) {
		View view = View.inflate(this, layout, null);
		PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new PopupKeyListener(this, popup));
		return popup;
	}

	private void showPopup(PopupWindow popup) {
		dismissMainMenu(false);
		popup.setFocusable(true);
		popup.showAtLocation(verticalMode ? verticalContainer : pageView, Gravity.BOTTOM, 0, 0);
	}

	private void showBrightPopup() {
		if (brightPopup == null) {
			brightPopup = createPopup(R.layout.reader_bright_popup);
			View view = brightPopup.getContentView();
			BrightnessStepClickListener step = new BrightnessStepClickListener(this, view);
			view.findViewById(R.id.ycbs_read_option_bright_minus).setOnClickListener(step);
			view.findViewById(R.id.ycbs_read_option_bright_plus).setOnClickListener(step);
			((SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek)).setOnSeekBarChangeListener(this);
			((SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek_miui)).setOnSeekBarChangeListener(this);
		}
		// The popup defaults to 50 when no brightness is stored, whereas initReader then leaves
		// the window alone.
		int bright = PrefUtils.getInt(this, "read_bright", 50);
		View view = brightPopup.getContentView();
		((SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek)).setProgress(bright);
		((SeekBar) view.findViewById(R.id.ycbs_read_option_bright_seek_miui)).setProgress(bright);
		// The dismiss listener receives the value from when the popup opened.
		brightPopup.setOnDismissListener(new BrightnessDismissListener(this, bright, bright));
		showPopup(brightPopup);
	}

	private void applyBrightness(int bright) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Progress 0 to 100 becomes 0.01 to 1.0. 0 is raised to 1, so the window brightness is
		// never 0; 50 gives 0.5.
		lp.screenBrightness = Math.max(1, bright) / 100f;
		getWindow().setAttributes(lp);
	}

	private void showThemePopup() {
		if (themePopup == null) {
			themePopup = createPopup(R.layout.reader_theme_popup);
			View view = themePopup.getContentView();
			ThemeClickListener listener = new ThemeClickListener(this, view);
			int[] ids = { R.id.reader_theme_day, R.id.reader_theme_blue, R.id.reader_theme_eye, R.id.reader_theme_girl,
					R.id.reader_theme_parchment, R.id.reader_theme_purple, R.id.reader_theme_refinement,
					R.id.reader_theme_reminisence };
			for (int id : ids) {
				view.findViewById(id).setOnClickListener(listener);
			}
		}
		// The stored background index selects the highlighted theme, and the dismiss listener gets
		// the value from when the popup opened.
		int background = PrefUtils.getInt(this, getString(R.string.ycbs_read_setting_pref_background), 0);
		updateReadModeState(themePopup.getContentView(), background);
		themePopup.setOnDismissListener(new BackgroundDismissListener(this, background));
		showPopup(themePopup);
	}

	void setReadMode(int mode) {
		// The theme is stored first, then both renderers take it and the chapter is laid out
		// again.
		PrefUtils.putInt(this, getString(R.string.ycbs_read_setting_pref_background), mode);
		pageFactory.setTheme(mode);
		selectionView.setTheme(mode);
		selectionView.applyThemeToReader();
		refreshLayout();
	}

	void updateReadModeState(View view, int mode) {
		int[] ids = { R.id.reader_theme_day, R.id.reader_theme_parchment, R.id.reader_theme_eye,
				R.id.reader_theme_reminisence, R.id.reader_theme_girl, R.id.reader_theme_blue, R.id.reader_theme_purple,
				R.id.reader_theme_refinement };
		// ids and modes are parallel arrays: day is 0, parchment 2, eye 3, and so on. No button
		// has mode 1, so with mode 1 none is selected.
		int[] modes = { 0, 2, 3, 4, 5, 6, 7, 8 };
		for (int i = 0; i < ids.length; i++) {
			view.findViewById(ids[i]).setSelected(modes[i] == mode);
		}
	}

	private void showLayoutPopup() {
		if (layoutPopup == null) {
			layoutPopup = createPopup(R.layout.reader_layout_popup);
			View view = layoutPopup.getContentView();
			PageModeClickListener listener = new PageModeClickListener(this, view, layoutPopup);
			view.findViewById(R.id.ycbs_left_to_right).setOnClickListener(listener);
			view.findViewById(R.id.ycbs_right_to_left).setOnClickListener(listener);
			view.findViewById(R.id.ycbs_top_to_bottom).setOnClickListener(listener);
			view.findViewById(R.id.ycbs_bottom_to_top).setOnClickListener(listener);
		}
		updatePageModeImageView(layoutPopup.getContentView(), PrefUtils.getInt(this, "layoutStyle", 3));
		showPopup(layoutPopup);
	}

	/**
	 * Layout style 0-3 are the fixed ones of PageFactory; 4 keeps the custom margins and spacings.
	 */
	void setLayoutStyle(int style) {
		PrefUtils.putInt(this, "layoutStyle", style);
		// Fixed styles overwrite the stored spacings and margins with the factory's values, so
		// initReader reads them on the next start.
		if (style != 4) {
			pageFactory.setLayoutStyle(style);
			selectionView.setLayoutStyle(style);
			PrefUtils.putInt(this, "lineSpacing", pageFactory.getLineSpacing());
			PrefUtils.putInt(this, "paragraphSpacing", pageFactory.getParagraphSpacing());
			PrefUtils.putInt(this, "marginLeft", pageFactory.getMarginLeft());
			PrefUtils.putInt(this, "marginTop", pageFactory.getMarginTop());
		}
		refreshLayout();
	}

	void updatePageModeImageView(View view, int style) {
		// Button to style: left-to-right 3, right-to-left 1, top-to-bottom 4, bottom-to-top 2.
		// Style 0 selects no button.
		view.findViewById(R.id.ycbs_left_to_right).setSelected(style == 3);
		view.findViewById(R.id.ycbs_right_to_left).setSelected(style == 1);
		view.findViewById(R.id.ycbs_top_to_bottom).setSelected(style == 4);
		view.findViewById(R.id.ycbs_bottom_to_top).setSelected(style == 2);
	}

	void showMarginPopup() {
		if (marginPopup == null) {
			marginPopup = createPopup(R.layout.reader_margin_popup);
			View view = marginPopup.getContentView();
			ReaderTouchListener listener = new ReaderTouchListener(this);
			int[] ids = { R.id.font_increase, R.id.font_decrease, R.id.line_space_increase, R.id.line_space_decrease,
					R.id.text_space_increase, R.id.text_space_decrease, R.id.paragraph_space_increase,
					R.id.paragraph_space_decrease, R.id.line_et_increase, R.id.line_et_decrease };
			for (int id : ids) {
				view.findViewById(id).setOnTouchListener(listener);
			}
			fontSizeText = (TextView) view.findViewById(R.id.reader_font_size);
		}
		// The size shown comes from the renderer of the active mode. The dismiss listener type
		// also depends on the mode and gets the size from when the popup opened.
		int size = verticalMode ? selectionView.getTextSize() : pageFactory.getTextSize();
		fontSizeText.setText(String.valueOf(size));
		marginPopup.setOnDismissListener(verticalMode ? new PageSizeDismissListener(this, size)
				: new FontSizeDismissListener(this, size));
		showPopup(marginPopup);
	}

	/**
	 * Font size in steps of one pixel, kept between 12 and 120. Returns the new size.
	 */
	int incFontSize(int delta) {
		// The factory's size is the base for both renderers. 118 + 5 clamps to 120 and 14 - 5 to
		// 12.
		int size = Math.max(12, Math.min(120, pageFactory.getTextSize() + delta));
		pageFactory.setTextSize(size);
		selectionView.setTextSize(size);
		PrefUtils.putInt(this, "textSize", size);
		refreshLayout();
		return size;
	}

	private int step(int value, boolean increase) {
		// The result never goes below 0.
		return Math.max(0, value + (increase ? 1 : -1));
	}

	/** Line spacing; the custom layout style (4) keeps it. */
	void adjustLineGap(boolean increase) {
		int value = step(pageFactory.getLineSpacing(), increase);
		pageFactory.setLineSpacing(value);
		PrefUtils.putInt(this, "lineSpacing", value);
		applyCustomSpacing();
	}

	/** Left and right margin. */
	void adjustCharGap(boolean increase) {
		int value = step(pageFactory.getMarginLeft(), increase);
		pageFactory.setMarginLeft(value);
		PrefUtils.putInt(this, "marginLeft", value);
		applyCustomSpacing();
	}

	void adjustParagraphGap(boolean increase) {
		int value = step(pageFactory.getParagraphSpacing(), increase);
		pageFactory.setParagraphSpacing(value);
		PrefUtils.putInt(this, "paragraphSpacing", value);
		applyCustomSpacing();
	}

	/** Top and bottom margin. */
	void adjustMarginTop(boolean increase) {
		int value = step(pageFactory.getMarginTop(), increase);
		pageFactory.setMarginTop(value);
		PrefUtils.putInt(this, "marginTop", value);
		applyCustomSpacing();
	}

	private void applyCustomSpacing() {
		// Any manual gap change switches to style 4, so a fixed style cannot overwrite it. The
		// title margin is the same fixed 42 sp as in initReader.
		PrefUtils.putInt(this, "layoutStyle", 4);
		selectionView.setSpacing(pageFactory.getLineSpacing(), pageFactory.getParagraphSpacing(),
				(int) DeviceUtil.spToPx(this, 42), pageFactory.getMarginLeft(), pageFactory.getMarginTop());
		selectionView.setLayoutStyle(4);
		refreshLayout();
	}

	/**
	 * Lays the current chapter out again at the current position after a setting changed.
	 */
	private void refreshLayout() {
		if (chapter == null) {
			return;
		}
		if (verticalMode) {
			showVerticalChapter(book.getBeginPosition());
		} else {
			// Seeking to the current page start re-pages from there with the new settings, so the
			// page keeps its first character.
			pageFactory.seekTo(pageFactory.getPageOffset());
			pageFactory.refreshPage();
			redrawPage();
		}
	}

	private boolean hasBookmark() {
		if (chapter == null) {
			return false;
		}
		return new BookMarkDao().hasBookMark(book.getBookId(), chapter.getCid(), String.valueOf(book.getBeginPosition()));
	}

	private void toggleBookmark() {
		if (chapter == null) {
			return;
		}
		BookMarkDao dao = new BookMarkDao();
		// The date is kept to the minute.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		String content = pageFactory.getCurrentContent();
		// The preview is cut to the first 40 characters; null content stays null.
		if (content != null && content.length() > 40) {
			content = content.substring(0, 40);
		}
		BookMark bookmark = new BookMark(book.getBookId(), chapter.getCid(), chapter.getChapterName(), date,
				book.getBeginPosition(), content);
		// Existence is checked with the same book, cid and offset as the bookmark just built,
		// which the delete then uses.
		if (hasBookmark()) {
			dao.deleteBookMark(bookmark);
			showToast(R.string.bookmarkRemoved);
		} else {
			dao.addBookMark(bookmark);
			showToast(R.string.reader_bookmark_added);
		}
		updateBookmarkIcon();
	}

	private void toggleNightMode() {
		boolean night = !PrefUtils.getBoolean(this, "read_keep_eye_mode_on", false);
		PrefUtils.putBoolean(this, "read_keep_eye_mode_on", night);
		pageFactory.setNightMode(night);
		// The vertical view takes night mode through setCustomTheme, then gets the stored theme
		// again.
		selectionView.setCustomTheme(night);
		selectionView.setTheme(PrefUtils.getInt(this, getString(R.string.ycbs_read_setting_pref_background), 0));
		updateNightModeMenu();
		updateMenuAlpha();
		refreshLayout();
	}

	private void toggleConvertMode() {
		// Flips between 100 and 101; any other stored value becomes 101.
		int mode = PrefUtils.getInt(this, "convertMode", 100) == 101 ? 100 : 101;
		PrefUtils.putInt(this, "convertMode", mode);
		pageFactory.setConvertMode(mode);
		refreshLayout();
	}

	private void showCommentMenu() {
		dismissMainMenu(true);
		// Both ids are keys of CommentMenuTexts, which labels them. Their clicks reach onClick
		// here as openComment(false) and openComment(true).
		List<Integer> ids = new ArrayList<Integer>(Arrays.asList(R.id.menubar_more_btn, R.id.chapter_text_btn));
		PopupWindow popup = PopupManager.getInstance(this).show(this, null, R.layout.reader_comment_menu, ids,
				new CommentMenuTexts(this), R.id.reader_comment_cancel, R.id.reader_comment_cancel,
				R.style.PopupAnimation, 0);
		popup.showAtLocation(verticalMode ? verticalContainer : pageView, Gravity.BOTTOM, 0, 0);
	}

	private void openComment(boolean wholeBook) {
		PopupManager.getInstance(this).dismiss(true);
		Intent intent = new Intent(this, ChapterCommentActivity.class);
		intent.putExtra("bid", book.getBookId());
		// An empty cid asks for the book's comments. It is also sent when no chapter is shown.
		intent.putExtra("cid", wholeBook || chapter == null ? "" : chapter.getCid());
		startActivity(intent);
	}

	// ---------------------------------------------------------------- side panel

	private void showPanel() {
		dismissMainMenu(true);
		if (sidePanel == null) {
			// Built once. The EventBus registration here pairs with the unregister in onDestroy.
			sidePanel = new ChapterListPanel(this, panelLayout, tempRead);
			sidePanel.init();
			EventBus.getDefault().register(sidePanel);
		}
		panelLayout.setVisibility(View.VISIBLE);
		sidePanel.updateSelection(true);
	}

	boolean isPanelShowing() {
		return panelLayout.getVisibility() == View.VISIBLE;
	}

	void hidePanel() {
		panelLayout.setVisibility(View.GONE);
	}

	/**
	 * The chapter shown by the panel as current.
	 */
	Book getCurrentBook() {
		return chapter;
	}

	private void addToShelf() {
		Bookshelf bookshelf = Bookshelf.getInstance(this);
		// The book is added only when missing. It gets page limit 0, is placed first, and the
		// shelf is saved.
		if (!bookshelf.containsBook(book.getBookId())) {
			book.setPageLimit(0);
			bookshelf.prependBook(book);
			bookshelf.save(false);
		}
		// tempRead is cleared before finishing.
		tempRead = false;
		exitPopup.dismiss();
		finish();
	}

	// ---------------------------------------------------------------- events

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ycbls_manual_turn_page:
		case R.id.ycbs_auto_read_panel_stop:
			// The dismiss listener is removed before dismissing, so stopping does not trigger it.
			if (autoReadPopup != null) {
				autoReadPopup.setOnDismissListener(null);
				autoReadPopup.dismiss();
			}
			pageView.stopAutoRead();
			cancelAutoRead();
			chaptersEnabled = false;
			// Paged mode reopens at the saved offset. This drops a next chapter prepared by
			// toggleAutoRead from the factory and shows the page being read.
			if (chapter != null && !verticalMode) {
				openChapter(this, chapter.getCid(), book.getBeginPosition());
			}
			break;
		case R.id.reader_option_directory:
			showPanel();
			break;
		case R.id.reader_option_bookmark:
			toggleBookmark();
			break;
		case R.id.reader_option_font:
			showMarginPopup();
			break;
		case R.id.reader_option_bright:
			showBrightPopup();
			break;
		case R.id.reader_option_theme:
			showThemePopup();
			break;
		case R.id.reader_option_layout:
			showLayoutPopup();
			break;
		case R.id.reader_option_auto_read:
			beginAutoRead();
			break;
		case R.id.reader_option_speech:
			dismissMainMenu(true);
			startSpeech();
			break;
		case R.id.reader_option_night:
			toggleNightMode();
			break;
		case R.id.reader_option_vertical:
			dismissMainMenu(true);
			toggleVerticalMode();
			break;
		case R.id.reader_option_more:
			dismissMainMenu(true);
			startActivityForResult(new Intent(this, ReaderSettingMoreActivity.class), REQUEST_SETTINGS);
			break;
		case R.id.reader_option_comment:
			showCommentMenu();
			break;
		case R.id.reader_option_prev_chapter:
			dismissMainMenu(true);
			if (chapter != null && !TextUtils.isEmpty(chapter.getPreCid())) {
				// The previous chapter opens at its start here, unlike a backward page turn, which
				// opens its last page.
				openChapter(this, chapter.getPreCid(), 0);
			}
			break;
		case R.id.reader_option_next_chapter:
			dismissMainMenu(true);
			if (chapter != null && !TextUtils.isEmpty(chapter.getNextCid())) {
				openChapter(this, chapter.getNextCid(), 0);
			} else {
				showToast(R.string.text_end);
			}
			break;
		case R.id.reader_option_convert:
			toggleConvertMode();
			break;
		case R.id.menubar_more_btn:
			openComment(false);
			break;
		case R.id.chapter_text_btn:
			openComment(true);
			break;
		case R.id.reader_volume_stop_speech:
			stopSpeech();
			break;
		case R.id.reader_exit_add_shelf:
			addToShelf();
			break;
		case R.id.reader_exit_quit:
			exitPopup.dismiss();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.ycbs_read_option_bright_seek:
		case R.id.ycbs_read_option_bright_seek_miui:
			// Brightness is stored and applied on every change, including the setProgress calls
			// made when the popup opens.
			PrefUtils.putInt(this, "read_bright", progress);
			applyBrightness(progress);
			break;
		case R.id.volume_media_seekbar:
		case R.id.volume_seekbar:
			// Only user moves change the volume, since showVolumePopup sets progress from the
			// stream.
			if (fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
			break;
		case R.id.read_auto_read_seek_bar:
			if (fromUser) {
				PrefUtils.putInt(this, "reader_auto_read_speed", progress);
				pageView.setSpeed(progress);
				setAutoReadSpeed(progress);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("ReaderActivity", "onActivityResult(): " + requestCode + " " + resultCode);
		switch (requestCode) {
		case REQUEST_CHAPTER_LIST:
			// A chapter-list result carries "cid" and "position" extras.
			if (resultCode == RESULT_OK && data != null) {
				openChapter(this, data.getStringExtra("cid"), data.getIntExtra("position", 0));
			}
			break;
		case REQUEST_LOGIN:
		case REQUEST_CHARGE:
			// After login or charge, the pending chapter goes through openChapter at the parked
			// offset, which takes the load path when it is still not stored.
			if (resultCode == RESULT_OK && book.getPendingChapter() != null) {
				openChapter(this, book.getPendingChapter().getChapterId(), book.getBeginPosition());
			}
			break;
		case REQUEST_SETTINGS:
			// The settings screen can change the page effect, rest interval and font, so all three
			// are read again and the chapter is relaid.
			pageAnimation = PrefUtils.getInt(this, "pageEffect", 1);
			pageView.setPageEffect(pageAnimation);
			autoReadMinutes = PrefUtils.getInt(this, "rest_interval", 45);
			selectionView.setFont(getFontPath());
			refreshLayout();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys turn pages only in paged mode, not while speaking, and only with the
			// pref on. Down turns to the next page.
			if (!verticalMode && !speaking && PrefUtils.getBoolean(this, "TurnPageByVolumeKey", false)) {
				turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (optionPopup.isShowing()) {
				dismissMainMenu(true);
			} else {
				showMainMenu();
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back closes things in order: menu, panel, speech, then the add-to-shelf prompt, and
			// only then does the default Back run.
			if (optionPopup.isShowing()) {
				dismissMainMenu(true);
				return true;
			}
			if (isPanelShowing()) {
				hidePanel();
				return true;
			}
			if (speaking) {
				stopSpeech();
				return true;
			}
			if (tempRead && !Bookshelf.getInstance(this).containsBook(book.getBookId())) {
				exitPopup.showAtLocation(verticalMode ? verticalContainer : pageView, Gravity.BOTTOM, 0, 0);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// the volume keys only turn pages, without the system's volume sound
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !verticalMode
				&& !speaking && PrefUtils.getBoolean(this, "TurnPageByVolumeKey", false)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Progress is saved only when a chapter is shown. book is null when onCreate finished
		// early.
		if (book != null && chapter != null) {
			book.updateProgress();
			book.saveBook();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Without a book nothing was set up in onCreate, so all cleanup is skipped.
		if (book != null) {
			// Queued messages and scroll runnables go first, so none run against released views.
			handler.removeCallbacksAndMessages(null);
			scrollHandler.removeCallbacksAndMessages(null);
			pageView.stopAutoRead();
			if (speaking) {
				stopSpeech();
			}
			unregisterReceiver(eventReceiver);
			if (sidePanel != null) {
				EventBus.getDefault().unregister(sidePanel);
			}
			PopupWindow[] popups = { optionPopup, exitPopup, volumePopup, autoReadPopup, brightPopup, themePopup,
					layoutPopup, marginPopup };
			for (PopupWindow popup : popups) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
			// The static renderers are released last, after everything that draws with them has
			// stopped.
			PageFactory.release();
			InternalSelectionView.releaseInstance();
		}
		super.onDestroy();
	}
}
