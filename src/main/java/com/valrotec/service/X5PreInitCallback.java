/*
 * Receives QbSdk pre-initialisation events for PreLoadX5Service and only logs them under the
 * "haha" tag: the core-finished event and whether the X5 view is used.
 */
package com.valrotec.service;

import com.tencent.smtt.sdk.QbSdk;
import com.valrotec.util.Logger;

class X5PreInitCallback implements QbSdk.PreInitCallback {
    final PreLoadX5Service service;

    X5PreInitCallback(PreLoadX5Service service) {
        this.service = service;
    }

    @Override
    public void onCoreInitFinished() {
        Logger.debug("haha", "预加载中...onCoreInitFinished");
    }

    /**
     * 预初始化结束
     *
     * @param isX5 是否使用X5内核
     */
    @Override
    public void onViewInitFinished(boolean isX5) {
        Logger.debug("haha", " onViewInitFinished is " + isX5);
    }
}
