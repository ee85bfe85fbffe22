/*
 * Creates a new book on the server from the values gathered in WriteActivity, uploading the cover
 * image along with the form fields. onPreExecute shows the loading indicator, doInBackground
 * builds and sends the request through addWork with the user token as its first argument, and
 * onPostExecute passes the response text to handleAddWorkResult. The class and subclass ids and
 * names come from the pairs that ClassSelectListener and SubClassSelectListener fill, and the
 * labels come from the activity's tag cloud.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

class AddWorkTask extends AsyncTask<String, Integer, String> {
    final WriteActivity activity;

    AddWorkTask(final WriteActivity activity) {
        this.activity = activity;
    }

    /**
     * params[0] must be the user token; every other field is read from the activity, and the cover
     * file path is WriteActivity.COVER_PATH.
     */
    protected String addWork(String... params) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("IsApp", "1"));
        paramList.add(new BasicNameValuePair("action", "addAuthorWorks"));
        paramList.add(new BasicNameValuePair("booktitle", activity.bookTitle));
        paramList.add(new BasicNameValuePair("userToken", params[0]));
        paramList.add(new BasicNameValuePair("tclassid", activity.classIds.first));
        paramList.add(new BasicNameValuePair("tclass", activity.classNames.first));
        paramList.add(new BasicNameValuePair("nclassid", activity.classIds.second));
        paramList.add(new BasicNameValuePair("nclass", activity.classNames.second));
        paramList.add(new BasicNameValuePair("Introduction", activity.introduction));

        // Joins the chosen tags with commas and also stores the joined string on the activity, so
        // ["a","b","c"] becomes "a,b,c" and an empty tag list gives "".
        List<String> selected = activity.tagCloud.getTags();
        activity.labels = "";
        for (int i = 0; i < selected.size(); ++i) {
            activity.labels += selected.get(i);
            if (i != selected.size() - 1) {
                activity.labels += ",";
            }
        }
        paramList.add(new BasicNameValuePair("Labels", activity.labels));

        List<NameValuePair> fileParams = ParamEncoder.encodeParams(paramList);
        return HttpUtils.uploadFile(ApiUrls.ADD_AUTHOR_WORKS_URL, WriteActivity.COVER_PATH, fileParams);
    }

    /**
     * A missing "code" reads as -1 and falls to the message branch; an empty result only hides the
     * loading indicator, and a response that is not JSON is caught and printed without any toast.
     */
    protected void handleAddWorkResult(String result) {
        activity.dismissLoading();

        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code", -1);
                if (activity.isSuccessCode(code)) {
                    activity.showToast(R.string.create_book_success);
                    activity.openBookDetail(json.optInt("data", 0));
                } else if (activity.isSessionExpired(code)) {
                    activity.openLogin(1);
                } else {
                    String msg = json.optString("msg");
                    activity.showToast(TextUtils.isEmpty(msg) ? activity.getString(R.string.handler_faield) : msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return addWork(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleAddWorkResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
