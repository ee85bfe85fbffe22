/*
 * Turns the FinalHttp callbacks for one download task into Messages on the service's handler.
 * Progress goes through sendProgress. Success first renames the ".tmp" file to the task's file
 * name, then sends what 1. Failure sends what 3. DownloadHandler handles all of these on its own
 * thread.
 */
package com.valrotec.service;

import android.os.Message;

import com.valrotec.data.model.DownloadTaskModel;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

class DownloadCallback extends AjaxCallBack<File> {
    final DownloadFileService service;
    private DownloadTaskModel task;

    public DownloadCallback(DownloadFileService service, DownloadTaskModel task) {
        this.service = service;
        this.task = task;
    }

    /**
     * Wraps the task with a status code; DownloadHandler reads 1 as finished and 3 as failed.
     */
    public void sendStatus(int what) {
        Message message = new Message();
        message.obj = task;
        message.what = what;
        service.handler.sendMessage(message);
    }

    @Override
    public void onLoading(long count, long current) {
        super.onLoading(count, current);
        service.sendProgress(task, count, current);
    }

    @Override
    public void onSuccess(File file) {
        super.onSuccess(file);
        file.renameTo(new File(task.getFileName()));
        sendStatus(1);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        sendStatus(3);
    }
}
