/*
 * Builds the form for saving a chapter, posts it off the UI thread and reports the server's answer
 * back to AuthorSayActivity. onPreExecute shows the loading dialog. doInBackground reads the
 * activity's chapterModel, isEdit and cid and returns the raw response. onPostExecute dismisses
 * the dialog, clears the activity's sendTask field and decodes the JSON code. Those activity
 * fields are read on the background thread while the task runs.
 */
package com.valrotec.activity;

import android.app.Activity;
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
import org.json.JSONObject;

/**
 * Sends the chapter of AuthorSayActivity with the text written there (params[0]) as its content.
 * Like the editor's draft save it is sent as a draft; an edit posts the cid to the edit endpoint,
 * a new chapter goes to the add endpoint.
 */
class SendChapterTask extends AsyncTask<String, Void, String> {
    final AuthorSayActivity activity;

    SendChapterTask(AuthorSayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("IsApp", "1"));
        list.add(new BasicNameValuePair("userToken", activity.getAccessToken()));
        // Without a chapterModel, bid, vid and the title fields are left out, and only the content
        // and fixed flags are sent.
        if (activity.chapterModel != null) {
            list.add(new BasicNameValuePair("bid", activity.chapterModel.getBid()));
            list.add(new BasicNameValuePair("vid", activity.chapterModel.getVolumeId()));
            list.add(new BasicNameValuePair("titleNo", activity.chapterModel.getChapterNO()));
            list.add(new BasicNameValuePair("titleContent", activity.chapterModel.getChapterName()));
            // titleContent and chapterTitle both carry the chapter name.
            list.add(new BasicNameValuePair("chapterTitle", activity.chapterModel.getChapterName()));
        }
        list.add(new BasicNameValuePair("chapterContent", params[0]));
        list.add(new BasicNameValuePair("isDraft", "1"));
        list.add(new BasicNameValuePair("isAuto", "0"));
        list.add(new BasicNameValuePair("isVip", "0"));
        // autoTime is sent as an empty value rather than left out of the form.
        list.add(new BasicNameValuePair("autoTime", ""));
        // The edit branch adds cid and its own action and returns early, so exactly one of the two
        // posts runs, and action is always the last parameter.
        if (activity.isEdit) {
            list.add(new BasicNameValuePair("cid", activity.cid));
            list.add(new BasicNameValuePair("action", "editchapter"));
            return HttpUtils.httpPost(ApiUrls.EDIT_CHAPTER_URL, ParamEncoder.encodeParams(list));
        }
        list.add(new BasicNameValuePair("action", "addChapter"));
        return HttpUtils.httpPost(ApiUrls.ADD_CHAPTER_URL, ParamEncoder.encodeParams(list));
    }

    /**
     * Success returns RESULT_OK and closes the screen. An expired session opens login with 121,
     * and onActivityResult sends again.
     */
    @Override
    protected void onPostExecute(String response) {
        activity.dismissLoading();
        // sendTask is cleared before the response is checked, so it is null again after every
        // outcome, including empty and unparseable bodies.
        activity.sendTask = null;
        if (TextUtils.isEmpty(response)) {
            activity.showToast(R.string.write_volume_content_context);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric code becomes -1, which then goes through isSuccessCode and
            // isSessionExpired like any other code.
            int code = json.optInt("code", -1);
            if (activity.isSuccessCode(code)) {
                activity.showToast(R.string.write_save_success);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity.isSessionExpired(code)) {
                activity.openLogin(121);
            } else {
                // optString yields an empty string when msg is absent, so the toast may be blank.
                activity.showToast(json.optString("msg"));
            }
        } catch (Exception e) {
            // A body that is not JSON is only logged: the dialog is already gone and no toast
            // appears.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
