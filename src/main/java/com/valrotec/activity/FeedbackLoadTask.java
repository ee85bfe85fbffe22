/*
 * Fetches feedback replies in the background; on the main thread, the activity's dataManager
 * parses them and the list is rebuilt from feedbackStore.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.adapter.FeedbackAdapter;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.util.HttpUtils;

import java.util.List;

class FeedbackLoadTask extends AsyncTask<String, Void, String> {
  final FeedbackActivity outer;

  FeedbackLoadTask(final FeedbackActivity activity) {
    super();
    outer = activity;
  }

  @Override protected String doInBackground(final String... params) {
    return fetchFeedbacks(params);
  }

  /**
   * Arguments are ignored; the URL comes from dataManager.
   */
  protected String fetchFeedbacks(final String... args) {
    return HttpUtils.httpRequest(outer.dataManager.buildLoadUrl());
  }

  @Override protected void onPostExecute(final String result) {
    onFeedbacksLoaded(result);
  }

  /**
   * Clears loadTask so a new load can start. A new adapter is built only when the store has
   * entries. Either way a blank reply-flagged model is appended and selected, so feedbacks and
   * feedbackAdapter must already exist when the store is empty.
   */
  protected void onFeedbacksLoaded(final String result) {
    outer.dismissLoading();
    outer.loadTask = null;
    outer.dataManager.parseFeedbackReplies(result);
    List<FeedbackModel> models = outer.feedbackStore.getAllFeedback();
    if (models != null && models.size() > 0) {
      outer.feedbacks = models;
      outer.feedbackAdapter = new FeedbackAdapter(outer, outer.feedbacks, outer);
      outer.listView.setAdapter(outer.feedbackAdapter);
      outer.listView.setSelection(outer.listView.getCount() - 1);
    }
    FeedbackModel empty = new FeedbackModel();
    empty.setReply(true);
    outer.feedbacks.add(empty);
    outer.listView.setSelection(outer.feedbacks.size() - 1);
    outer.feedbackAdapter.setSelectedPosition(outer.feedbacks.size() - 1);
    outer.feedbackAdapter.notifyDataSetChanged();
  }

  @Override protected void onPreExecute() {
    outer.showLoading();
  }
}
