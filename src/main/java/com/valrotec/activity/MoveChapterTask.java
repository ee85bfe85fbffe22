/*
 * Moves a chapter in ChapterSorAcvity's book by posting the chapter, book, volume and target
 * chapter ids in the background, then passing the reply to handleChapterResponse. The ids are read
 * from the activity's fields when the background step runs, and the execute arguments are not
 * read.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class MoveChapterTask extends AsyncTask {
    final ChapterSorAcvity activity;

    MoveChapterTask(ChapterSorAcvity activity) {
        this.activity = activity;
    }

    protected String moveChapter(String... params) {
        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("cid", activity.chapterId));
        queryParams.add(new BasicNameValuePair("bid", activity.bookId));
        queryParams.add(new BasicNameValuePair("vid", activity.volumeId));
        // tcid carries previousChapterId, which VolumeItemClickListener resets to "0" whenever a
        // volume is picked.
        queryParams.add(new BasicNameValuePair("tcid", activity.previousChapterId));
        queryParams.add(new BasicNameValuePair("action", "movechapter"));
        queryParams.add(new BasicNameValuePair("userToken", activity.getAccessToken()));

        List<NameValuePair> encoded = ParamEncoder.encodeParams(queryParams);
        return HttpUtils.httpPost(ApiUrls.MOVE_CHAPTER_URL, encoded);
    }

    /**
     * Loading is dismissed before the reply is handled, so any dialog or toast shown by
     * handleChapterResponse is not covered by the loading indicator.
     */
    protected void onChapterMoved(String response) {
        activity.dismissLoading();
        activity.handleChapterResponse(response);
        // Drops the activity's moveChapterTask reference after the reply is handled.
        activity.moveChapterTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return moveChapter((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onChapterMoved((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
