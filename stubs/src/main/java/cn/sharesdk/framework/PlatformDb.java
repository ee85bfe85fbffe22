/*
 * Stand-in for the ShareSDK (cn.sharesdk) account store of one platform: the token, user id and
 * profile values of the account signed in (see Platform.showUser).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    /**
     * Kept in memory only, so a new process starts with no account, unlike ShareSDK, which keeps
     * it across launches.
     */
    private final HashMap<String, String> values = new HashMap<>();

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserGender() {
        return get("gender");
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
