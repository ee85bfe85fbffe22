/*
 * Runs httpRequest on its own thread and posts the text, or null, with the callback to
 * HttpUtils.callbackHandler as code 0.
 */
package com.valrotec.util;

import android.os.Message;
import android.util.Pair;

import com.valrotec.callback.StringCallback;

final class StringRequestThread extends Thread {
	final String url;
	final StringCallback callback;

	StringRequestThread(String url, StringCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		String result;
		try {
			result = HttpUtils.httpRequest(url);

			Message msg = HttpUtils.callbackHandler.obtainMessage(0,
					new Pair<StringCallback, String>(callback, result));
			HttpUtils.callbackHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
