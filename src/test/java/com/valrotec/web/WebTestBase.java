/*
 * Base for the web screen tests. It starts activities under Robolectric and reaches into each
 * screen's system web view to read the last loaded URL, the `ycsd_app` bridge and the pages
 * themselves. Before each test it points external storage at the app's own SD path. Its HTTP
 * helpers fetch pages and API replies straight from the test server, optionally as a given user's
 * cookie. `pageArg` pulls the argument a page passes to a bridge method out of its HTML.
 */
package com.valrotec.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrotec.AppTest;
import com.valrotec.activity.MainActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.StoragePaths;
import com.valrotec.server.JsToServer;
import com.valrotec.view.ProgressWebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Pages and the JS bridge are reached through the X5 view's system WebView. */
public abstract class WebTestBase extends AppTest {

    @Before
    public void keepSdCard() throws Exception {
        // the device's SD card stays where the app found it when it first started
        new File(StoragePaths.SDCARD_ROOT).mkdirs();
        // The shadow external storage points at the same directory and is reported mounted, so
        // storage paths the app already resolved stay valid.
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.SDCARD_ROOT).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The main screen; its first start on an empty shelf clears the stored data (user included). */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // It returns only once the shelf has loaded, so tests do not race the first start's data
        // clearing.
        await(() -> Bookshelf.getInstance(main).isLoaded());
        return main;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static android.webkit.WebView web(Activity a, int id) {
        return (android.webkit.WebView) ((ProgressWebView) a.findViewById(id)).getView();
    }

    static String loaded(Activity a, int id) {
        return shadowOf(web(a, id)).getLastLoadedUrl();
    }

    static JsToServer js(Activity a, int id) {
        // Returns the object the page sees under the name `ycsd_app`.
        return (JsToServer) shadowOf(web(a, id)).getJavascriptInterface("ycsd_app");
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** GET a server address (path or full URL) as the given user's page would be fetched. */
    static String fetch(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : server.getBaseUrl() + url).openConnection();
        // Without a token the request has no cookie, so the page is served as an anonymous visitor
        // would get it.
        if (token != null) c.setRequestProperty("Cookie", "web_user_auth=" + token);
        // Any status other than 200 gives `null` instead of a body.
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JSONObject api(String pathAndQuery) throws Exception {
        return JSON.parseObject(fetch("/api/" + pathAndQuery, null));
    }

    /** The argument of the page's first ycsd_app.METHOD('...') link, as the page's script passes it. */
    static String pageArg(String html, String method) {
        // The call sits inside an HTML attribute, so entities are undone first; `&amp;` goes last
        // so that an escaped `&amp;quot;` turns into `&quot;`, not into a quote.
        String s = html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        // The offset 11 is the length of `ycsd_app.` (9) plus `('` (2). For `afterRouteChange`,
        // `i` moves 16 + 11 characters past the match to the argument's first character, and `j`
        // is the closing `')`.
        int i = s.indexOf("ycsd_app." + method + "('") + method.length() + 11, j = s.indexOf("')", i);
        // Script escapes are undone with `\'` first and then `\\`, which gives back the text the
        // script passes.
        return s.substring(i, j).replace("\\'", "'").replace("\\\\", "\\");
    }
}
