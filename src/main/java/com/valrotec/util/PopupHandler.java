/*
 * Turns PopupManager's delayed message 1 into a dismissal marked as not done by the user, which is
 * how a popup timeout closes it.
 */
package com.valrotec.util;

import android.os.Handler;
import android.os.Message;

class PopupHandler extends Handler {
	
	final PopupManager popupManager;
	
	PopupHandler(PopupManager popupManager){
		this.popupManager = popupManager;
	}
	
	@Override
	public void handleMessage(Message message){
		switch(message.what){
		case 1:
			popupManager.dismiss(false);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
