/*
 * Reads screen size, density and status-bar height from a Context's resources, and checks whether
 * a package is installed. The size getters return 0 for a null Context. getStatusBarHeight returns
 * -1 when its reflective lookup fails.
 */
package com.valrotec.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Field;
import java.util.List;

public class ScreenUtil {
    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return 0;
    }

    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            final float scale = context.getResources()
                    .getDisplayMetrics().density;
            // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives 28. With a
            // null context, dp is only truncated.
            return (int) (dp * scale + 0.5f);
        }
        return (int) dp;
    }

    /**
     * 判断一个APK是否安装
     */
    public static boolean isPackageInstalled(Context context, String strAPK) {
        // Both context and strAPK must be non-null. This scans every installed package and stops at the
        // first name that matches.
        boolean bInstalled = false;
        List<PackageInfo> allPackage = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < allPackage.size(); i++) {
            PackageInfo pi = allPackage.get(i);
            if (null != pi) {
                if (strAPK.equals(pi.packageName)) {
                    bInstalled = true;
                    break;
                }
            }
        }
        return bInstalled;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }

    /**
     * 获取手机顶部状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object obj = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = -1;
        try {
            // Reads the status_bar_height resource id by reflection on the internal R$dimen class,
            // then resolves that id to pixels through this context's resources.
            dimenClass = Class.forName("com.android.internal.R$dimen");
            obj = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    public static Activity toActivity(Context context) {
        // Application and Service contexts give null here.
        return context instanceof Activity? (Activity) context : null;
    }

    /**
     * 获取分辨率
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = toActivity(context);
        // Requires an Activity context: with any other context, toActivity returns null and this
        // call throws.
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }


}
