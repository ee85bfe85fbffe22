/*
 * Groups Android device and app helpers: unit conversion, IP lookup, manifest meta-data and
 * package version reads, WebView cookie setup, and removal of stored book data. The helpers keep
 * no state of their own and query a system service or PackageManager on each call. Failed lookups
 * are printed and become null, 0 or a fixed fallback value instead of propagating. The cache
 * helpers remove rows through the DAO classes, and deleteCaches also removes the book's files
 * under StoragePaths.APP_DIR.
 */
package com.valrotec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.dao.BookInfoDao;
import com.valrotec.data.dao.BookMarkDao;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.dao.FeedbackDAO;
import com.valrotec.data.dao.UserDAO;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
    /**
     * sp转px
     */
    public static float spToPx(Context context, float spValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // scaledDensity includes the user's font-size setting, so at 3.0 an input of 18sp gives
        // 54.0px.
        return metrics.scaledDensity * spValue;
    }

    /**
     * Decodes the int little-endian, the order WifiInfo.getIpAddress uses: the lowest byte is the
     * first octet, so 0x0100A8C0 becomes 192.168.0.1. The mask on the top byte drops
     * sign-extension bits.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Reads the UMENG_CHANNEL manifest meta-data as an int first and as a string second.
     * Bundle.getInt returns the -1 default when the key is missing or holds a non-int value, and
     * that sends control to the string lookup.
     */
    public static String getChannel(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null == info) {
                return null;
            }
            int channel = info.metaData.getInt("UMENG_CHANNEL", -1);
            if (-1 != channel) {
                return String.valueOf(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the value is not an int or is absent. If info or its metaData is null, the
        // NullPointerException is caught here and null is returned.
        try {
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the user record, the feedback, and every chapter, book info, bookmark and directory
     * row. No files on disk are touched.
     */
    public static void clearAllCaches() {
        new UserDAO().deleteUser();
        new FeedbackDAO().deleteAllFeedback();
        ChapterDAO chapterDAO = new ChapterDAO();
        chapterDAO.deleteAllChapters();

        BookInfoDao bookInfoDao = new BookInfoDao();
        bookInfoDao.deleteAllBookInfo();

        BookMarkDao bookMarkDao = new BookMarkDao();
        bookMarkDao.deleteAllBookMarks();


        DirectoryDAO directoryDAO = new DirectoryDAO();
        directoryDAO.deleteAllDirectories();
    }

    /**
     * A null or empty bid does nothing. Otherwise the book's database rows are deleted first,
     * followed by its content folder and its cover file.
     */
    public static void deleteCaches(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        ChapterDAO dao = new ChapterDAO();
        BookInfoDao bookInfoDao = new BookInfoDao();
        BookMarkDao bookMarkDao = new BookMarkDao();
        DirectoryDAO directoryDAO = new DirectoryDAO();

        bookInfoDao.deleteBookInfo(bid);
        bookMarkDao.deleteBookMarksByBid(bid);
        dao.deleteBookChapters(bid);
        directoryDAO.deleteBookDirectory(bid);
        String appDir = StoragePaths.APP_DIR + File.separator;
        FileUtil.deleteRecursively(appDir + bid);
        // For bid 42 this deletes APP_DIR/cover/42.iqijpg. deleteRecursively also handles a single
        // file.
        FileUtil.deleteRecursively(appDir + "cover" + File.separator + bid + ".iqijpg");
    }

    /**
     * 获取手机制造商名称
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * Returns the first non-loopback IPv4 address on mobile data and the Wi-Fi address on Wi-Fi.
     * It returns null when offline, on any other network type, or when no such address is found.
     */
    public static String getIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// "connectivity"
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Every interface is scanned, not only the cellular one, so the first match in
                    // enumeration order wins.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The address comes back as a packed int, which intToIp turns into dotted form.
                int ipAddress = wifiInfo.getIpAddress();
                return intToIp(ipAddress);
            }
        } else {
            //当前无网络连接
            return null;
        }
        return null;
    }

    /**
     * Stores web_user_auth=<token> for the URL and then syncs the cookie store. Any failure is
     * printed, and the URL is returned unchanged either way.
     */
    public static String syncCookie(String url) {
        try {
            String userToken = UserDAO.getUserToken();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString = "web_user_auth" + "=" + userToken;
            cookieManager.setCookie(url, cookieString);
            Logger.debug("ByteUtil", "url: " + url);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 获取手机硬件型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup or an empty versionName falls back to the fixed name.
        if (TextUtils.isEmpty(versionName))
            versionName = "1.1.1";
        return versionName;
    }

    /**
     * 获取版本号; 0 when the lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Converts 18sp to pixels and caps the result at 35. At scaledDensity 1.5 this gives 27; at
     * 3.0 it gives 54, which is capped to 35.
     */
    public static int getTextSizeLimit(Context context) {
        int limit = 35;
        int textSize = (int) spToPx(context, 18);
        if (textSize > limit) {
            textSize = limit;
        }
        return textSize;
    }
}
