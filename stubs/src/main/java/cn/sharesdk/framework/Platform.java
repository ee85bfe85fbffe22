/*
 * Stand-in for a ShareSDK (cn.sharesdk) platform (QQ, QZone, Wechat, WechatMoments, SinaWeibo).
 * There is no platform to reach, so:
 * - showUser signs in a local account of this device: its openid, unionid and token are derived
 *   from the platform name and the device's ANDROID_ID (the same every time), the profile carries
 *   a nickname made from them and no avatar; the listener's onComplete gets it, so the app's own
 *   oauth-login request to its server runs with these values.
 * - share keeps nothing and reports success to the listener's onComplete.
 * The listener is called on the main thread, after the calling code has returned.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    /** The action codes ShareSDK reports: user info (sign-in) and share. */
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disable) {
        // No platform client app to sign in through: the sign-in is local either way.
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * removeCookie is ignored and only db's values are dropped, while ShareSDK also clears the
     * platform's web cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * account is ignored; with a null context every device derives the same ids from the text
     * "null".
     */
    public void showUser(String account) {
        String device = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = derive("openid", device);
        db.put("userID", openId);
        db.put("unionid", derive("unionid", device));
        db.put("token", derive("token", device));
        // openId is always 32 hex digits, so substring(0, 6) cannot fail; "QQ" gives "QQ_" and six
        // of them.
        String nickname = name + "_" + openId.substring(0, 6);
        db.put("nickname", nickname);
        db.put("gender", "");

        HashMap<String, Object> res = new HashMap<>();
        res.put("nickname", nickname);
        res.put("name", nickname);
        res.put("headimgurl", "");
        res.put("figureurl_qq_2", "");
        res.put("avatar_hd", "");
        complete(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private String derive(String what, String device) {
        return UUID.nameUUIDFromBytes((name + ":" + what + ":" + device).getBytes())
                .toString().replace("-", "");
    }

    /**
     * This stub only ever calls onComplete, never onError or onCancel; with no listener set, the
     * result is dropped.
     */
    private void complete(final int action, final HashMap<String, Object> res) {
        if (listener == null) {
            return;
        }
        final PlatformActionListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share: title, link, text, image and the share type (4 = web page). */
    public static class ShareParams {
        /**
         * Stored but never read, since share ignores its params.
         */
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
