/*
 * Saves a book's edited settings from WriteBookSettingActivity. The background step builds a form
 * from the activity's fields and posts it, as a multipart upload with the cover file when the
 * cover was changed. The main-thread step reads the JSON reply and then saves the result, sends
 * the user to login when the session has expired, or shows an error toast.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class EditBookInfoTask extends AsyncTask {
    final WriteBookSettingActivity activity;

    EditBookInfoTask(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * arguments[0] is sent as the userToken; the other values come from the activity's fields.
     */
    protected String editWorks(String... arguments) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("IsApp", "1"));
        params.add(new BasicNameValuePair("bid", String.valueOf
                (activity.bookModel.getBid())));
        params.add(new BasicNameValuePair("booktitle", activity.bookTitle));
        params.add(new BasicNameValuePair("userToken", arguments[0]));
        // isPublic maps to state "0", and any other case sends "9".
        params.add(new BasicNameValuePair("state", activity.isPublic ? "0" : "9"));

        params.add(new BasicNameValuePair("tclassid", activity.tClassId));
        params.add(new BasicNameValuePair("tclass", activity.tClassName));
        params.add(new BasicNameValuePair("nclassid", activity.nClassId));
        params.add(new BasicNameValuePair("nclass", activity.nClassName));
        params.add(new BasicNameValuePair("Introduction", activity.introduction));
        List<String> labelList = activity.tagCloud.getTags();
        // Tags are joined with commas and no trailing comma, so [a, b, c] gives "a,b,c" and an
        // empty list gives "". The joined text is also stored back in activity.labels.
        activity.labels = "";
        for (int i = 0; i < labelList.size(); i++) {
            activity.labels += labelList.get(i);
            if (i != labelList.size() - 1) {
                activity.labels += ",";
            }
        }
        params.add(new BasicNameValuePair("Labels", activity.labels));

        params.add(new BasicNameValuePair(
                "action", "editAuthorWorks"));

        List<NameValuePair> encoded = ParamEncoder.encodeParams(params);
        // Upload the cover file together with the form when it was changed
        if (activity.hasEditedCover) {
            return HttpUtils.uploadFile(ApiUrls.EDIT_AUTHOR_WORKS_URL,
                    WriteBookSettingActivity.BOOK_COVER_PATH, encoded);
        }
        return HttpUtils.httpPost(ApiUrls.EDIT_AUTHOR_WORKS_URL, encoded);
    }

    protected void onWorksEdited(String response) {
        activity.dismissLoading();
        // For a null or empty reply, the toast depends on the network: the edit-failed message
        // when the network is up, and the network-unavailable message when it is not.
        if (TextUtils.isEmpty(response)) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
            activity.showToast(activity.getResources().getString(
                    isNetworkAvailable ? R.string.book_edit_failed :
                            R.string.message_network_unavailable));
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when code is missing or not numeric, and the catch below then shows
            // the edit-failed toast.
            int code = json.getInt("code");
            if (activity.isSuccessCode(code)) {
                activity.saveResult();
            } else if (activity.isSessionExpired(code)) {
                activity.openLogin(1);
            } else {
                // A missing or blank msg falls back to the generic edit-failed text.
                String message = json.optString("msg");
                activity.showToast(TextUtils.isEmpty(message) ?
                        activity.getString(R.string.book_edit_failed) : message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast(activity.getString(R.string.book_edit_failed));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return editWorks((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onWorksEdited((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
