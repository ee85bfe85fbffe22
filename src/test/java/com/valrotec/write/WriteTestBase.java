package com.valrotec.write;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrotec.AppTest;
import com.valrotec.R;
import com.valrotec.activity.NormalLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Logs in through the app's own login screen and reads the server's author data back. */
public abstract class WriteTestBase extends AppTest {

    static void login(String user, String password) {
        NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userNameEditSignin)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
    }

    /** GET /api/creation/ACTION as author1 (query "k=v&..."). */
    static JSONObject api(String action, String query) throws Exception {
        URL url = new URL(server.getBaseUrl() + "/api/creation/" + action + "?action=" + action
                + "&userToken=tok-author1&" + query);
        try (InputStream in = url.openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
