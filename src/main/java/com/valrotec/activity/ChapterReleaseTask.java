/*
 * Posts a release or delete action for one chapter of WriteBookDetailActivity in the background,
 * showing loading first and passing the reply to handleSubmitResponse. The chapter is found by a
 * volume index and a chapter index, and isRepublish picks both the action name and the endpoint.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.data.ApiUrls;
import com.valrotec.data.model.ChapterInVolumeModel;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ChapterReleaseTask extends AsyncTask {
    final WriteBookDetailActivity activity;

    ChapterReleaseTask(WriteBookDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * integers[0] indexes volumeList and integers[1] indexes that volume's chapter list; for
     * example, (1, 4) selects the fifth chapter of the second volume.
     */
    protected String releaseChapter(Integer... integers) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userToken", activity.getAccessToken()));

        VolumeModel volume = activity.volumeList.get(integers[0]);
        ChapterInVolumeModel chapter = volume.getChapterList().get(integers[1]);
        String cid = chapter.getCid();

        params.add(new BasicNameValuePair("cid", cid));
        if (activity.isRepublish) {
            params.add(new BasicNameValuePair("action", "delChapter"));
        } else {
            params.add(new BasicNameValuePair("action", "releasechapter"));
        }

        // Encoding runs after every parameter has been added, so the action chosen above is part
        // of the signed set.
        List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
        String url = activity.isRepublish ? ApiUrls.DEL_CHAPTER_URL : ApiUrls.RELEASE_CHAPTER_URL;
        return HttpUtils.httpPost(url, encoded);
    }

    protected void onChapterReleased(String response) {
        activity.dismissLoading();
        activity.handleSubmitResponse(response);
        // Clears the activity's reference to this task after the reply is handled.
        activity.publishChapterTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return releaseChapter((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onChapterReleased((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
