/*
 * Deletes the volume currently selected in WriteBookDetailActivity from its book. onPreExecute
 * shows the loading indicator, doInBackground posts the book id, access token and
 * activity.currentVolume's id, and onPostExecute hands the response to the activity and then
 * reloads its volume list.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

class DeleteVolumeTask extends AsyncTask<String, Integer, String> {

    final WriteBookDetailActivity activity;

    DeleteVolumeTask(final WriteBookDetailActivity activity) {
        this.activity = activity;
    }

    protected String deleteVolume(String... params) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("bid", String.valueOf(activity.bookId)));
        paramList.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        // currentVolume must be set before execute is called, since its id is read here on the
        // background thread.
        paramList.add(new BasicNameValuePair("id", activity.currentVolume.getVolumeId()));
        paramList.add(new BasicNameValuePair("action", "delVolume"));

        List<NameValuePair> fileParams = ParamEncoder.encodeParams(paramList);
        return HttpUtils.httpPost(ApiUrls.DEL_VOLUME_URL, fileParams);
    }

    protected void handleDeleteVolumeResult(String result) {
        activity.dismissLoading();
        activity.handleDeleteResponse(result);
        // The list is reloaded whatever handleDeleteResponse made of the result, and the
        // activity's deleteVolumeTask reference is cleared last.
        activity.reloadVolumes();
        activity.deleteVolumeTask = null;
    }

    @Override
    protected String doInBackground(String... params) {
        return deleteVolume(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleDeleteVolumeResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
