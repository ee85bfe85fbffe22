/*
 * Creates or edits a volume of the book open in WriteBookDetailActivity. execute takes the title,
 * order and remark as params[0] to params[2]. doInBackground posts them with the access token and
 * book id, choosing the edit or add endpoint by activity.isEditMode, and onPostExecute passes the
 * response to handleAddResponse in both cases.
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

class SaveVolumeTask extends AsyncTask<String, Integer, String> {

    final WriteBookDetailActivity activity;

    SaveVolumeTask(final WriteBookDetailActivity activity) {
        this.activity = activity;
    }

    protected String saveVolume(String... params) {
        String result;
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        paramList.add(new BasicNameValuePair("bid", String.valueOf(activity.bookId)));
        // The remark is read first, so passing fewer than three arguments throws before any
        // request is sent.
        paramList.add(new BasicNameValuePair("Remark", params[2]));
        paramList.add(new BasicNameValuePair("volumeTitle", params[0]));
        paramList.add(new BasicNameValuePair("volumeOrder", params[1]));

        // Edit mode also sends the current volume's id, so currentVolume must be set; add mode
        // sends no id.
        if (activity.isEditMode) {
            paramList.add(new BasicNameValuePair("id", activity.currentVolume.getVolumeId()));
            paramList.add(new BasicNameValuePair("action", "editVolume"));
            List<NameValuePair> fileParams = ParamEncoder.encodeParams(paramList);
            result = HttpUtils.httpPost(ApiUrls.EDIT_VOLUME_URL, fileParams);
        } else {
            paramList.add(new BasicNameValuePair("action", "addVolume"));
            List<NameValuePair> fileParams = ParamEncoder.encodeParams(paramList);
            result = HttpUtils.httpPost(ApiUrls.ADD_VOLUME_URL, fileParams);
        }
        return result;
    }

    protected void handleSaveVolumeResult(String result) {
        activity.dismissLoading();
        // Unlike DeleteVolumeTask, this clears no task reference on the activity and does not
        // reload the volumes itself.
        activity.handleAddResponse(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return saveVolume(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleSaveVolumeResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
