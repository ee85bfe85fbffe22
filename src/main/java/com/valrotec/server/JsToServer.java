/*
 * A JavaScript bridge for a web page shown in a WebView. Page scripts call its JavascriptInterface
 * methods to open the reader, book details, login or charge screens, start a payment, share, and
 * check or add shelf books. For the province and date pickers, the chosen value is sent back by
 * loading a javascript: URL into the WebView. A loading dialog is created, shown and hidden
 * through handler messages 1003, 1001 and 1002. State is shared between calls: JumpToRead stores
 * cmBook and cid for startRead and onDownload, openCalendar sets isShowDay before onDateSet reads
 * it, and the popup methods set popupWindow for the click and key handlers.
 */
package com.valrotec.server;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.R;
import com.valrotec.activity.ChargeActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.charge.ChargeEngine;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.IndexPage;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.model.ValueHolder;
import com.valrotec.util.ChannelUtil;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.ImageUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.ShareHelper;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.LoadingDialog;
import com.valrotec.view.NoStopDatePickerDialog;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also acts as the listener for its own popups, date dialog and JumpToRead's index download, so
 * one instance carries the state for all of them.
 */
public class JsToServer implements DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, OnDownloadListener {
    private static final String TAG = "JsToServer";
    /**
     * What codes 0, 1, 2 and 4 do is set by the switch in handler below, and 1001 to 1003 drive
     * the loading dialog.
     */
    private static final int LOAD_BOOKINFO_FAILED = 0;
    private static final int ADD_TO_SHELF_SUCCESS = 1;
    private static final int NET_WORRK_NOT_AVALIABLE = 2;
    private static final int ALREADY_EXIT_BOOK = 4;

    private WebView webView;
    Activity activity;
    private CmBook cmBook;
    private boolean isShowDay;
    private NoStopDatePickerDialog myDatePickerDialog;
    private PopupWindow popupWindow;
    CmBook addShelfBook;
    LoadingDialog progressDialog;
    private String cid;
    Bookshelf bookShelf;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so every
     * toast and dialog change here runs on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_BOOKINFO_FAILED:
                    ToastUtil.show(activity, R.string.load_bookinfo_failed);
                    break;
                case ADD_TO_SHELF_SUCCESS:
                    ToastUtil.show(activity, "添加成功");
                    break;
                case NET_WORRK_NOT_AVALIABLE:
                    ToastUtil.show(activity, R.string.net_worrk_not_avaliable);
                    break;
                case ALREADY_EXIT_BOOK:
                    ToastUtil.show(activity, "本书已经在书架上了");
                    break;
                // Code 1001 shows the loading dialog, 1002 hides it and 1003 creates it.
                case 1001:
                    showDialog();
                    break;
                case 1002:
                    hideDialog();
                    break;
                case 1003:
                    initProgressDialog();
                    break;
            }
        }
    };

    public JsToServer(Activity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;

        // Creating the dialog is queued rather than done inline, so progressDialog stays null
        // until the message runs; showDialog and hideDialog check for null for this reason.
        handler.sendEmptyMessage(1003);
    }

    /**
     * 隐藏网络dialog
     */
    final void hideDialog() {
        // Posted to the UI thread because download callbacks can call this off the main thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }


    /**
     * 初始化网络连接dialog
     */
    final void initProgressDialog() {
        progressDialog = LoadingDialog.create(activity);
        progressDialog.setCancelable(false);// 按返回不会退出
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is non-cancelable, but back still dismisses it here by hand.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                // Returning false leaves the key event unconsumed for the dialog's normal
                // handling.
                return false;
            }
        });
    }

    /**
     * 显示网络dialog
     */
    final void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 跳转到阅读页
     */
    private void startRead() {
        // optString gives an empty cid when the page sent none, so reading starts at the index
        // page's first chapter.
        if (TextUtils.isEmpty(cid)) {
            IndexPage indexPage = cmBook.getIndexPage();
            cmBook.setChapterCid(indexPage.getFirstChapterId());
            cmBook.restoreChapter(indexPage.getFirstChapterId());
        } else {
            cmBook.setChapterCid(cid);
            cmBook.restoreChapter(cid);
        }

        Intent intent = new Intent(activity, ReaderActivity.class);
        // The book is selected on the shelf before its download is prepared and the reader is
        // started.
        bookShelf.selectBook(cmBook);

        cmBook.prepareDownload();
        // A book not on the shelf is kept only as the last-read book with status 0, and the reader
        // is told with the temp_read_book extra.
        if (!bookShelf.containsBook(cmBook.resolveBookId())) {
            bookShelf.setLastRead(cmBook);
            cmBook.setStatus(0);
            intent.putExtra("temp_read_book", true);
        }
        activity.startActivity(intent);
    }

    /**
     * 跳转到阅读页
     */
    @JavascriptInterface
    public void JumpToRead(String params) {
        Logger.debug(TAG, params);
        try {
            JSONObject obj = new JSONObject(params);
            String bid = obj.optString("bid");
            // Stored in a field because startRead may run later from onDownload, after the index
            // page loads.
            cid = obj.optString("cid");
            // Defaults to false, so a shelf book resumes at its saved chapter unless the page asks
            // for the given cid.
            boolean useCid = obj.optBoolean("useCid", false);

            Logger.debug(TAG, "cid is : " + cid);
            if (TextUtils.isEmpty(bid)) {
                Logger.debug(TAG, "传递过来的bid参数为空");
                ToastUtil.show(activity, "获取书本信息失败");
            } else {
                bookShelf = Bookshelf.getInstance(activity);
                cmBook = new CmBook();
                // A shelf book is reused; a missing index id or current chapter means its data is
                // incomplete and must be loaded again.
                if (bookShelf.containsBook(bid)) {
                    cmBook = (CmBook) bookShelf.getNodeById(bid);
                    if (!useCid) cid = cmBook.getChapterCid();
                    if (TextUtils.isEmpty(cmBook.getIndexBookId()) || cmBook.getCurrentChapter() == null) {
                        // Shows the loading dialog, which onDownload hides when that callback
                        // runs.
                        handler.sendEmptyMessage(1001);
                        // The shelf copy is replaced by a new CmBook built with this listener and
                        // the encoded bid.
                        cmBook = new CmBook(this, ParamEncoder.encodeBookId(bid));
                        cmBook.setBookId(bid);
                    } else {
                        startRead();
                    }
                } else {
                    // A book not on the shelf gets its index page loaded with this object as
                    // listener, so onDownload decides whether to read.
                    handler.sendEmptyMessage(1001);
                    cmBook.setBookId(bid);
                    cmBook.loadIndexPage(this, ParamEncoder.encodeBookId(bid));
                }
            }
        } catch (Exception e) {
            // Bad JSON or any other failure is only printed, and the page gets no reply.
            e.printStackTrace();
        }
    }

    public void showSource(String s) {
    }

    @JavascriptInterface
    public void jumpBookInfo(String params) {
        Logger.debug(TAG, "jumpBookInfo bid: " + params);
        if (TextUtils.isEmpty(params)) {
            ToastUtil.show(activity, "bid信息为空");
        } else {
            try {
                JSONObject obj = new JSONObject(params);
                Intent intent = new Intent(activity, WebActivity.class);
                // getString throws when bid is missing, which sends control to the catch and opens
                // nothing.
                String bookId = obj.getString("bid");
                // The bid is put into the detail URL template through String.format.
                String url = String.format(ApiUrls.BOOK_DETAIL_URL, bookId);
                intent.putExtra("url", url);
                activity.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开登录页面
     */
    @JavascriptInterface
    public void startLogin() {
        Logger.debug(TAG, "startLogin");
        if (activity != null) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            // Request code 113 lets the activity's onActivityResult tell the login result apart.
            activity.startActivityForResult(loginIntent, 113);
        } else {
            Logger.debug(TAG, "startLogin 当前的上下文为空");
            ToastUtil.show(activity, "系统错误");
        }
    }


    /**
     * 打开充值页面
     */
    @JavascriptInterface
    public void startCharge() {
        Logger.debug(TAG, "startCharge");
        if (activity != null) {
            Intent chargeIntent = new Intent(activity, ChargeActivity.class);
            // The charge page URL is passed as the chargeUrl extra, and request code 114 marks its
            // result.
            chargeIntent.putExtra("chargeUrl", ApiUrls.RECHARGE_PAGE_URL);
            activity.startActivityForResult(chargeIntent, 114);
        } else {
            Logger.debug(TAG, "startCharge当前的上下文为空");
            ToastUtil.show(activity, "系统错误");
        }
    }

    @JavascriptInterface
    public String getClientVersion() {
        String versionName = DeviceUtil.getVersionName(activity);
        Logger.debug(TAG, "versionName is : " + versionName);
        return versionName;
    }

    @JavascriptInterface
    public String getClientVersionCode() {
        // The version code is turned into a String before it is returned to the page.
        return String.valueOf(DeviceUtil.getVersionCode(activity));
    }

    @JavascriptInterface
    public String getPhoneModel() {
        return DeviceUtil.getModel();
    }

    @JavascriptInterface
    public String getManufacture() {
        return DeviceUtil.getManufacturer();
    }

    @JavascriptInterface
    public void closePage() {
        Logger.debug(TAG, "closePage");
        // Posts the plain string "shelf" on the default EventBus, so String subscribers can react.
        EventBus.getDefault().post("shelf");
    }

    @JavascriptInterface
    public String getChannelName() {
        return ChannelUtil.getInstance(activity).getChannelName();
    }

    @JavascriptInterface
    public void afterRouteChange(String params) {
        Logger.debug(TAG, "afterRouteChange" + params);
        try {
            JSONObject obj = new JSONObject(params);
            String title = obj.optString("title");
            // A missing title gives an empty string, which is still posted inside a ValueHolder.
            EventBus.getDefault().post(new ValueHolder(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void notifyAppPageChange(String params) {
        Logger.debug(TAG, "notifyAppPageChange: " + params);
        try {
            JSONObject obj = new JSONObject(params);
            String url = obj.optString("url");
            String title = obj.optString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void charge(final String params) {
        // Bridge calls arrive on the JavaBridge thread; views and handlers need the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                startPay(params);
            }
        });
    }

    /**
     * Runs on the UI thread by way of charge. Empty params start no payment.
     */
    final void startPay(String params) {
        Logger.debug(TAG, "orderString: " + params);
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject obj = new JSONObject(params);
                ChargeEngine chargeEngine = ChargeEngine.getInstance(activity);
                // plat and orderString are both required; a missing key throws and the catch below
                // stops the payment.
                int plat = obj.getInt("plat");
                String orderString = obj.getString("orderString");
                // The numeric plat is passed to pay as a string.
                chargeEngine.pay(String.valueOf(plat), orderString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareBook(String title, String desc, String logo, String link) {
        try {
            // Any share failure is logged and not passed back to the page.
            ShareHelper.getInstance(activity).share(title, desc, logo, link);
        } catch (Exception e) {
            Logger.debug(TAG, "Exception in [shareBook]: e = " + e);
        }
    }

    /**
     * 显示省份的选择控件
     */
    @JavascriptInterface
    public void showProvinceSlectWindow() {
        // Bridge calls arrive on the JavaBridge thread; views and handlers need the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openProvinceWindow();
            }
        });
    }

    /**
     * Builds a full-screen province list whose row taps go to onItemClick and whose cancel icon
     * goes to onClick.
     */
    final void openProvinceWindow() {
        View view = View.inflate(activity, R.layout.province_item_layout, null);
        view.findViewById(R.id.iv_cancle).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        // The focusable PopupWindow replaces any earlier popupWindow value, which the shared
        // handlers then dismiss.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        String[] provinces = activity.getResources().getStringArray(R.array.provinces);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.item, R.id.tv, provinces);
        listView.setAdapter(arrayAdapter);
        popupWindow.setOutsideTouchable(true);
        // The root view must be focusable in touch mode to receive key events, so onKey can close
        // the popup on back.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.FILL, 0, 0);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ArrayAdapter gives each row an id equal to its position, so id indexes the same array;
        // tapping the third row gives id 2 and provinces[2].
        String[] provinces = activity.getResources().getStringArray(R.array.provinces);
        if (provinces != null && webView != null) {
            Logger.debug(TAG, "setProvinceResult ：" + provinces[(int) id]);
            // The province name is placed inside a single-quoted JavaScript string and passed to
            // the page's setProvinceResult.
            webView.loadUrl("javascript:setProvinceResult('" + provinces[(int) id] + "')");
        }

        // The popup closes even when no result could be sent.
        popupWindow.dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Shared by both popups; back is consumed with true only while a popup is showing, and
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 判断当前书是否添加到书架上
     */
    @JavascriptInterface
    public String checkShelfBook(String params) {
        Logger.debug(TAG, "checkShelfBook info:" + params);
        boolean haveAdd = false;
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject obj = new JSONObject(params);
                bookShelf = Bookshelf.getInstance(activity);
                haveAdd = bookShelf.containsBook(obj.getString("bid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "{\"result\":" + (haveAdd ? 1 : 0) + "}";
        Logger.debug(TAG, result);

        return result;
    }

    /**
     * 加入到书架
     */
    @JavascriptInterface
    public void addToBookShelf(String params) {
        Logger.debug(TAG, "addToBookShelf bid: " + params);
        if (TextUtils.isEmpty(params)) {
            ToastUtil.show(activity, "bid信息为空");
        } else {
            try {
                JSONObject obj = new JSONObject(params);
                // params is reused to hold the bid. If the text is not a JSON object, the
                // exception leaves it unchanged, so a raw value such as 12345 is taken as the bid.
                params = obj.optString("bid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing activity or an empty bid leaves the method without doing anything more.
        if (activity != null && !TextUtils.isEmpty(params)) {
            bookShelf = Bookshelf.getInstance(activity);
            if (bookShelf.containsBook(params)) {
                handler.sendEmptyMessage(ALREADY_EXIT_BOOK);
            } else if (NetworkUtils.isNetworkAvailable(activity)) {
                // Held in a field so the nested download callbacks can reach the book being added.
                addShelfBook = new CmBook();
                addShelfBook.setBookId(params);
                handler.sendEmptyMessage(1001);
                addShelfBook.loadIndexPage(new OnDownloadListener() {

                    @Override
                    public void onDownload(Boolean finish) {
                        // The page limit is set to 1 before the current chapter loads, then to 0
                        // after a success or 4 after a failure.
                        addShelfBook.setPageLimit(1);
                        if (finish) {
                            // The index page loaded, so the current chapter is fetched next and
                            // the book is stored in its callback.
                            addShelfBook.loadCurrentChapter(new OnDownloadListener() {
                                public void onDownload(Boolean finish) {
                                    // These steps run whatever finish the chapter callback
                                    // reports: the dialog is hidden, the book is put first on the
                                    // shelf and the shelf is saved.
                                    handler.sendEmptyMessage(1002);
                                    bookShelf.prependBook(addShelfBook);
                                    bookShelf.save(false);
                                    addShelfBook.setPageLimit(0);
                                    handler.sendEmptyMessage(ADD_TO_SHELF_SUCCESS);
                                    // The success toast is queued before the chapter load and the
                                    // index-page write that follow.
                                    addShelfBook.loadCurrentChapterNow();
                                    IndexPage indexPage = addShelfBook.getIndexPage();
                                    indexPage.writeToFile(true, false);
                                }
                            });
                        } else {
                            // The index load failed, so the dialog is hidden, the failure toast is
                            // shown and the shelf is left as it was.
                            handler.sendEmptyMessage(1002);
                            addShelfBook.setPageLimit(4);
                            handler.sendEmptyMessage(LOAD_BOOKINFO_FAILED);
                        }
                    }
                }, ParamEncoder.encodeBookId(params));
            } else {
                handler.sendEmptyMessage(NET_WORRK_NOT_AVALIABLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by both popups; every branch dismisses the current popupWindow.
        switch (v.getId()) {
            case R.id.take_photo:
                popupWindow.dismiss();
                // The camera image goes to cameraTmp.png under SDCARD_ROOT, and request code 10011
                // marks its result.
                String cameraPath = StoragePaths.SDCARD_ROOT + File.separator + "cameraTmp.png";
                ImageUtils.openCamera(activity, 10011, cameraPath);
                break;
            case R.id.open_album:
                popupWindow.dismiss();
                // Request code 10012 tells the album result apart in the activity's
                // onActivityResult.
                ImageUtils.openAlbum(activity, 10012);
                break;
            case R.id.cancle_btn:
            case R.id.iv_cancle:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 显示头像选择的控件
     */
    @JavascriptInterface
    public void showAvatarSlectWindow() {
        // Bridge calls arrive on the JavaBridge thread; views and handlers need the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openAvatarWindow();
            }
        });
    }

    /**
     * Wires the cancel, close, camera and album buttons to onClick, and back to onKey, as for the
     * province popup.
     */
    final void openAvatarWindow() {
        View view = View.inflate(activity, R.layout.portrait_gravida_login_popup, null);
        view.findViewById(R.id.cancle_btn).setOnClickListener(this);
        view.findViewById(R.id.iv_cancle).setOnClickListener(this);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.open_album).setOnClickListener(this);

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    /**
     * 显示时间选择 控件
     *
     * @param isYear 是否包含年月日
     */
    @JavascriptInterface
    public void showCalendar(final boolean isYear) {
        // Bridge calls arrive on the JavaBridge thread; views and handlers need the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openCalendar(isYear);
            }
        });
    }

    final void openCalendar(boolean isYear) {
        Logger.debug(TAG, "showCalendar");
        // Saved so onDateSet knows which result format to send back.
        isShowDay = isYear;
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);//获取年份
        int month = ca.get(Calendar.MONTH);//获取月份
        // With isYear the dialog starts on today's year, month and day; without it, the
        // year-and-month constructor is used.
        if (isYear) {
            int day = ca.get(Calendar.DATE);//获取日
            myDatePickerDialog = new NoStopDatePickerDialog(activity, this, year, month, day);
        } else {
            myDatePickerDialog = new NoStopDatePickerDialog(activity, this, year, month);
        }
        myDatePickerDialog.setTitle("请选择时间");
        myDatePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so monthOfYear 2 means month 3.
        int month = monthOfYear + 1;
        String dateResult = "";
        // Numbers are not zero-padded: year Y, monthOfYear 2 and day 5 give "Y-3-5" with days, or
        // "Y年3月" without them.
        if (isShowDay) {
            dateResult = year + "-" + month + "-" + dayOfMonth;
        } else {
            dateResult = year + "年" + month + "月";
        }
        if (webView != null) {
            Logger.debug(TAG, "setDateResult ：" + dateResult);
            // The date string is passed to the page's setDateResult as a single-quoted JavaScript
            // argument.
            webView.loadUrl("javascript:setDateResult('" + dateResult + "')");
        }
    }

    @Override
    public void onDownload(Boolean finish) {
        handler.sendEmptyMessage(1002);
        if (finish) {
            startRead();
        } else {
            ToastUtil.show(activity, "获取书本信息失败");
        }

    }
}
