/*
 * onCreate runs the SDK and helper set-up in a fixed order. It publishes the static instance,
 * starts the X5 preload service and finally sends a launch-statistics request. The getters and
 * setters let screens share the current work's details and bitmaps through that instance. The
 * values live only in memory, so they are lost when the process ends. This object is also the X5
 * pre-init callback, but both callbacks are empty.
 */
package com.valrotec.application;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.stetho.Stetho;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbSdk.PreInitCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.ContextHolder;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.service.PreLoadX5Service;
import com.valrotec.util.ChannelUtil;
import com.valrotec.util.CrashHandler;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.DomainConfig;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;

import java.util.HashMap;
import java.util.List;

/**
 * Application that initialises SDKs at start-up. It keeps process-wide state in memory: the
 * current work's id, title and cover, the volume list, and bitmaps.
 */
public class MyApplication extends Application implements PreInitCallback {
    /**
     * Assigned partway through onCreate and null before onCreate runs.
     */
    public static MyApplication instance;
    private String bookTitle;
    private String bookCover;
    private List<VolumeModel> volumeList;
    private int bookId;
    private Bitmap shareBitmap;
    private Bitmap cachedBitmap;
    private void reportAppLaunch(){
        // Stays empty when no stored user info exists, and is formatted into the URL as is.
        String userId="";
        UserDAO userDAO=new UserDAO();
        UserInfoModel userInfo=userDAO.getUserInfo();
        if(userInfo!=null){
            userId=userInfo.getUserId();
        }
        String manufacture= DeviceUtil.getManufacturer();
        String ipAddress=DeviceUtil.getIpAddress(this);
        // Fills the statistics URL template with user id, manufacturer and IP in that order, then
        // passes the result to ParamEncoder.signUrl.
        String url=ParamEncoder.signUrl(String.format(ApiUrls.ACTIVE_STATISTICS_URL, userId, manufacture, ipAddress));
        // The second argument is null, and onCreate does not wait for or inspect any result.
        HttpUtils.httpRequestAsync(url, null);
    }
    private void startPreLoadService() {
        Intent intent = new Intent(this, PreLoadX5Service.class);
        startService(intent);
    }

    public List<VolumeModel> getVolumeList() {
        return volumeList;
    }

    public void setBookId(int bookId){
        this.bookId=bookId;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setVolumeList(List<VolumeModel> volumeList) {
        this.volumeList = volumeList;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void setCachedBitmap(Bitmap cachedBitmap) {
        this.cachedBitmap = cachedBitmap;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    /**
     * Returns 0 until setBookId is called.
     */
    public int getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookCover() {
        return bookCover;
    }

    @Override
    public void onCreate() {
        // The order matters: `instance` is set only after the analytics calls, and initTbsSettings
        // runs after initX5Environment. The launch report comes last, after the HTTP client,
        // ContextHolder and the other helpers above have been set up.
        super.onCreate();
        Logger.cleanOldLogs();
        DomainConfig.getInstance(this);
        HttpUtils.getClient();
        ShareSDK.initSDK(this);
        ContextHolder.getInstance(this);
        ChannelUtil.init(this);
        UMConfigure.init(this,2,"");
        MobclickAgent.onEvent(this, "start_app_count");
        instance=this;
        // Passing `this` as the callback routes the X5 init results to onCoreInitFinished and
        // onViewInitFinished below.
        QbSdk.initX5Environment(this,this);
        Stetho.initializeWithDefaults(this);
        CrashHandler.getInstance().init(getApplicationContext());
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        startPreLoadService();
        reportAppLaunch();
    }

    @Override
    public void onCoreInitFinished() {

    }

    @Override
    public void onViewInitFinished(boolean isX5) {

    }

}
