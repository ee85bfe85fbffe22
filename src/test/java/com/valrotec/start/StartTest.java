/*
 * Checks start-up. This covers the application's own initialisation, the protocol popup and what
 * cancel, back and agree do, later launches, the main screen's tabs and side menu, the refresh of
 * a logged-in user, logout on an expired token, and the shared popup manager. The helpers launch,
 * protocol, menu, storeUser, text and swipe are shared by the tests. launch must run before
 * protocol, which reads the application's latest popup. The protocol choice is persisted, so a
 * second launch within one test sees the outcome of the first.
 */
package com.valrotec.start;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.StartUpActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.fragment.BookCityFragment;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.fragment.UserCenterFragment;
import com.valrotec.fragment.WriteFragment;
import com.valrotec.guide.GuideActivity;
import com.valrotec.service.PreLoadX5Service;
import com.valrotec.util.ChannelUtil;
import com.valrotec.util.CrashHandler;
import com.valrotec.util.FileUtil;
import com.valrotec.util.PopupManager;
import com.valrotec.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs: the application's inits, the protocol popup, later launches, the main screen. */
public class StartTest extends StartBase {

    @Test
    public void applicationInitsRunAndLaunchIsReported() {
        // No activity is built here, so these checks test only what the application does when it
        // starts.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("official", ChannelUtil.getInstance(null).getChannelName());
        // The first service the application started must be the preloader.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PreLoadX5Service.class.getName(), service.getComponent().getClassName());
        // the launch report: the app logs each request and the server's answer
        await(() -> {
            // sent becomes true at the first log line with the open_app URL. An ok answer counts
            // only at or after that line, so an answer logged earlier does not satisfy the wait.
            boolean sent = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Http")) {
                sent |= item.msg.contains(server.getBaseUrl() + "/api/app_active_statistics?action=open_app&uid=");
                if (sent && item.msg.equals("httpRequest(): {\"code\":0,\"msg\":\"ok\",\"Message\":\"ok\"}")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void cancelOrDismissingTheProtocolClosesTheApp() {
        StartUpActivity startUp = launch();
        // Cancel finishes the start-up activity without starting anything.
        protocol().getContentView().findViewById(R.id.cancleBtn).performClick();
        idle(400);
        assertTrue(startUp.isFinishing());
        assertNull(next(startUp));

        startUp = launch();
        // Back is sent to the popup's root view. It dismisses the popup and finishes the activity,
        // with no next screen.
        View window = protocol().getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(400);
        assertFalse(protocol().isShowing());
        assertTrue(startUp.isFinishing());
        assertNull(next(startUp));
        // With a default of false, this check also passes if the key was never written.
        assertFalse(PrefUtils.getBoolean(startUp, "hasShowUserProtrol", false));
    }

    @Test
    public void agreeIsKeptAndLaterLaunchesGoStraightToMain() {
        StartUpActivity startUp = launch();
        // The popup is kept so the second launch can be compared with it.
        PopupWindow first = protocol();
        first.getContentView().findViewById(R.id.agreeBtn).performClick();
        idle(400);
        assertFalse(first.isShowing());
        // Agreeing on the first launch leads to the guide.
        assertEquals(GuideActivity.class.getName(), next(startUp).getComponent().getClassName());

        startUp = launch();
        // The second launch shows no new popup, since the latest one is still the first. That
        // launch finishes and goes straight to the main screen.
        assertSame(first, protocol());
        assertTrue(startUp.isFinishing());
        assertEquals(MainActivity.class.getName(), next(startUp).getComponent().getClassName());
    }

    @Test
    public void mainScreenTabsAndSideMenu() {
        // Built without an intent, straight into the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertTrue(main.getCurrentFragment() instanceof BookShelfFragment);
        // the shelf's "菜单" opens the menu, back closes it; a swipe from the left edge opens it too
        main.findViewById(R.id.title_bar_left).performClick();
        idle(500);
        assertTrue(main.isMenuShowing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertFalse(main.isMenuShowing());
        // Swipes across the menu's middle from x=5 to x=250.
        swipe(main.getSlidingMenu(), 5, 250);
        assertTrue(main.isMenuShowing());
        main.closeSlidingMenu();
        idle(500);

        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        Class<?>[] fragments = {BookShelfFragment.class, BookCityFragment.class, WriteFragment.class,
                UserCenterFragment.class};
        // Starts at 1 because tab 0, the shelf, was checked above.
        for (int i = 1; i < 4; i++) {
            tabs.setCurrentItem(i);
            idle(500);
            assertTrue(fragments[i].isInstance(main.getCurrentFragment()));
            assertTrue(main.getCurrentFragment().isVisible());
        }
        // back on another tab (nothing to go back to there) returns to the shelf
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        // The bottom bar's selection returns to index 0 as well.
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(main.getCurrentFragment() instanceof BookShelfFragment);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen, which the side menu fills
    public void loggedInUserIsRefreshedAndRepliesShownExpiredSessionLogsOut() {
        // The controller is kept so that pause and resume can be driven later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        await(Bookshelf.getInstance(main)::isLoaded);
        // the user logs in (stored as the login screen does) and comes back to the main screen
        storeUser("tok-reader1");
        PrefUtils.putString(main, "getMainCommentPreTime", "1");
        // Pausing and resuming makes the main screen pick up the stored user, as on returning from
        // login.
        controller.pause().resume();
        View menu = main.menuView;
        // The stored balance was 1, so the 100 shown here must come from the server. The stored
        // record is checked for 100 below.
        await(() -> "账户余额：100 原创币".equals(text(menu, R.id.txtAmount)));
        assertEquals("林青 回复：谢谢支持，第六章马上就来！", text(menu, R.id.MyCommentTxt));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_shade).getVisibility());
        assertEquals("reader1", text(menu, R.id.menu_username));
        UserInfoModel stored = new UserDAO().getUserInfo();
        assertEquals("tok-reader1", stored.getUserToken());
        assertEquals("100", stored.getUserBalance());

        // a token the server no longer knows: opening the menu polls again, and the user is logged out
        storeUser("tok-expired");
        main.toggleMenu();
        await(() -> new UserDAO().getUserInfo().getUserToken() == null
                && menu.findViewById(R.id.menu_shelf_loginshade).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_loginarea).getVisibility());
        // logged out, every entry of the menu shows below the shade, and my account leads to login
        idle(100);
        View shade = menu.findViewById(R.id.menu_shelf_loginshade), settings = menu.findViewById(R.id.Settings);
        // Settings must have a height and fit within its parent. The shade must be shorter than a
        // third of the menu; for example, a 1920 px menu allows a shade under 640 px.
        assertTrue(settings.getHeight() > 0 && settings.getBottom() <= ((View) settings.getParent()).getHeight());
        assertTrue(shade.getHeight() < menu.getHeight() / 3);
        menu.findViewById(R.id.myaccount).performClick();
        // While logged out, my account starts an activity for result with request code 11.
        assertEquals(11, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void sharedPopupInflatesInTheLatestScreenAndAFileIsAppendedTo() {
        ActivityController<StartUpActivity> first = Robolectric.buildActivity(StartUpActivity.class).setup();
        PopupWindow timed = menu(first.get(), 1000);   // would close itself after a second
        timed.getContentView().findViewById(R.id.menu_two).performClick();   // the user closes it before
        assertFalse(timed.isShowing());
        // The first activity is destroyed completely before the second is built.
        first.pause().stop().destroy();
        StartUpActivity later = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        PopupWindow popup = menu(later, 0);
        // The popup's view takes the latest activity as its context, even though the manager is
        // shared.
        assertSame(later, popup.getContentView().getContext());
        // With timeout 0 the popup is still showing after a second.
        idle(1000);
        assertTrue(popup.isShowing());

        String file = new File(later.getFilesDir(), "notes.txt").getPath();
        // Writing with false starts the file fresh, and appendFile adds to its end.
        FileUtil.writeFile(file, "first", false);
        FileUtil.appendFile(file, " second");
        assertEquals("first second", FileUtil.readFile(file));
    }

    /** The reader's bookmark menu, shown through the shared PopupManager. */
    static PopupWindow menu(Activity screen, int timeout) {
        // Asks the shared manager for the bookmark menu layout with its two item ids, the popup
        // animation and the timeout in milliseconds.
        PopupWindow popup = PopupManager.getInstance(screen).show(null, null, R.layout.bookmark_menu, null, null,
                R.id.menu_two, R.id.menu_three, R.style.PopupAnimation, timeout);
        // Shows the popup at the bottom of the screen's decor view, so callers always get a popup
        // that is showing.
        popup.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popup;
    }

    static StartUpActivity launch() {
        // Carries the launcher's action and category. The 400 ms idle gives the protocol popup
        // time to appear.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartUpActivity a = Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
        idle(400);
        return a;
    }

    static PopupWindow protocol() {
        // Reads the application's latest popup. If the current launch shows none, this can be a
        // popup from an earlier launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Stores reader1 as the login screen does. */
    static void storeUser(String token) {
        UserInfoModel u = new UserInfoModel();
        u.setUserId("1");
        u.setUserName("reader1");
        u.setUserToken(token);
        // A balance of 1 is stored, so a later 100 shows that the server refreshed it.
        u.setUserBalance("1");
        new UserDAO().saveUserInfo(u);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void swipe(View v, float fromX, float toX) {
        // Ten moves 20 ms apart, evenly spaced from fromX to toX at mid height, then an up at 220
        // ms. For example, going from 5 to 250 steps 24.5 px each time.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * k / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        idle(500);
    }
}
