/*
 * Receives notice that PopupManager closed its popup.
 */
package com.valrotec.util;

public interface PopupCallback {
	/**
	 * True for the back key or exit view, false for the timeout.
	 */
	public void onDismiss(boolean dismissedByUser);
}
