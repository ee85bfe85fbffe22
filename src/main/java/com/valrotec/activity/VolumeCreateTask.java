/*
 * Creates a volume for ChapterSorAcvity's book. The background step posts the title, order and
 * remark with the addVolume action. The main-thread step passes a non-empty reply, together with
 * those same values, to handleVolumeCreated.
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

class VolumeCreateTask extends AsyncTask {
    /**
     * Keeps the execute arguments from the background step so that onVolumeCreated can pass them
     * on.
     */
    String[] arguments;
    final ChapterSorAcvity activity;

    VolumeCreateTask(ChapterSorAcvity activity) {
        this.activity = activity;
    }

    /**
     * At least three arguments are needed, in the order [0] title, [1] order, [2] remark; with
     * fewer, the array access throws.
     */
    protected String createVolume(String... arguments) {
        this.arguments = arguments;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("bid", activity.bookId));
        params.add(new BasicNameValuePair("Remark", arguments[2]));

        params.add(new BasicNameValuePair("volumeTitle", arguments[0]));

        params.add(new BasicNameValuePair("volumeOrder", arguments[1]));

        params.add(new BasicNameValuePair("userToken", activity.getAccessToken()));

        params.add(new BasicNameValuePair("action", "addVolume"));

        List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
        return HttpUtils.httpPost(ApiUrls.ADD_VOLUME_URL, encoded);
    }

    protected void onVolumeCreated(String response) {
        activity.dismissLoading();
        // The task reference is cleared before the reply is checked, so both the empty path and
        // the non-empty path leave it null.
        activity.createVolumeTask = null;
        if (TextUtils.isEmpty(response)) {
            activity.showToast(R.string.book_edit_failed);
        } else {
            activity.handleVolumeCreated(response, arguments[0], arguments[1], arguments[2]);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createVolume((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onVolumeCreated((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
