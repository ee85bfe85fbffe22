/*
 * Downloads files for intents that carry a serialized DownloadTaskModel under "param", keeping
 * each running task in a static map keyed by URL. Each download writes to the task's file name
 * plus ".tmp" and reports through DownloadCallback. Every update becomes a Message on the handler,
 * which DownloadHandler turns into notifications, broadcasts, an optional APK install and finally
 * finishTask. finishTask drops the task and stops the service once none remain. onDestroy clears
 * the static state so isTaskRunning then reports false.
 */
package com.valrotec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.valrotec.R;
import com.valrotec.data.model.DownloadTaskModel;

import net.tsz.afinal.FinalHttp;

import java.io.File;
import java.util.HashMap;

public class DownloadFileService extends Service {
    /**
     * Static so isTaskRunning can answer without a service reference; created in onCreate and set
     * to null in onDestroy, so it exists only while an instance lives.
     */
    private static HashMap<String, DownloadTaskModel> downloadTasks;

    private static DownloadFileService instance = null;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the service, and all download updates are handled there.
     */
    Handler handler = new DownloadHandler(this);
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        downloadTasks = new HashMap<>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        instance = null;
        downloadTasks = null;
        Log.i("DownloadFileService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DownloadFileService", (intent == null) + "");
        if (intent != null) {
            DownloadTaskModel downloadTask = (DownloadTaskModel) intent.getSerializableExtra("param");
            if (downloadTask != null) {
                String taskUrl = downloadTask.getTaskUrl();
                if (!TextUtils.isEmpty(taskUrl)) {
                    // Registering before the download starts makes isTaskRunning true at once; a
                    // second task with the same URL replaces the stored entry.
                    downloadTasks.put(taskUrl, downloadTask);
                    // 第一次进度提示
                    sendProgress(downloadTask, 0, 0);
                    new FinalHttp().download(taskUrl, downloadTask.getFileName() + ".tmp", new DownloadCallback(this, downloadTask));
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns false when no instance exists or the map has been cleared; otherwise it returns true
     * only if a task with this exact URL is registered.
     */
    public static boolean isTaskRunning(String taskUrl) {
        if (instance == null) {
            return false;
        } else {
            if (downloadTasks == null) {
                return false;
            } else {
                DownloadTaskModel task = downloadTasks.get(taskUrl);
                return task != null;
            }
        }
    }
    /**
     * 进度提示
     */
    final void sendProgress(DownloadTaskModel task, long totalSize, long curDownloadSize) {
        Message message = new Message();
        message.obj = task;
        Bundle bundle = new Bundle();
        bundle.putInt("totalSize", (int) totalSize);
        bundle.putInt("currentSize", (int) curDownloadSize);
        message.what = 2;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 下载状态提示
     */
    final void showNotification(DownloadTaskModel task, String title, long totalSize, long curDownloadSize, boolean isFail) {
        Notification notification = new Notification();// 创建一个通知
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);// 创建一个pendingIntent
        if (isFail) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        notification.icon = R.mipmap.icon_download;
        notification.tickerText = "正在下载";
        notification.contentView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);// 创建RemoteViews
        notification.contentIntent = pendingIntent;
        notification.contentView.setTextViewText(R.id.download_notification_title, task.getTaskName() + title);
        if (totalSize > 0) {
            // Multiplies before dividing so integer division keeps precision: 512 of 2048 bytes
            // gives 51200 / 2048 = 25, shown as "25%".
            int percent = (int) (curDownloadSize * 100 / totalSize);
            notification.contentView.setTextViewText(R.id.download_notification_progresstext, percent + "%");
            notification.contentView.setProgressBar(R.id.download_notification_progressbar, 100, percent, false);
        } else {
            // With no known total it shows the kilobytes received so far, e.g. 3072 bytes as
            // "3K/未知大小", and a full bar; failure calls pass 0 for both sizes and land here.
            notification.contentView.setTextViewText(R.id.download_notification_progresstext, (curDownloadSize / 1024) + "K/未知大小");
            notification.contentView.setProgressBar(R.id.download_notification_progressbar, 100, 100, false);
        }
        // Reusing the task's notification id makes each call replace that task's previous
        // notification instead of adding another.
        notificationManager.notify(task.getNotificationId(), notification);
    }

    /**
     * 完成通知提示和将任务移除队列
     */
    final void finishTask(boolean result, DownloadTaskModel task) {
        if (task.getNeedBroadcast()) {
            Intent intent = new Intent("com.valrotec.DOWNLOAD_FILE_FINISH_ACTION");
            intent.putExtra("arg", task.getArg());
            intent.putExtra("result", result);
            sendBroadcast(intent);
        }
        // Removal is by URL, so isTaskRunning turns false for this task; stopping only when the
        // map is empty keeps other downloads alive.
        downloadTasks.remove(task.getTaskUrl());
        if (downloadTasks.size() == 0) {
            stopSelf();
        }
    }

    /**
     * 直接使用隐式意图的方式安装APK
     */
    final void installApk(String filePath) {
        //这个是安装apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),  "com.valrotec.fileProvider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
