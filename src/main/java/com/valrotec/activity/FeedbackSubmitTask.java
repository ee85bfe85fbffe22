/*
 * Posts one feedback entry to ADD_FEEDBACK_URL off the main thread, showing loading before and
 * hiding it after. The entry is kept in the activity's pendingFeedback. An entry with an image
 * path goes out as a file upload and a text entry as a form post; both carry the user token and
 * action fields encoded by ParamEncoder.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.data.ApiUrls;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one feedback entry in the background and hands the raw response to
 * FeedbackActivity.handleSubmitResult.
 */
class FeedbackSubmitTask extends AsyncTask<FeedbackModel, Void, String> {
  final FeedbackActivity outer;

  FeedbackSubmitTask(final FeedbackActivity activity) {
    super();
    outer = activity;
  }

  @Override protected String doInBackground(final FeedbackModel... params) {
    return submitFeedback(params);
  }

  /**
   * Only the first argument is used. A null entry leaves the result null, which still reaches
   * handleSubmitResult.
   */
  protected String submitFeedback(final FeedbackModel... params) {
    outer.pendingFeedback = params[0];
    String result = null;
    if (outer.pendingFeedback != null) {
      List<NameValuePair> pairs = new ArrayList<>();
      pairs.add(new BasicNameValuePair("userToken", outer.dataManager.getUserToken()));
      pairs.add(new BasicNameValuePair("action", "addUserFeedback"));
      // With an image, the contents field is not sent; only the file and ispic "true" describe the
      // entry.
      if (!TextUtils.isEmpty(outer.pendingFeedback.getFeedbackImagePath())) {
        pairs.add(new BasicNameValuePair("ispic", "true"));
        List<NameValuePair> encoded = ParamEncoder.encodeParams(pairs);
        result = HttpUtils.uploadFile(ApiUrls.ADD_FEEDBACK_URL, outer.pendingFeedback.getFeedbackImagePath(), encoded);
      } else {
        pairs.add(new BasicNameValuePair("ispic", "false"));
        pairs.add(new BasicNameValuePair("contents", outer.pendingFeedback.getFeedbackContent()));
        List<NameValuePair> encoded = ParamEncoder.encodeParams(pairs);
        result = HttpUtils.httpPost(ApiUrls.ADD_FEEDBACK_URL, encoded);
      }
    }
    return result;
  }

  @Override protected void onPostExecute(final String result) {
    onSubmitted(result);
  }

  @Override protected void onPreExecute() {
    outer.showLoading();
  }

  /**
   * Clears sendTask so another submission can start, and hides loading before the result handler
   * runs.
   */
  protected void onSubmitted(final String result) {
    outer.sendTask = null;
    outer.dismissLoading();
    outer.handleSubmitResult(result);
  }
}
