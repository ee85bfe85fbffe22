/*
 * Downloads one bitmap on a background thread and posts it, paired with its callback, to
 * HttpUtils.callbackHandler, whose thread then runs the callback.
 */
package com.valrotec.util;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Pair;

import com.valrotec.callback.BitmapCallback;

final class BitmapRequestThread extends Thread {
	final String url;
	final BitmapCallback callback;

	BitmapRequestThread(String url, BitmapCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			bitmap = HttpUtils.downloadBitmap(url);
		} catch (Exception e) {
			Logger.info("onHttpRequestResult", e.getMessage());
			e.printStackTrace();
		}
		// Posted even when the download failed, so the callback always runs, receiving null in
		// that case.
		Message msg = HttpUtils.callbackHandler.obtainMessage(1, new Pair<BitmapCallback, Bitmap>(
				callback, bitmap));
		HttpUtils.callbackHandler.sendMessage(msg);
	}
}
