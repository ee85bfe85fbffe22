/*
 * Background task that publishes a chapter held by PublishActivity. onPreExecute shows the
 * activity's loading view. doInBackground reads chapterModel and the activity's flags, builds the
 * form fields, encodes them with ParamEncoder and posts them to the add or edit URL. onPostExecute
 * closes the loading view, clears activity.publishTask and passes the raw response string to
 * handlePublishResult. The activity's fields are read on the worker thread, so they must be set
 * before execute is called.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求Task
 * 
 */
class PublishChapterTask extends AsyncTask<String, Void, String> {
	/**
	 * 父Activity
	 */
	final PublishActivity activity;

	PublishChapterTask(PublishActivity activity) {
		this.activity = activity;
	}

	/**
	 * 发送网络请求
	 */
	protected String sendChapterRequest(String[] params) {
		// Stays null when the activity has no chapterModel; no request is sent and
		// handlePublishResult then receives null.
		String response = null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (this.activity.chapterModel != null) {
			list.add(new BasicNameValuePair("userToken", this.activity
					.getAccessToken()));
			list.add(new BasicNameValuePair("bid", this.activity.chapterModel.getBid()));
			list.add(new BasicNameValuePair("isVip", String
					.valueOf(this.activity.isVipBook)));
			list.add(new BasicNameValuePair("vid",
					this.activity.chapterModel.getVolumeId()));
			list.add(new BasicNameValuePair("titleNo",
					this.activity.chapterModel.getChapterNO()));
			// titleContent and chapterTitle both carry the chapter name.
			list.add(new BasicNameValuePair("titleContent",
					this.activity.chapterModel.getChapterName()));
			list.add(new BasicNameValuePair("chapterTitle",
					this.activity.chapterModel.getChapterName()));
			list.add(new BasicNameValuePair("chapterContent",
					this.activity.chapterModel.getChapterContent()));

			// For a timed publish the caller must pass the scheduled time as the first execute
			// argument, and both isAuto and isDraft become 1; an immediate publish sends 0, 0 and
			// an empty autoTime.
			if (this.activity.timedPublish) {
				list.add(new BasicNameValuePair("isAuto", "1"));
				list.add(new BasicNameValuePair("isDraft", "1"));
				list.add(new BasicNameValuePair("autoTime", params[0]));
			} else {
				list.add(new BasicNameValuePair("isAuto", "0"));
				list.add(new BasicNameValuePair("isDraft", "0"));
				list.add(new BasicNameValuePair("autoTime", ""));
			}

			// Action is appended before encoding, so it is encoded with the rest. An edit adds cid
			// and posts to EDIT_CHAPTER_URL; a new chapter posts to ADD_CHAPTER_URL.
			if (this.activity.isEdit) {
				list.add(new BasicNameValuePair("cid", this.activity.chapterId));
				list.add(new BasicNameValuePair("action", "editchapter"));
				List<NameValuePair> encoded = ParamEncoder.encodeParams(list);
				response = HttpUtils.httpPost(ApiUrls.EDIT_CHAPTER_URL, encoded);
			} else {
				list.add(new BasicNameValuePair("action", "addChapter"));
				List<NameValuePair> encoded = ParamEncoder.encodeParams(list);
				response = HttpUtils.httpPost(ApiUrls.ADD_CHAPTER_URL, encoded);
			}

		}
		return response;
	}

	/**
	 * 处理网络请求的响应内容
	 * 
	 * @param response
	 */
	protected void handleChapterResponse(String response) {
		// Runs on the main thread; publishTask is cleared before handlePublishResult runs, so the
		// activity no longer holds this finished task while it handles the result.
		this.activity.dismissLoading();
		this.activity.publishTask = null;
		this.activity.handlePublishResult(response);
	}

	@Override
	protected String doInBackground(String... params) {
		return sendChapterRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleChapterResponse(result);
	}

	@Override
	protected void onPreExecute() {
		this.activity.showLoading();
	}

}
