/*
 * Starts X5 web core setup when the service is created. It calls QbSdk.initX5Environment with an
 * X5PreInitCallback that only logs, then calls QbSdk.preInit unless QbSdk already reports the core
 * initialised. It offers no binding.
 */
package com.valrotec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;
import com.valrotec.util.Logger;

public class PreLoadX5Service extends Service {
    //x5内核初始化接口
    QbSdk.PreInitCallback initCallback = new X5PreInitCallback(this);

    private void initX5Core() {
        QbSdk.initX5Environment(getApplicationContext(), initCallback);
        Logger.debug("haha", "预加载中...");
    }

    //x5内核预加载
    private void preInitX5WebCore() {
        if (!QbSdk.isTbsCoreInited()) {
            Logger.debug("haha", "预加载中...preinitX5WebCore");
            QbSdk.preInit(getApplicationContext(), null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initX5Core();
        preInitX5WebCore();
    }
}
