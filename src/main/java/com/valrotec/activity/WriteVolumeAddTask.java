/*
 * Adds a volume from WriteChapterActivity. The background step posts the book id, title, order and
 * remark, and the main-thread step parses the JSON reply. On success it closes the volume dialog,
 * builds the new volume from the reply's data field and the sent values, appends it to volumeList
 * and makes it the current volume. An expired session opens login, and any other code shows the
 * server's message.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class WriteVolumeAddTask extends AsyncTask {
    /**
     * Execute arguments kept for onVolumeCreated, in the order [0] title, [1] order, [2] remark.
     */
    String[] arguments;
    final WriteChapterActivity activity;

    WriteVolumeAddTask(WriteChapterActivity activity) {
        this.activity = activity;
    }

    protected String createVolume(String... arguments) {
        this.arguments = arguments;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("bid", activity.bid));
        params.add(new BasicNameValuePair("Remark", arguments[2]));
        params.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        params.add(new BasicNameValuePair("volumeTitle", arguments[0]));
        params.add(new BasicNameValuePair("volumeOrder", arguments[1]));
        List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
        return HttpUtils.httpPost(ApiUrls.ADD_VOLUME_URL, encoded);
    }

    protected void onVolumeCreated(String response) {
        activity.dismissLoading();
        // Cleared before the reply is checked, so every path leaves the reference null.
        activity.volumeAddTask = null;
        if (TextUtils.isEmpty(response)) {
            activity.showToast(R.string.book_edit_failed);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric code becomes -1 instead of throwing, and is then checked
            // like any other code.
            int code = json.optInt("code", -1);
            if (activity.isSuccessCode(code)) {
                activity.volumeDialog.dismiss();
                activity.showToast(R.string.volume_edit_success);
                // The resultDelivered flag ensures the OK result is set once, however many volumes are
                // added.
                if (!activity.resultDelivered) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.resultDelivered = true;
                }
                VolumeModel volume = new VolumeModel();
                // The new volume id comes from the reply's data field; optString gives "" when
                // that field is absent.
                activity.volumeId = json.optString("data");
                activity.volumeName = arguments[0];
                volume.setVolumeId(activity.volumeId);
                volume.setVolumeName(activity.volumeName);
                volume.setVolumeOrder(arguments[1]);
                volume.setVolumeRemark(arguments[2]);
                activity.volumeList.add(volume);
                activity.volumeView.setText(activity.volumeName);
            } else if (activity.isSessionExpired(code)) {
                activity.openLogin(2006);
            } else {
                // The msg is shown as returned, which is empty text when the reply has none.
                activity.showToast(json.optString("msg"));
            }
        } catch (Exception e) {
            // Parse errors and other exceptions are printed without a toast.
            e.printStackTrace();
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
