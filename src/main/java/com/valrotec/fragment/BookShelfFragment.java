/*
 * Runs the bookshelf screen: a RefreshableIReaderClassifyView with a main grid and a folder (sub)
 * grid, both fed by a ShelfAdapter over the Bookshelf singleton's nodes, plus a bottom action bar,
 * an edit mode and a delete menu popup. Taps arrive both as View clicks and as EventBus
 * BookPosition events. Opening a book saves it, queues it in bookList, and then either runs a
 * BookViewAnimator cover animation or starts ReaderActivity directly. Selected books can be synced
 * to the cloud shelf with a signed request, going through login first when no user id is stored.
 * setActivity must run before onCreateView, because createBinding reads bookShelf.
 */
package com.valrotec.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrotec.R;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.activity.YunBookShelfActivity;
import com.valrotec.binding.BookshelfBinding;
import com.valrotec.binding.BottomBarBinding;
import com.valrotec.callback.ActionListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.BookUpdateManager;
import com.valrotec.data.IndexPage;
import com.valrotec.data.book.BookInfo;
import com.valrotec.data.book.CmBook;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.ireader.ReaderItemHolder;
import com.valrotec.ireader.folder.BookPosition;
import com.valrotec.ireader.widget.IReaderMainRecyclerView;
import com.valrotec.ireader.widget.PopupBuilder;
import com.valrotec.ireader.widget.RefreshableIReaderClassifyView;
import com.valrotec.util.DateFormatUtil;
import com.valrotec.util.KeyboardUtil;
import com.valrotec.util.Logger;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.PrefUtils;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.BookViewListener;
import com.valrotec.view.BookView;
import com.valrotec.view.BookViewAnimator;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends BaseFragment implements View.OnClickListener,
    ActionListener, BookViewListener {
    /**
     * One shared instance from getInstance; onCreate also sets setRetainInstance(true).
     */
    private static BookShelfFragment instance;
    ShelfAdapter shelfAdapter;
    /**
     * Static, so it outlives a rebuilt view; onResume checks its opened flag to close the cover
     * after the reader returns.
     */
    public static BookViewAnimator animator;
    public PopupWindow popupWindow;
    PopupWindow tipPopup;
    /**分组列表图书*/
    Bookshelf bookShelf;
    private RecyclerView shelfRecycler;
    /** PopupWindow 菜单 */
    private PopupWindow menuPopup;
    private CmBook currentBook;
    /**
     * The title layout's declared height, handed to animator.openBook.
     */
    private int titleBarHeight;
    private RefreshableIReaderClassifyView classifyView;
    private ImageView addButton;
    View popupView;
    BookshelfBinding binding;
    BottomBarBinding bottomBinding;
    /**
     * syncShelf starts a request only while this is null.
     */
    JsonRequestTask loadTask;
    private RecyclerView subRecycler;
    /**
     * Time of the back press that showed the exit toast, for the 3-second double-press exit.
     */
    private long lastBackTime = 0;
    /**登录回调开始*/
    static final int LOGIN_FOR_START_TOP = 111;
    private static final int CLOUD_SHELF_FOR_RESULT = 122;
    /**已打开过的图书*/
    List<CmBook> bookList = new LinkedList<>();
    /**
     * Opens within 1500 ms of the previous one skip the animation.
     */
    public long lastOpenTime = 0;
    String TAG = "BookShelfFragment";
    Handler handler = new BookShelfHandler(this);
    /**
     * Which grid the last opened book came from; onResume acts on it and then resets it.
     */
    CurrentOpenBookType openType = CurrentOpenBookType.OPEN_BOOK_TYPE_NONE;
    private boolean firstOpen = true;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Preference key: while it reads false, every onResume starts the guide.
     */
    String instructionKey = "bookshelf_instruction_key";
    private BookView bookView;

    public static BookShelfFragment getInstance() {
        if (null == instance) {
            instance = new BookShelfFragment();
        }
        return instance;
    }

    /**
     * Builds parameters for a bottom-aligned, full-width sub-panel tied to the host window through
     * its token; onDestroyView removes the bottom bar from this windowManager.
     */
    private void initWindowManager() {
        setHasOptionsMenu(true);
        setRetainInstance(true);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //新建WindowManager.LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        layoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
        layoutParams.gravity = Gravity.BOTTOM; // 底部对齐
        // 设置flag
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        bookShelf = Bookshelf.getInstance(activity);
    }

    /**
     * Does nothing if setActivity was never called. If the shelf is not loaded yet, message 1 is
     * posted again in 300 ms; once it is loaded, BookUpdateManager reports to the adapter.
     */
    final void refreshShelf() {
        if (null != bookShelf) {
            shelfAdapter.notifyMainChanged();
            if (!bookShelf.isLoaded()) {
                handler.sendEmptyMessageDelayed(1, 300);
            } else {
                if (0 == bookShelf.getBookCount()) {
                    Logger.debug("BookShelfFragment", activity.getString(R.string.no_book_in_bookshelf));
                }
                BookUpdateManager updateManager = BookUpdateManager.getInstance();
                updateManager.setUpdateListener(shelfAdapter);
            }
        }
    }

    private void initClassifyView() {
        //初始化书架列表
        handler.sendEmptyMessageDelayed(1, 100);
        classifyView = (RefreshableIReaderClassifyView) rootView.findViewById(R.id.classifyView);
        classifyView.setRefreshListener(this, 2);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.shelf_title_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // This is the declared value, so a MATCH_PARENT or WRAP_CONTENT height would come through
        // as a negative constant.
        titleBarHeight = params.height;
        addButton = (ImageView) rootView.findViewById(R.id.add_to_cloud);
        addButton.setOnClickListener(this);
    }

    /**syncShelf 同步书架图书到云书架*/
    private void syncShelf(String bookIds) {
        // One request at a time: while loadTask is set, further syncs are dropped. With no user
        // id, login starts with LOGIN_FOR_START_TOP, and a successful login reruns onBatchAction.
        if (null == loadTask) {
            String userId = getUserId();
            if (TextUtils.isEmpty(userId)) {
                startLoginForResult(LOGIN_FOR_START_TOP);
            } else {
                // Argument order follows the format string: token, book ids, user id. The whole
                // url is encoded after formatting.
                String url = String.format(ApiUrls.ADD_TO_BOOKCASE_URL, getUserToken(), bookIds, userId);
                url = ParamEncoder.signUrl(url);
                loadTask = new JsonRequestTask(this);
                loadTask.execute(new String[]{url});
            }
        }
    }

    private void onCloudShelfClick() {
        // With no user id, login starts with CLOUD_SHELF_FOR_RESULT so this method runs again on
        // success; after that the cloud shelf opens only when the network is up.
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            startLoginForResult(CLOUD_SHELF_FOR_RESULT);
        } else if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.startActivity(new Intent(activity, YunBookShelfActivity.class));
        } else {
            showToastRes(R.string.toast_network_error);
        }
    }

    private void onBatchAction() {
        // Joins the ids of the selected books with commas. For example, selecting books 12 and 40
        // gives "12,40": the comma is added only once bookIds is non-empty.
        String bookIds = "";
        int count = 0;
        for (int i = 0; i < bookShelf.getBookCount(); i++) {
            CmBook book = bookShelf.getBookAt(i);
            if (book.isSelected()) {
                if (bookIds.trim().length() > 0) {
                    bookIds += ",";
                }
                bookIds += book.getBookId();
                count++;
            }
        }
        // With nothing selected, a toast is shown and no request is made.
        if (count == 0) {
            showToast(activity.getString(R.string.no_book_selected));
        } else {
            syncShelf(bookIds);
        }
    }

    @Override
    public void onAction() {
        hideSearchIfShowing();
        new BookCacheThread(this).start();
        saveBookList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowManager();
    }

    /**
     * Registers for EventBus when the view is first built; the instance is retained, so a rebuilt
     * view finds it registered. The base class unregisters in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createBinding(inflater, container);
        initClassifyView();
        bindClickListeners();
        // The check stops a second registration when the view of the retained instance is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private View createBinding(LayoutInflater inflater, ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.bookshelf, container, false);
        //底部容器
        bottomBinding = DataBindingUtil.inflate(inflater, R.layout.bottom_bar, null, false);
        //书架列表
        shelfRecycler = binding.classifyView.getShelfRecycler();
        //抽屉列表
        subRecycler = binding.classifyView.getSubRecycler();
        //初始化书架适配器
        initShelfAdapter();
        // Throws if setActivity has not set bookShelf.
        shelfAdapter.setData(bookShelf.getNodes());
        final float density = getResources().getDisplayMetrics().density;
        // Posted to the root's queue, so it runs after this inflation returns.
        binding.getRoot().post(new ShelfViewAdder(this, density));
        //书架拖拽监听
        binding.classifyView.setDragCallback(new ShelfDragCallback(this));
        return binding.getRoot();
    }

    /**initShelfAdapter 初始化书架适配器*/
    private void initShelfAdapter() {
        shelfAdapter = new ShelfAdapter(getContext());
        ShelfStateListener stateListener = new ShelfStateListener(this);
        shelfAdapter.setStateListener(stateListener);
        binding.classifyView.setAdapter(shelfAdapter);
        bindBottomClicks();
    }

    /**底部栏点击监听*/
    private void bindBottomClicks() {
        bottomBinding.tabShelfContainer.setOnClickListener(this);
        bottomBinding.tabFindContainer.setOnClickListener(this);
        bottomBinding.tabHomeContainer.setOnClickListener(this);
        bottomBinding.tabMineContainer.setOnClickListener(this);
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.title_bar_left).setOnClickListener(this);
        rootView.findViewById(R.id.shelf_title_search).setOnClickListener(this);
    }

    final void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**hideSearchBar 隐藏底部栏*/
    final void hideSearchBar() {
        // Slides the bar down by its own height; a 120 px bar ends at translationY 120, below the
        // bottom edge. HideAnimatorListener receives the animation events.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBinding.getRoot(), "translationY",
            bottomBinding.getRoot().getHeight());
        animator.setDuration(250).addListener(new HideAnimatorListener(this));
        animator.start();
    }

    /**showSearchBar 显示底部栏*/
    final void showSearchBar() {
        // The badge frame is made visible before the bar slides back to 0.
        bottomBinding.badgeFrame.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(bottomBinding.getRoot(), "translationY", 0).setDuration(250).start();
    }

    final int getShelfCount() {
        return shelfAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shelf_menu_cancel:
                // menuPopup exists here, because these two buttons are only in the view showMenu
                // inflates for it.
                menuPopup.dismiss();
                break;
            case R.id.shelf_menu_delete_book:
                removeSelectedBooks();
                break;
            case R.id.tab_find_container:
            case R.id.search_bar_info:
                // Bottom find tab and info button open the details page of the selected book; if
                // getSelectedBook returns null, nothing happens and the grid stays open.
                if (shelfAdapter.getSelectedCount() == 0) {
                    showToastRes(R.string.no_book_selected);
                } else {
                    CmBook book = shelfAdapter.getSelectedBook();
                    if (null != book) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url", String.format(ApiUrls.BOOK_DETAIL_URL, book.resolveBookId()));
                        startActivity(intent);
                        binding.classifyView.collapse();
                    }
                }
                break;
            case R.id.tab_home_container:
            case R.id.search_bar_batch:
                // Bottom home tab and batch button sync the selected books to the cloud shelf,
                // then collapse the folder.
                if (shelfAdapter.getSelectedCount() == 0) {
                    showToastRes(R.string.no_book_selected);
                } else {
                    onBatchAction();
                    binding.classifyView.collapse();
                }
                break;
            case R.id.title_bar_left:
                // The side menu toggles only outside edit mode.
                if (!ShelfAdapter.isEditMode() && listener != null) {
                    listener.toggleMenu();
                }
                break;
            case R.id.shelf_title_search: {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", ApiUrls.SEARCH_PAGE_URL);
                activity.startActivity(intent);
                break;
            }
            case R.id.add_to_cloud:
                // Unlike cloud_shelf_btn, this path does no login check.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    activity.startActivity(new Intent(activity, YunBookShelfActivity.class));
                } else {
                    ToastUtil.show(getActivity(), R.string.toast_network_error);
                }
                break;
            case R.id.tab_shelf_container:
                hideSearchIfShowing();
                break;
            case R.id.tab_mine_container:
            case R.id.search_bar_delete:
                // Bottom mine tab and delete button open the delete menu when something is
                // selected.
                if (shelfAdapter.getSelectedCount() == 0) {
                    showToastRes(R.string.no_book_selected);
                } else {
                    showMenu();
                }
                break;
            case R.id.add_book_btn:
                onAddBook();
                break;
            case R.id.cloud_shelf_btn:
                onCloudShelfClick();
                break;
            default:
                break;
        }
    }

    /**scrollMainToTop 刷新主适配器并滚动到顶部*/
    public void scrollMainToTop() {
        if (null != shelfAdapter) {
            shelfAdapter.notifyMainChanged();
            // Scrolls only when the main grid has items.
            if (shelfAdapter.getMainAdapter().getItemCount() > 0) {
                shelfRecycler.scrollToPosition(0);
            }
        }
    }

    public void scrollSubToTop() {
        if (null != shelfAdapter) {
            shelfAdapter.notifySubChanged();
            if (shelfAdapter.getSubAdapter().getItemCount() > 0) {
                subRecycler.scrollToPosition(0);
            }
        }
    }

    /**hideSearchIfShowing 处于编辑模式时退出编辑模式*/
    public boolean hideSearchIfShowing() {
        // Returns true when it left edit mode, which lets the back key and the shelf tab use it as
        // the first step.
        if (ShelfAdapter.isEditMode()) {
            shelfAdapter.setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        popupWindow = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed here as well; the base onDestroy then finds it null and skips
        // it. removeViewImmediate throws if the bottom bar was never added to windowManager.
        dismissDialog(loadingDialog);
        loadingDialog = null;
        windowManager.removeViewImmediate(bottomBinding.getRoot());
        super.onDestroyView();
    }

    /**
     * The index of book (queued by openBook) has reloaded. Title and cover are copied only when an
     * index page exists.
     */
    void onDownload(CmBook book, Boolean result) {
        // result is unboxed, so a null Boolean throws.
        if (result) {
            IndexPage indexPage = book.getIndexPage();
            if (indexPage != null) {
                // The index is written to file before its title and cover are copied to the book.
                indexPage.writeToFile(true, true);
                book.setTitle(indexPage.getBookTitle());
                book.setCover(indexPage.getCover());
            }
        }
    }

    public void openBook(BookInfo book, int position, int index) {
        if (null == book) {
            showToastRes(R.string.error);
            return;
        }
        // Opening needs mounted external storage; otherwise a warning toast is shown.
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (hasSDCard) {
            currentBook = (CmBook) book;
            // The page count is reset and saved before the book joins bookList.
            currentBook.setPageCount(0);
            currentBook.saveBook();
            bookList.add(currentBook);
            // The open animation runs only when firstOpen is set and the book is on the main list
            // (index -1) and laid out. Books inside a group collapse the drawer and open the reader
            // directly.
            ReaderItemHolder holder = index == -1 ? (ReaderItemHolder) shelfRecycler.findViewHolderForAdapterPosition(position) : null;
            if (firstOpen && holder != null) {
                bookView = holder.getBinding().bookView;
                if (bookView != null) {
                    long nowTime = System.currentTimeMillis();
                    // For example, an open at 1000 ms and a tap at 2200 ms are 1200 ms apart, so
                    // the animation is skipped. lastOpenTime moves to 2200 either way, so steady
                    // fast tapping keeps being blocked.
                    if (nowTime - lastOpenTime <= 1500) {
                        Logger.info(TAG, "请勿频繁点击");
                    } else {
                        // The animation style comes from the key_bookview preference, 0 by
                        // default.
                        animator = new BookViewAnimator(getActivity(), shelfRecycler, bookView,
                            PrefUtils.getInt(getActivity(), getString(R.string.key_bookview), 0));
                        animator.openBook(this, titleBarHeight);
                    }
                    lastOpenTime = System.currentTimeMillis();
                }
            } else {
                binding.classifyView.collapse();
                Intent intent = new Intent(activity, ReaderActivity.class);
                startActivity(intent);
            }
        } else {
            showToastRes(R.string.no_external_storage_warning);
        }
    }

    @Override
    public void onOpenAnimationEnd() {
        // Message 4 goes to BookShelfHandler once the cover has opened.
        handler.sendEmptyMessage(4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(String key) {
        switch (key) {
            case "onSoftInputOpen":
                if (ShelfAdapter.isEditMode()) {
                    hideSearchBar();
                }
                break;
            case "onSoftInputClose":
                // The bar slides back only in edit mode, but the rename below runs on every
                // keyboard close.
                if (ShelfAdapter.isEditMode()) {
                    showSearchBar();
                }
                String newTitle = ShelfAdapter.editText.getText().toString();//新标题
                // Both tags must be set as Integers on the edit field, or the cast or unboxing
                // throws.
                int index = (Integer) ShelfAdapter.editText.getTag(R.id.edit_view_index);
                int type = (Integer) ShelfAdapter.editText.getTag(R.id.edit_view_type);
                // Renames only when the new title is non-empty and differs: the visible title, the
                // group item's title and the stored group are all updated.
                if (!ShelfAdapter.titleText.getText().toString().equals(newTitle) && !TextUtils.isEmpty(newTitle)) {
                    ShelfAdapter.titleText.setText(newTitle);
                    shelfAdapter.getItemAt(index).getBinding().groupTitle.setText(newTitle);
                    bookShelf.updateGroup(index, newTitle, type);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCloseAnimationStart() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(BookPosition position) {
        // A position equal to the item count is the trailing add slot, which shows the book city.
        if (position.getPosition() == shelfAdapter.getItems().size()) {
            onAddBook();
        } else {
            openType = position.getGroupIndex() == -1 ? CurrentOpenBookType.OPEN_BOOK_TYPE_MAIN :
                CurrentOpenBookType.OPEN_BOOK_TYPE_SUB;
            bookShelf.setPosition(position.getPosition(), position.getGroupIndex());
            BookInfo book = bookShelf.getCurrentNode();
            // The book opens only when its page limit is 0; otherwise the tap only moves the shelf
            // position.
            if (((CmBook) book).getPageLimit() == 0) {
                openBook(book, position.getPosition(), position.getGroupIndex());
            }
        }
    }

    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // Always returns true, so the back key is consumed. In edit mode the first press only
        // leaves it. Otherwise a press more than 3 s after the last toast shows the toast again,
        // and a second press within 3 s hides the keyboard, finishes the activity and ends the
        // process.
        if (keyCode == KeyEvent.KEYCODE_BACK && !hideSearchIfShowing()) {
            if ((System.currentTimeMillis() - lastBackTime) > 3000) {
                showToast("再按一次退出应用");
                lastBackTime = System.currentTimeMillis();
            } else {
                KeyboardUtil.getInstance().hide();
                activity.finish();
                System.exit(0);
            }
        }
        return true;
    }

    public void onAddBook() {
        if (null != listener) {
            listener.showBookCity();
        }
    }

    public void showMenu() {
        // Built once and reused on later calls.
        if (null == menuPopup) {
            View rootView = View.inflate(activity, R.layout.shelf_menu, null);
            rootView.findViewById(R.id.shelf_menu_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.shelf_menu_delete_book).setOnClickListener(this);
            menuPopup = new PopupBuilder(activity, rootView).setPopupWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setPopupHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setDismissViewId(R.id.menu_view)
                .setIgnoredViewId(R.id.blank_view)
                .setPopupFocusable(true)
                .setFocusableInTouchMode(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.pop_fade_anim)
                .getPopupWindow();
        }
        // Shown over the activity's content view, filling it from the bottom.
        menuPopup.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.FILL, 0, 0);
    }

    public void removeSelectedBooks() {
        // LoadCountTask runs with a single null parameter.
        new LoadCountTask(this).execute(new Object[]{null});
    }

    private void startGuide() {
        new PopupInitThread(this).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult is reached only on RESULT_OK.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                /**书架上的图书同步到云书架*/
                case LOGIN_FOR_START_TOP:
                    onBatchAction();
                    break;
                case CLOUD_SHELF_FOR_RESULT:
                    onCloudShelfClick();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void saveBookList() {
        // Nothing to save when no book has been opened.
        if (bookList == null || bookList.size() == 0) {
            return;
        }
        new BookSyncThread(this).start();
    }

    @Override
    public void onPause() {
        // Saves the opened books and the shelf each time the fragment pauses.
        saveBookList();
        bookShelf.save(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Back from the reader the opened cover still covers the shelf: close it.
        if (animator != null && animator.getOpenedFlag().get()) {
            animator.closeBook();
        }
        if (null != listener) {
            listener.onStateChanged(true);
        }
        // The guide starts on every resume until the instruction key is set to true.
        if (!PrefUtils.getBoolean(getActivity(), instructionKey, false)) {
            startGuide();
        }
        // An open folder is refreshed 300 ms after resume.
        if (binding.classifyView.isExpanded()) {
            new Handler().postDelayed(new ShelfRefreshRunnable(this), 300);
        }
        // && binds tighter than ||, so any one of three cases scrolls the main grid: a book opened
        // from main, a book opened from a folder, or the stored needNotifyMainAdapter flag. The
        // flag is cleared afterwards.
        if (shelfRecycler != null && openType == CurrentOpenBookType.OPEN_BOOK_TYPE_MAIN ||
            subRecycler != null && openType == CurrentOpenBookType.OPEN_BOOK_TYPE_SUB ||
            PrefUtils.getBoolean(activity, "needNotifyMainAdapter", false)) {
            scrollMainToTop();
            PrefUtils.putBoolean(activity, "needNotifyMainAdapter", false);
        }
        if (subRecycler != null && openType == CurrentOpenBookType.OPEN_BOOK_TYPE_SUB) {
            // A book opened from a folder also resets and scrolls the folder grid.
            shelfAdapter.getSubAdapter().setScrollPosition(0);
            scrollSubToTop();
        }
        // Reset so that a later resume without an open does not scroll again.
        openType = CurrentOpenBookType.OPEN_BOOK_TYPE_NONE;
        super.onResume();
    }

    /** Whether the folder dialog is open. */
    public boolean isPanelOpen() {
        return binding.classifyView.isExpanded();
    }

    public void closePanel() {
        binding.classifyView.collapse();
    }

    /**
     * Rebinds the shelf grid (main) and the folder grid (sub), each scrolled to the top.
     */
    public void refresh(boolean main, boolean sub) {
        if (main) {
            scrollMainToTop();
        }
        if (sub) {
            scrollSubToTop();
        }
    }

    public void onSyncTime() {
        // Stores the refresh time as text, with two spaces between date and time, then ends the
        // refresh animation, sets the static drawTiles flag and posts message 2.
        String time = DateFormatUtil.formatDate("yyyy/MM/dd  HH:mm", new Date());
        PrefUtils.putString(activity, "lastUpdateTime", time);
        classifyView.finishRefreshing();
        IReaderMainRecyclerView.drawTiles = true;
        handler.sendEmptyMessage(2);
    }

}
