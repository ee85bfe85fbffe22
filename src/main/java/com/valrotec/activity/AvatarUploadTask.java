/*
 * Uploads a new avatar image for the signed-in user and, on success, stores a local copy and
 * reloads the user center page. doInBackground sends the file at params[0] with the access token
 * through HttpUtils.uploadFile, and onPostExecute hands the response to handleUploadResult, which
 * reports errors as toasts and then clears the activity's uploadTask field.
 */
package com.valrotec.activity;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

class AvatarUploadTask extends AsyncTask<String, Integer, String> {
    final UserCenterActivity activity;

    AvatarUploadTask(final UserCenterActivity activity) {
        this.activity = activity;
    }

    protected String upload(String... params) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        postParams.add(new BasicNameValuePair("action", "saveavatar"));

        List<NameValuePair> fileParams = ParamEncoder.encodeParams(postParams);

        String result = HttpUtils.uploadFile(ApiUrls.SAVE_AVATAR_URL, params[0], fileParams);
        return result;
    }

    protected void handleUploadResult(String result) {
        activity.dismissLoading();

        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject ret = new JSONObject(result);
                int code = ret.optInt("code", -1);
                if (activity.isSuccessCode(code)) {
                    UserDAO ud = new UserDAO();
                    // The stored picture is decoded from activity.cameraTmpPath rather than from
                    // params[0].
                    ud.saveUserCover(BitmapFactory.decodeFile(activity.cameraTmpPath));
                    activity.webView.reload();
                } else {
                    activity.showToast(ret.optString("msg"));
                }

            } else {
                // An empty response and any exception while parsing both show the same network
                // error toast.
                activity.showToast(R.string.net_work_error_info);
            }
        } catch (Exception e) {
            activity.showToast(R.string.net_work_error_info);
            e.printStackTrace();
        }
        // Runs after every branch above, including the exception path.
        activity.uploadTask = null;
    }

    @Override
    protected String doInBackground(String... params) {
        return upload(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleUploadResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
