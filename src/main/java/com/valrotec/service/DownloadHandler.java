/*
 * Handles the service's task messages on the handler thread: 1 is success, 2 is progress and 3 is
 * failure. Each message carries the DownloadTaskModel in obj, and the handler follows the task's
 * notification, broadcast and install flags.
 */
package com.valrotec.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valrotec.data.model.DownloadTaskModel;

class DownloadHandler extends Handler {
    final DownloadFileService service;

    DownloadHandler(DownloadFileService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadTaskModel task = (DownloadTaskModel) msg.obj;
        Bundle data;
        switch (msg.what) {
            case 1:
                if (task.getNeedShowNotification()) {
                    // Removes the progress notification, which was posted with FLAG_NO_CLEAR and
                    // would otherwise stay.
                    service.notificationManager.cancel(task.getNotificationId());// 取消上一次的
                }
                if (task.getNeedInstall()) {
                    // getFileName is the final path after the rename, so the installer receives
                    // the completed file, not the ".tmp" one.
                    service.installApk(task.getFileName());
                }
                service.finishTask(true, task);
                break;
            case 2:
                data = msg.getData();
                int totalSize = data.getInt("totalSize");
                int curSize = data.getInt("currentSize");
                if (task.getNeedShowNotification()) {
                    service.showNotification(task, "正在下载中", totalSize, curSize, false);
                }
                if (task.getNeedBroadcast()) {
                    Intent intent = new Intent("com.valrotec.DOWNLOAD_FILE_PROGRESS_ACTION");
                    intent.putExtra("arg", task.getArg());
                    intent.putExtra("totalSize", totalSize);
                    intent.putExtra("curDownloadSize", curSize);
                    service.sendBroadcast(intent);
                }
                break;
            case 3:
                if (task.getNeedShowNotification()) {
                    // Zero sizes take the unknown-size branch in showNotification, and the failure
                    // flag makes this notification auto-cancel.
                    service.showNotification(task, "下载失败", 0, 0, true);
                }
                service.finishTask(false, task);
                break;
        }
    }
}
