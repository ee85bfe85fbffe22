/*
 * Saves the chapter held in WriteChapterActivity.chapterModel as a draft. The background step
 * posts it either as an edit of an existing chapter or as a new chapter, and the main-thread step
 * reports the outcome. A loading indicator covers the request, and saveTask is cleared when the
 * task finishes.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SaveChapterTask extends AsyncTask {
    final WriteChapterActivity activity;

    SaveChapterTask(WriteChapterActivity activity) {
        this.activity = activity;
    }

    /**
     * The execute arguments are not read; every value comes from the activity and its
     * chapterModel.
     */
    protected String saveChapter(String... arguments) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("IsApp", "1"));
        params.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        params.add(new BasicNameValuePair("bid", activity.chapterModel.getBid()));
        params.add(new BasicNameValuePair("vid", activity.chapterModel.getVolumeId()));
        params.add(new BasicNameValuePair("chapterTitle", activity.chapterModel.getChapterName()));
        params.add(new BasicNameValuePair("chapterContent", activity.chapterModel.getChapterContent()));
        // These four values are fixed on both paths: isDraft 1, isAuto 0, isVip 0 and an empty
        // autoTime.
        params.add(new BasicNameValuePair("isDraft", "1"));
        params.add(new BasicNameValuePair("isAuto", "0"));
        params.add(new BasicNameValuePair("isVip", "0"));
        params.add(new BasicNameValuePair("autoTime", ""));
        params.add(new BasicNameValuePair("titleNo", activity.chapterModel.getChapterNO()));
        // The chapter name is sent twice, as chapterTitle and as titleContent.
        params.add(new BasicNameValuePair("titleContent", activity.chapterModel.getChapterName()));

        // isEdit chooses the path: an edit adds the existing cid and posts editchapter to
        // EDIT_CHAPTER_URL, while a new chapter posts addChapter to ADD_CHAPTER_URL with no cid.
        if (activity.isEdit) {
            params.add(new BasicNameValuePair("cid", activity.cid));
            params.add(new BasicNameValuePair("action", "editchapter"));
            List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
            return HttpUtils.httpPost(ApiUrls.EDIT_CHAPTER_URL, encoded);
        } else {
            params.add(new BasicNameValuePair("action", "addChapter"));
            List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
            return HttpUtils.httpPost(ApiUrls.ADD_CHAPTER_URL, encoded);
        }
    }

    protected void onChapterSaved(String response) {
        activity.dismissLoading();
        // A null or empty reply shows a fixed toast and is not passed to handleSaveResult.
        if (TextUtils.isEmpty(response)) {
            activity.showToast(R.string.write_volume_content_context);
        } else {
            activity.handleSaveResult(response);
        }
        // Cleared on both branches once the reply has been handled.
        activity.saveTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveChapter((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onChapterSaved((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
