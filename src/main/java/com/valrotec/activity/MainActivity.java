/*
 * Hosts four tab fragments (shelf, book city, write, user center) behind a bottom bar, plus a left
 * sliding menu that shows the signed-in user's avatar, balance, level and latest comment reply.
 * Fragments are created lazily in switchTab and reused; the back key, activity results and
 * EventBus events go to the fragment on screen or to those already created. With an access token,
 * getReplyNum sends a signed reply query whose answer reaches onResult, which updates the menu's
 * comment line and then requests the profile with fetchUserInfo. handleUserInfoResponse parses a
 * profile response, fills the menu panel and downloads the avatar into onBitmapReady. onResume
 * repaints the panel from the locally stored user and avatar.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.valrotec.R;
import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.IFragmentCallback;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.data.model.ValueHolder;
import com.valrotec.fragment.BookCityFragment;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.fragment.UserCenterFragment;
import com.valrotec.fragment.WriteFragment;
import com.valrotec.slidingmenu.OnMenuOpenedListener;
import com.valrotec.slidingmenu.OnMenuStateListener;
import com.valrotec.slidingmenu.SlidingMenu;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.PrefUtils;
import com.valrotec.util.ReadSettingsUtils;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.BookView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentsActivity implements View.OnClickListener,
    View.OnTouchListener, AHBottomNavigation.OnTabSelectedListener, BitmapCallback, StringCallback,
    IFragmentCallback, OnMenuStateListener, OnMenuOpenedListener {

  private static final String TAG = "MainActivity";

  /**
   * Items are added in the order shelf, city, write, me, so an item index equals the position
   * switchTab expects.
   */
  AHBottomNavigation bottomNavigation;
  private ArrayList<AHBottomNavigationItem> items = new ArrayList<>();

  /**
   * Set in initResources and read by initBottomNavigation, initSlidingMenu and onTouch, so
   * initResources has to run before them.
   */
  private Resources rs;
  /**
   * Local store for the profile and avatar; handleReplyResponse deletes the user from it when the
   * session has expired.
   */
  private UserDAO userDataStore;

  /**
   * Each fragment field stays null until its tab is first shown, which is why
   * dispatchActivityResult and notifyFragments skip null entries.
   */
  private BookShelfFragment shelfFragment;

  private BookCityFragment bookCityFragment;

  private WriteFragment writeFragment;
  private UserCenterFragment userCenterFragment;

  /**
   * Inflated menu layout; every menu widget is looked up from it, so it must exist before any menu
   * handler runs.
   */
  public View menuView;
  public SlidingMenu slidingMenu;

  private ImageView userCoverView;
  private ImageView vipTipView;

  @Override protected int getContainerId() {
    return R.id.content;
  }

  /**
   * Re-tapping the tab already shown does nothing.
   */
  @Override public boolean onTabSelected(int position, boolean wasSelected) {
    if (!wasSelected) {
      switchTab(position);
    }
    return true;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key counts as handled unless the shelf fragment says otherwise; other keys go to
    // the superclass.
    boolean handled = true;
    Logger.debug(TAG, "onKeyDown");
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Logger.debug(TAG, "onKeyDown KEYCODE_BACK");
      if (this.isMenuShowing()) { // 如果滑动菜单没关闭，则把滑动菜单关闭
        Logger.debug(TAG, "onKeyDown isSlidingMenuShowing");
        closeSlidingMenu();
      } else {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BookShelfFragment) {
          Logger.debug(TAG, "onKeyDown shelfFragment.isVisible()");
          // Only on the shelf tab does the fragment's answer decide whether the system also
          // handles back.
          handled = shelfFragment.onKeyBack(keyCode, event);
        } else {
          // False means the fragment did not handle back; the activity then jumps to the shelf tab
          // instead of passing the key on. An unknown fragment type counts as handled and nothing
          // happens.
          boolean flag;
          if (fragment instanceof BookCityFragment) {
            Logger.debug(TAG, "onKeyDown bookCityFragment.isVisible()");
            flag = bookCityFragment.onKeyBack(keyCode, event);
          } else if (fragment instanceof UserCenterFragment) {
            Logger.debug(TAG, "onKeyDown userCenterFragment.isVisible()");
            flag = userCenterFragment.onKeyDown(keyCode, event);
          } else if (fragment instanceof WriteFragment) {
            Logger.debug(TAG, "onKeyDown writeFragment.isVisible()");
            flag = writeFragment.onKeyDown(keyCode, event);
          } else {
            flag = true;
          }
          Logger.debug(TAG, "onKeyDown flag: " + flag);
          if (!flag) {
            bottomNavigation.setCurrentItem(0);
            switchTab(0);
          }
        }
      }
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_main);
    super.onCreate(savedInstanceState);
    // Resources come first because the navigation and menu setup read rs; EventBus registration
    // precedes the first tab so events can reach the shelf.
    initResources();
    initBottomNavigation();

    EventBus.getDefault().register(this);

    initSlidingMenu();
    // Shows the shelf, matching the item the bar selected during setup.
    switchTab(0);

    // Sends nothing when there is no access token.
    getReplyNum();

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Balances the register call in onCreate.
    EventBus.getDefault().unregister(this);
  }

  @Override public void showBookCity() {
    // The false argument stops the bar from calling onTabSelected, so the next line switches the
    // fragment once.
    bottomNavigation.setCurrentItem(1, false);
    switchTab(1);
  }

  @Override public void toggleMenu() {
    slidingMenu.toggle();
  }

  /**
   * True when the content is in front at its top level (a tab's main page, or the menu has just
   * closed): swipes from the edge may open the menu and the edge mask is shown. False (a sub page,
   * or the menu is open): no swipe starts on the content and the mask is hidden.
   */
  @Override public void onStateChanged(boolean start) {
    if (start) {
      slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
      findViewById(R.id.main_viewmask).setVisibility(View.VISIBLE);
    } else {
      slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
      findViewById(R.id.main_viewmask).setVisibility(View.GONE);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are sorted by request code; result code 10001 reaches the city and
    // user center fragments whatever the request code, and all other results are dropped.
    if (RESULT_OK == resultCode) {
      switch (requestCode) {
        case 11:
          dispatchActivityResult(requestCode, resultCode, data, userCenterFragment,
              bookCityFragment, writeFragment);
          break;
        case 113:
        case 114:
          dispatchActivityResult(requestCode, resultCode, data, userCenterFragment,
              bookCityFragment);
          break;
        case 117:
        case 118:
        case 119:
        case 120:
        case 124:
          dispatchActivityResult(requestCode, resultCode, data, writeFragment);
          break;
        case 111:
        case 122:
          dispatchActivityResult(requestCode, resultCode, data, shelfFragment);
          break;
        // openMyComment starts login with request 123, so a successful login runs it again, now
        // with a token, and opens the comment page.
        case 123:
          openMyComment();
          break;
        case 10011:
        case 10012:
        case 10013:
          dispatchActivityResult(requestCode, resultCode, data, userCenterFragment);
          break;
        default:
          break;
      }
    } else if (resultCode == 10001) {
      dispatchActivityResult(requestCode, resultCode, data, bookCityFragment, userCenterFragment);
    }
  }

  // Forwards the result to each fragment that has already been created
  private void dispatchActivityResult(int requestCode, int resultCode, Intent data,
      Fragment... fragments) {
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment != null) {
          fragment.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  private void openMyComment() {
    // Without a token the login screen opens first with request 123, which onActivityResult maps
    // back here.
    if (TextUtils.isEmpty(getAccessToken())) {
      openLogin(123);
    } else {
      openActivity(MyCommentActivity.class);
    }
  }

  private void openUserCenter() {
    if (TextUtils.isEmpty(getAccessToken())) {
      // Request 11 is forwarded to the user center, city and write fragments on success.
      openLogin(11);
    } else {
      openActivity(UserCenterActivity.class);
    }
  }

  private void getReplyNum() {
    String accessToken = getAccessToken();

    if (!TextUtils.isEmpty(accessToken)) {
      // The stored time is in epoch seconds; notifyFragments(false) later moves it to now, so only
      // newer replies are asked for.
      String preTime = PrefUtils.getString(this, "getMainCommentPreTime", "");
      // first update , get the reply of a day ago
      if (TextUtils.isEmpty(preTime)) {
        // At a now of 1,700,000,000 s the first request time becomes 1,699,913,600.
        preTime = String.valueOf(System.currentTimeMillis() / 1000 - 0x15180);
        PrefUtils.putString(this, "getMainCommentPreTime", preTime);
      }

      // The answer is delivered to onResult, since this activity is the callback.
      HttpUtils.httpRequestAsync(ParamEncoder.signUrl(
          String.format(ApiUrls.MY_FORUM_REPLY_URL, accessToken, preTime, getUid())), this);
    }
  }

  private void initResources() {
    userDataStore = new UserDAO();
    rs = getResources();
    ReadSettingsUtils mgr = ReadSettingsUtils.from(this);
    mgr.setEnabled(true);

    // Seven drawables are decoded once here and handed to BookView.
    BookView.initBitmaps(BitmapFactory.decodeResource(rs, R.drawable.page_view),
        BitmapFactory.decodeResource(rs, R.drawable.progress_thumb),
        BitmapFactory.decodeResource(rs, R.drawable.main_ad),
        BitmapFactory.decodeResource(rs, R.drawable.left_shadow),
        BitmapFactory.decodeResource(rs, R.drawable.right_shadow),
        BitmapFactory.decodeResource(rs, R.drawable.arrow_down),
        BitmapFactory.decodeResource(rs, R.drawable.arrow_up));
  }

  private void initBottomNavigation() {
    bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
    // Create items
    AHBottomNavigationItem shelfItem =
        new AHBottomNavigationItem(R.string.bottom_nav_bookshelf, R.drawable.nav_bookshelf,
            R.color.bottom_nav_tag_color);
    AHBottomNavigationItem cityItem =
        new AHBottomNavigationItem(R.string.bottom_nav_bookcity, R.drawable.nav_bookcity,
            R.color.bottom_nav_tag_color);
    AHBottomNavigationItem writeItem =
        new AHBottomNavigationItem(R.string.bottom_nav_write, R.drawable.nav_write,
            R.color.bottom_nav_tag_color);
    AHBottomNavigationItem meItem =
        new AHBottomNavigationItem(R.string.bottom_nav_me, R.drawable.nav_person,
            R.color.bottom_nav_tag_color);

    // Add items
    items.add(shelfItem);
    items.add(cityItem);
    items.add(writeItem);
    items.add(meItem);

    bottomNavigation.addItems(items);

    // Set background color
    bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));

    // Disable the translation inside the CoordinatorLayout
    bottomNavigation.setBehaviorTranslationEnabled(false);

    // Change colors
    bottomNavigation.setAccentColor(rs.getColor(R.color.bottom_nav_accent_color));
    bottomNavigation.setInactiveColor(rs.getColor(R.color.bottom_nav_inactive_color));
    bottomNavigation.setForceTint(true);
    bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    // Called before the listener is set on the last line, so no callback fires during setup;
    // onCreate shows the first tab itself.
    bottomNavigation.setCurrentItem(0);

    // Active titles use 13 sp and inactive ones 11 sp.
    bottomNavigation.setTitleTextSizeInSp(13, 11);
    bottomNavigation.setOnTabSelectedListener(this);
  }

  private void switchTab(int position) {

    // Positions 0 to 3 match the bar order; other values do nothing. Only the shelf is taken from
    // getInstance and also given the activity.
    switch (position) {
      case 0:
        if (shelfFragment == null) {
          shelfFragment = BookShelfFragment.getInstance();
          shelfFragment.setActivity(this);
          shelfFragment.setListener(this);
        }
        showFragment(shelfFragment);
        break;
      case 1:
        if (bookCityFragment == null) {
          bookCityFragment = new BookCityFragment();
          bookCityFragment.setListener(this);
        }
        showFragment(bookCityFragment);
        break;
      case 2:
        if (writeFragment == null) {
          writeFragment = new WriteFragment();
          writeFragment.setParentActivity(this);
          writeFragment.setListener(this);
        }
        showFragment(writeFragment);
        break;
      case 3:
        if (userCenterFragment == null) {
          userCenterFragment = new UserCenterFragment();
          userCenterFragment.setListener(this);
        }
        showFragment(userCenterFragment);
        break;
      default:
        break;
    }
  }

  public boolean isMenuShowing() {
    // False until initSlidingMenu has created the menu.
    return slidingMenu != null && slidingMenu.isOpen();
  }

  @Override public void onBitmapReady(Bitmap bmp) {
    // The logged flag is true when no bitmap arrived.
    Logger.debug(TAG, "onHttpRequestResult(Bitmap result is: )" + (bmp == null));

    if (bmp != null) {
      // Saving the avatar lets onResume show it again without a download.
      userCoverView.setImageBitmap(bmp);
      userDataStore.saveUserCover(bmp);
    }
  }

  public void closeSlidingMenu() {
    if (slidingMenu != null) {
      slidingMenu.showContent(true);
    }
  }

  @Override public void updateMenuMode() {
    // Swiping to the menu is allowed only while the shelf tab is shown.
    Fragment fragment = getCurrentFragment();

    if (fragment instanceof BookShelfFragment) {
      slidingMenu.setSwipeEnabled(true);
    } else {
      slidingMenu.setSwipeEnabled(false);
    }
  }

  @Override public void onClick(View v) {
    // If the shelf fragment reports a search it has just hidden, the click only closes that
    // search.
    if (this.shelfFragment.hideSearchIfShowing()) {
      return;
    }
    switch (v.getId()) {
      case R.id.myaccount:
        openUserCenter();
        break;
      case R.id.mymoney:
        openActivity(ChargeActivity.class);
        break;
      default:
        break;
    }
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    // Down paints the pressed gray, up and cancel restore white, and only up runs the action;
    // returning true consumes the whole gesture.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        v.setBackgroundColor(rs.getColor(R.color.click_gray));
        break;
      case MotionEvent.ACTION_UP:
        v.setBackgroundColor(rs.getColor(R.color.white));
        switch (v.getId()) {
          case R.id.MonthlyTicket:
            openActivityWithUrl(WebActivity.class, ApiUrls.MONTHLY_PAGE_URL);
            break;
          case R.id.MyComment:
            // Marks replies as seen (request time becomes now, label reset) and hides the reply
            // shade before leaving.
            notifyFragments(false);
            menuView.findViewById(R.id.menu_shade).setVisibility(View.GONE);
            openMyComment();
            break;
          case R.id.TaskCenter:
            ToastUtil.show(this, R.string.stay_tuned);
            break;
          case R.id.PersonalCenter:
            if (TextUtils.isEmpty(getAccessToken())) {
              // Request code 0 has no case in onActivityResult, so the login result is ignored.
              openLogin(0);
            } else {
              openActivityWithUrl(WebActivity.class, ApiUrls.ACCOUNT_PAGE_URL);
            }
            break;
          case R.id.Notice:
            openActivityWithUrl(WebActivity.class, ApiUrls.NOTICE_PAGE_URL);
            break;
          case R.id.Settings:
            openActivity(SystemSettingActivity.class);
            break;
          default:
            break;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        v.setBackgroundColor(rs.getColor(R.color.white));
        break;
      default:
        break;
    }
    return true;
  }

  @Override public void onMenuShown() {
    // Opening the menu marks replies as seen and asks the server again.
    slidingMenu.setSwipeEnabled(true);
    notifyFragments(false);
    getReplyNum();
  }

  /** Builds the side menu and attaches it to this activity. */
  public void initSlidingMenu() {
    menuView = View.inflate(this, R.layout.menu_frame, null);
    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMode(SlidingMenu.LEFT);

    int color = rs.getColor(R.color.menu_bg);
    slidingMenu.setBackgroundColor(color);

    // The above mode is replaced by MARGIN a few lines down, so from the content only edge swipes
    // start the menu.
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setDrawingCacheBackgroundColor(color);
    slidingMenu.setShadowDrawable(new ColorDrawable(color));
    slidingMenu.setBackgroundDrawable(new ColorDrawable(color));
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    slidingMenu.setFadeEnabled(true);
    // The content dims up to 0.35 of full fade while the menu opens.
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

    slidingMenu.setMenu(menuView);

    slidingMenu.setClickable(true);

    // Looked up after setMenu, from the inflated menu layout.
    userCoverView = (ImageView) menuView.findViewById(R.id.userCover);
    vipTipView = (ImageView) menuView.findViewById(R.id.vipTip);
    initMenuListeners();
  }

  private void initMenuListeners() {
    slidingMenu.setOnOpenedListener(this);
    slidingMenu.setOnStateListener(this);
    menuView.findViewById(R.id.myaccount).setOnClickListener(this);
    menuView.findViewById(R.id.mymoney).setOnClickListener(this);
    menuView.findViewById(R.id.MyComment).setOnTouchListener(this);
    menuView.findViewById(R.id.PersonalCenter).setOnTouchListener(this);
    menuView.findViewById(R.id.TaskCenter).setOnTouchListener(this);
    menuView.findViewById(R.id.Notice).setOnTouchListener(this);
    menuView.findViewById(R.id.Settings).setOnTouchListener(this);
    menuView.findViewById(R.id.MonthlyTicket).setOnTouchListener(this);
  }

  /**
   * The profile fetch is chained here, so it happens only after a reply query has answered.
   */
  @Override public void onResult(String info) {
    handleReplyResponse(info);
    fetchUserInfo();
    updateNotificationState();
  }

  private void fetchUserInfo() {
    HttpUtils.httpRequestAsync(
        ParamEncoder.signUrl(String.format(ApiUrls.USER_INFO_URL, getAccessToken())),
        new UserInfoListener(this));
  }

  /**
   * False marks replies as seen: the request time moves to now and the comment line returns to its
   * default text. The flag is then passed to each created fragment's title bar.
   */
  private void notifyFragments(boolean visible) {
    if (!visible) {
      PrefUtils.putString(this, "getMainCommentPreTime",
          String.valueOf(System.currentTimeMillis() / 1000));
      ((TextView) menuView.findViewById(R.id.MyCommentTxt)).setText(R.string.comment_center);
    }

    if (shelfFragment != null) {
      shelfFragment.setTitleBarVisible(visible);
    }
    if (bookCityFragment != null) {
      bookCityFragment.setTitleBarVisible(visible);
    }
    if (writeFragment != null) {
      writeFragment.setTitleBarVisible(visible);
    }
    if (userCenterFragment != null) {
      userCenterFragment.setTitleBarVisible(visible);
    }
  }

  /**
   * A missing code reads as -1. A success without data, or with an empty user name or content,
   * changes nothing. An expired session clears the reply mark and deletes the stored user. Parse
   * errors are printed and ignored.
   */
  private void handleReplyResponse(String result) {
    try {
      JSONObject obj = new JSONObject(result);
      int code = obj.optInt("code", -1);
      if (isSuccessCode(code)) {
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
          return;
        }
        String replyUserName = data.optString("replyUser");
        String replyContent = data.optString("replyContent");
        if (!TextUtils.isEmpty(replyUserName) && !TextUtils.isEmpty(replyContent)) {
          ((TextView) menuView.findViewById(R.id.MyCommentTxt))
              .setText(replyUserName + " 回复：" + replyContent);
          notifyFragments(true);
          menuView.findViewById(R.id.menu_shade).setVisibility(View.VISIBLE);
        }
      } else if (isSessionExpired(code)) {
        notifyFragments(false);
        userDataStore.deleteUser();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void handleUserInfoResponse(String result) {
    try {
      JSONObject obj = new JSONObject(result);
      int code = obj.optInt("code", -1);
      if (isSuccessCode(code)) {
        JSONObject data = obj.optJSONObject("data");
        UserInfoModel userData = UserInfoModel.fromJson(data);
        String originCoin = userData.getUserBalance();
        if (originCoin != null) {
          // Trailing zeros and a trailing dot are stripped only while a dot remains: "12.500" ends
          // as "12.5", "3.00" as "3", and "100" stays unchanged.
          while (originCoin.contains(".") &&
                  (originCoin.trim().endsWith("0") || originCoin.trim().endsWith("."))) {
            originCoin = originCoin.substring(0, originCoin.length() - 1);
          }
          userData.setUserBalance(originCoin);
        }
        userDataStore.updateUserInfo(userData);
        updateUserPanel(true, data, userData);
        String domain = data.optString("Domain");

        if (!TextUtils.isEmpty(domain)) {
          // Written only when the server sends a non-empty value, so an older stored value
          // survives an empty one.
          PrefUtils.putString(this, "Domain", domain);
        }

        String userCoverUrl = ParamEncoder.resolveUrl(data.optString("Avatar"));
        Logger.debug(TAG, "userCoverUrl is: " + userCoverUrl);
        // The bitmap arrives in onBitmapReady.
        HttpUtils.downloadBitmapAsync(userCoverUrl, this);
      } else {
        // On a failure code or any exception, the panel is redrawn from the stored user.
        refreshUserState();
      }
    } catch (Exception e) {
      refreshUserState();
      e.printStackTrace();
    }
  }

  private void refreshUserState() {
    UserInfoModel info = userDataStore.getUserInfo();
    // The signed-in panel is shown only when a stored user with a non-empty name exists.
    updateUserPanel((info != null && !TextUtils.isEmpty(info.getUserName())), null, info);
  }

  /**
   * forUser true needs a non-null userData. Server data, when given, sets level, VIP and level
   * image and is saved to prefs; without it the saved values are used, defaulting to 0 and "".
   */
  private void updateUserPanel(boolean forUser, JSONObject data, UserInfoModel userData) {
    if (forUser) {
      vipTipView.setVisibility(View.VISIBLE);
      menuView.findViewById(R.id.menu_shelf_loginshade).setVisibility(View.GONE);
      View menuAreaView = menuView.findViewById(R.id.menu_loginarea);
      menuAreaView.setVisibility(View.VISIBLE);
      menuView.findViewById(R.id.mymoney).setVisibility(View.VISIBLE);
      ((TextView) menuView.findViewById(R.id.menu_username)).setText(userData.getUserName());
      ((TextView) menuView.findViewById(R.id.txtAmount))
          .setText("账户余额：" + userData.getUserBalance() + " 原创币");
      int userLevel, userVip;
      String userAvatarSrc;
      if (data != null) {
        userLevel = data.optInt("userLevel", 0);
        userVip = data.optInt("userVip", 0);
        userAvatarSrc = data.optString("userAvatar");
        PrefUtils.putInt(this, "userLevel", userLevel);
        PrefUtils.putInt(this, "userVip", userVip);
        PrefUtils.putString(this, "userLevelImgType", userAvatarSrc);
      } else {
        userLevel = PrefUtils.getInt(this, "userLevel", 0);
        userVip = PrefUtils.getInt(this, "userVip", 0);
        userAvatarSrc = PrefUtils.getString(this, "userLevelImgType", "");
      }

      ((TextView) menuView.findViewById(R.id.level_content)).setText("用户等级：" + "LV:" + userLevel);
      // Zero hides the tip, 1 and 2 pick an icon, and any other value leaves the view as set just
      // above.
      switch (userVip) {
        case 0:
          vipTipView.setVisibility(View.GONE);
          break;
        case 1:
          vipTipView.setImageResource(R.drawable.vip_icon);
          break;
        case 2:
          vipTipView.setImageResource(R.drawable.yusim_icon);
          break;

        default:
          break;
      }
      //  等级图像的显示
      if (!TextUtils.isEmpty(userAvatarSrc)) {
        ImageView userLevelImage = (ImageView) menuView.findViewById(R.id.imgUserMenu);
        if (userAvatarSrc.contains("star")) {
          userLevelImage.setBackgroundResource(R.drawable.star_img);
        } else if (userAvatarSrc.contains("moon")) {
          userLevelImage.setBackgroundResource(R.drawable.mon_img);
        } else if(userAvatarSrc.contains("sun")) {
          userLevelImage.setBackgroundResource(R.drawable.sun_img);
        } else if (userAvatarSrc.contains("diamond")) {
          userLevelImage.setBackgroundResource(R.drawable.diamond_img);
        } else if (userAvatarSrc.contains("crown")) {
          userLevelImage.setBackgroundResource(R.drawable.crown_img);
        }
      }
    } else {
      vipTipView.setVisibility(View.GONE);
      userCoverView.setImageResource(R.drawable.defaultface);
      menuView.findViewById(R.id.menu_loginarea).setVisibility(View.GONE);
      menuView.findViewById(R.id.mymoney).setVisibility(View.GONE);
      menuView.findViewById(R.id.menu_shelf_loginshade).setVisibility(View.VISIBLE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    UserInfoModel user = userDataStore.getUserInfo();
    Bitmap bmp = userDataStore.loadUserCover();
    // The signed-in panel needs both a stored user and a cached avatar; otherwise the signed-out
    // panel is shown.
    if (user != null && bmp != null) {
      userCoverView.setImageBitmap(bmp);
      updateUserPanel(true, null, user);
    } else {
      updateUserPanel(false, null, null);
    }

    Fragment fragment = getCurrentFragment();

    // While a book opened from the shelf is still open (its cover not yet closed again), the
    // reply check and saveBookList are both skipped for this resume.
    if (fragment != null && fragment instanceof BookShelfFragment) {
      if (BookShelfFragment.animator != null &&
              BookShelfFragment.animator.getOpenedFlag().get()) {
        // the book is still open
        return;
      }
    }

    // Reply checks run only for a stored user with a token.
    if (user != null && !TextUtils.isEmpty(user.getUserToken())) {
      getReplyNum();
    }

    if (fragment != null && fragment instanceof BookShelfFragment) {
      ((BookShelfFragment) fragment).saveBookList();
    }
  }

  /**
   * Delivered on the main thread; only the city or user center tab reacts, and only when it is on
   * screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void refreshTitle(ValueHolder param) {
    Fragment fragment = this.getCurrentFragment();
    if (fragment instanceof BookCityFragment) {
      bookCityFragment.switchTitle(param.getValue());
    } else if (fragment instanceof UserCenterFragment) {
      userCenterFragment.refreshTitle(param.getValue());
    }
  }

  public SlidingMenu getSlidingMenu() {
    return slidingMenu;
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void showMainTab(String opt) {
    // Only the string "shelf" switches tabs; any other value is ignored.
    if (TextUtils.equals(opt, "shelf")) {
    //    index 为0 则 shelfFragment
      bottomNavigation.setCurrentItem(0, false);
      switchTab(0);
    }
  }
}
