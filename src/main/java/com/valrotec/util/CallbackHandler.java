/*
 * Runs request callbacks on the thread whose Looper this handler is bound to: worker threads post
 * a Pair of listener and result, and the message code picks the listener type to cast to.
 */
package com.valrotec.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import java.io.File;

import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.OnFileReadyListener;
import com.valrotec.callback.StringCallback;

final class CallbackHandler extends Handler {
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Codes must match the senders: 0 carries a String result, 1 a Bitmap, 2 a File; any other
		// code is ignored.
		switch (msg.what) {
		case 0:
            Pair<StringCallback, String> pairString = (Pair<StringCallback, String>) msg.obj;
            // A null pair or null listener drops the result silently, while a null result is still
            // passed on to the listener.
            if (null != pairString) {
                if (null != pairString.first) {
                    pairString.first.onResult(pairString.second);
                }
            }
			break;
		case 1:
            Pair<BitmapCallback, Bitmap> pairBitmap = (Pair<BitmapCallback, Bitmap>) msg.obj;
            if (null != pairBitmap) {
                if (null != pairBitmap.first) {
                    pairBitmap.first.onBitmapReady(pairBitmap.second);
                }
            }
			break;
		case 2:
			Pair<OnFileReadyListener, File> pairFile = (Pair<OnFileReadyListener, File>) msg.obj;
			if (null != pairFile) {
				if (null != pairFile.first) {
					pairFile.first.onFileReady(pairFile.second);
				}
			}
			break;

		default:
			break;
		}
	}
	
}
