/*
 * Closes the popup on the back key and reports the key consumed only when a showing popup was
 * actually closed, so otherwise the key passes on.
 */
package com.valrotec.util;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
	
	final PopupManager popupManager;
	
	PopupKeyListener(PopupManager popupManager){
		this.popupManager = popupManager;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ret = popupManager.dismiss(true);
		}
		return ret;
	}
}
