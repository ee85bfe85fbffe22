/*
 * Exercises the account side through web pages and activities. It covers the Me tab and user
 * center with avatar upload from camera and album, password and platform logins, the side menu's
 * web pages, and recharge through the pay bridge. Tests start from startMain, log in with login,
 * and follow each started activity with start and next. They read the server's state back with api
 * and fetch. The avatar version from avatarVersion rises by one per upload, which ties each crop
 * result to exactly one upload.
 */
package com.valrotec.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valrotec.R;
import com.valrotec.activity.ChargeActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.MyCommentActivity;
import com.valrotec.activity.NormalLoginActivity;
import com.valrotec.activity.SystemSettingActivity;
import com.valrotec.activity.UserCenterActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.fragment.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-4: the Me tab and user center with the avatar upload, login, the side-menu pages and recharge. */
public class AccountTest extends WebTestBase {

    /**
     * Writes a solid 80×80 PNG of the given colour. It is used both as the camera's output and as
     * the album pick.
     */
    static void png(File f, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Sends a single ACTION_UP at (0,0) with no down. The tests rely on the menu items acting on
     * the up alone.
     */
    static void tapMenu(Activity main, int id) {
        long t = SystemClock.uptimeMillis();
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Returns the Avatar URL from v= on, for example v=2. If v= is absent, indexOf gives -1,
     * substring throws, and the test fails.
     */
    static String avatarVersion() throws Exception {
        String a = api("getUserInfo?action=getUserInfo&userToken=tok-reader1").getJSONObject("data").getString("Avatar");
        return a.substring(a.indexOf("v="));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start runs: the avatar is decoded from its file
    public void meTabAndUserCenterUploadAvatar() throws Exception {
        MainActivity main = startMain();
        login("reader1", "reader123");
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Tab 3 is the Me tab, and the wait ends once its fragment is current.
        await(() -> main.getCurrentFragment() instanceof UserCenterFragment);
        String page = loaded(main, R.id.webview);
        assertEquals(server.getBaseUrl() + "/personalcenter", page);
        // The web view's cookie must carry the login token.
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(page).contains("web_user_auth=tok-reader1"));
        assertTrue(fetch(page, "tok-reader1").contains("reader1"));

        // camera: the photo lands in the given file, the crop comes back as 10013, then the upload
        js(main, R.id.webview).showAvatarSlectWindow();
        await(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written where the camera would save it, before the camera result comes
        // back.
        png(new File(StoragePaths.SDCARD_ROOT, "cameraTmp.png"), 0xff3366cc);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(10013, crop.requestCode);
        // No upload has happened before the crop result returns, so the version is v=0. After it,
        // the page reloads once and the version becomes 1.
        assertEquals("v=0", avatarVersion());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(() -> shadowOf(web(main, R.id.webview)).getReloadInvocations() == 1);
        assertEquals("v=1", avatarVersion());

        // side menu "my account" opens the user center activity; album pick, crop, upload
        main.findViewById(R.id.myaccount).performClick();
        UserCenterActivity center = start(UserCenterActivity.class, next(main));
        assertEquals(server.getBaseUrl() + "/personalcenter", loaded(center, R.id.webView));
        js(center, R.id.webView).showAvatarSlectWindow();
        // Waits for a popup other than the one the main activity showed.
        await(() -> shadowOf(center.getApplication()).getLatestPopupWindow() != popup);
        shadowOf(center.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.open_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(StoragePaths.SDCARD_ROOT, "picked.png");
        png(picked, 0xffcc3333);
        shadowOf(center).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(center).getNextStartedActivityForResult();
        // The crop is asked to work on the picked file's URI.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop's output file is written again, in the picked colour, before the crop result
        // comes back.
        png(new File(StoragePaths.SDCARD_ROOT, "cameraTmp.png"), 0xffcc3333);
        shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(() -> shadowOf(web(center, R.id.webView)).getReloadInvocations() == 1);
        // The second upload raises the version to 2.
        assertEquals("v=2", avatarVersion());
    }

    @Test
    public void passwordLogin() {
        NormalLoginActivity a = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        EditText name = (EditText) a.findViewById(R.id.userNameEditSignin), pwd = (EditText) a.findViewById(R.id.passwordEdit);
        name.setText("reader1");
        // A name without a password gives pwd_null_tip. A name of only a space, with a password,
        // gives email_or_phone_null, so blank names count as empty.
        a.findViewById(R.id.login_button).performClick();
        assertEquals(a.getString(R.string.pwd_null_tip), ShadowToast.getTextOfLatestToast());
        name.setText(" ");
        pwd.setText("reader123");
        a.findViewById(R.id.login_button).performClick();
        assertEquals(a.getString(R.string.email_or_phone_null), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.sigin_pwd_btn).performClick();
        // The toggle makes only the password field show its text.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertFalse(name.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        name.setText("reader1");
        pwd.setText("wrong");
        a.findViewById(R.id.login_button).performClick();
        // A wrong password shows the server's error toast, and the activity stays open.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        pwd.setText("reader123");
        a.findViewById(R.id.login_button).performClick();
        // A correct password finishes with RESULT_OK and stores both the token and the name.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("tok-reader1", UserDAO.getUserToken());
        assertEquals("reader1", new UserDAO().getUserInfo().getUserName());
        // the toggle is remembered on the next visit
        NormalLoginActivity again = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        assertTrue(((EditText) again.findViewById(R.id.passwordEdit)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void platformLogins() throws Exception {
        // Each row holds the view id's name, used as the assertion message, and the user-name
        // prefix that platform's login gives.
        String[][] platforms = {{"img_login_qq", "QZone_"}, {"img_login_wx", "Wechat_"}, {"img_login_wb", "SinaWeibo_"}};
        int[] ids = {R.id.img_login_qq, R.id.img_login_wx, R.id.img_login_wb};
        for (int i = 0; i < ids.length; i++) {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            a.findViewById(ids[i]).performClick();
            await(a::isFinishing);
            assertEquals(platforms[i][0], Activity.RESULT_OK, shadowOf(a).getResultCode());
            String token = UserDAO.getUserToken();
            // Both the stored name and the server's record must start with the platform's prefix.
            assertTrue(new UserDAO().getUserInfo().getUserName().startsWith(platforms[i][1]));
            assertTrue(api("getUserInfo?action=getUserInfo&userToken=" + token).getJSONObject("data")
                    .getString("userName").startsWith(platforms[i][1]));
        }
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_normal_login).performClick();
        ShadowActivity.IntentForResult normal = shadowOf(a).getNextStartedActivityForResult();
        // Normal login is started with request code 112. Passing RESULT_OK back finishes the login
        // screen with RESULT_OK.
        assertEquals(112, normal.requestCode);
        shadowOf(a).receiveResult(normal.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        b.findViewById(R.id.tv_back).performClick();
        // The back button finishes with result code 10001.
        assertEquals(10001, shadowOf(b).getResultCode());
    }

    @Test
    public void sideMenuPages() throws Exception {
        MainActivity main = startMain();
        // Before login, the personal center entry opens the login screen instead of a page.
        tapMenu(main, R.id.PersonalCenter);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        login("reader1", "reader123");
        // Each pair holds a menu id and the path its page must load.
        Object[][] pages = {{R.id.MonthlyTicket, "/monthly"}, {R.id.PersonalCenter, "/account"},
                {R.id.Notice, "/webSite/side/notice.aspx"}};
        for (Object[] p : pages) {
            tapMenu(main, (Integer) p[0]);
            WebActivity page = start(WebActivity.class, next(main));
            assertEquals(server.getBaseUrl() + p[1], loaded(page, R.id.webView));
            assertNotNull(fetch(loaded(page, R.id.webView), "tok-reader1"));
        }
        // The account page shows the balance of 100 for the logged-in token.
        assertTrue(fetch("/account", "tok-reader1").contains("原创币：100"));
        tapMenu(main, R.id.MyComment);
        MyCommentActivity comments = start(MyCommentActivity.class, next(main));
        // The comment page's URL carries a preTime query.
        assertTrue(loaded(comments, R.id.web).startsWith(server.getBaseUrl() + "/mycomment?preTime="));
        tapMenu(main, R.id.Settings);
        assertEquals(SystemSettingActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void rechargeUnpaidThenPaid() throws Exception {
        MainActivity main = startMain();
        login("reader1", "reader123");
        main.findViewById(R.id.mymoney).performClick();
        Intent open = next(main);
        ChargeActivity charge = start(ChargeActivity.class, open);
        assertEquals(server.getBaseUrl() + "/recharge", loaded(charge, R.id.charge_webview));
        // The order passed to charge is taken from the fetched recharge page, and its plat is 1.
        String order = pageArg(fetch("/recharge", "tok-reader1"), "charge");
        assertTrue(order.contains("\"plat\":1"));

        js(charge, R.id.charge_webview).charge(order);
        // Waits 1.5 s of wall time. While PayTask answers unpaid, the activity stays open.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(charge.isFinishing());
        // PayTask answers paid from here on. The finally block resets it even if the wait fails,
        // so later tests see unpaid.
        PayTask.setAnswerPaid(true);
        try {
            js(charge, R.id.charge_webview).charge(order);
            await(charge::isFinishing);
        } finally {
            PayTask.setAnswerPaid(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
        assertEquals(charge.getString(R.string.charge_success), ShadowToast.getTextOfLatestToast());

        // A second charge activity built from the same intent.
        ChargeActivity wechat = start(ChargeActivity.class, open);
        String html = fetch("/recharge", "tok-reader1");
        // Takes the order that follows the text 支付宝 in the page, which is the other payment
        // option. It ends with the install_wxapp toast and no finish.
        js(wechat, R.id.charge_webview).charge(pageArg(html.substring(html.indexOf("支付宝")), "charge"));
        await(() -> wechat.getString(R.string.install_wxapp).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wechat.isFinishing());

        // without a login the recharge page asks for one first, then loads
        new UserDAO().deleteUser();
        ChargeActivity guest = start(ChargeActivity.class, open);
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        // Without a user, the page starts login with request code 2007 and loads nothing until it
        // returns.
        assertEquals(2007, login.requestCode);
        assertNull(loaded(guest, R.id.charge_webview));
        login("reader1", "reader123");
        // Passing RESULT_OK back after logging in makes the recharge page load.
        shadowOf(guest).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(server.getBaseUrl() + "/recharge", loaded(guest, R.id.charge_webview));
    }
}
