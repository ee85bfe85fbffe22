/*
 * Keeps the last field given to showSoftInput in a singleton. A later hide() then needs no
 * reference to that field.
 */
package com.valrotec.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 * Opens the soft keyboard on an edit field and closes it again. The field last opened is kept
 * so that hide() can close the keyboard from anywhere, for example before the app exits.
 */
public class KeyboardUtil {

	private static KeyboardUtil instance;

	private View inputView;

	public static synchronized KeyboardUtil getInstance() {
		if (instance == null) {
			instance = new KeyboardUtil();
		}
		return instance;
	}

	/**
	 * Focuses the field and shows the keyboard on it. The field may sit in a dialog that has only
	 * just been shown, so the keyboard is asked for once the field is laid out.
	 */
	public static void showSoftInput(Activity activity, final EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Overwrites any earlier field, so hide() only ever closes the keyboard of the most recent
		// showSoftInput.
		getInstance().inputView = editText;
		// Posting runs the request after the current layout pass. A request made on a field that
		// is not yet attached to a window is ignored.
		editText.post(new Runnable() {
			@Override
			public void run() {
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/**
	 * Closes the keyboard opened by showSoftInput, if it is still open.
	 */
	public void hide() {
		View view = inputView;
		// The field is forgotten before the checks, so a second hide() does nothing.
		inputView = null;
		// A null window token means the field has left its window, so there is no keyboard of its
		// own to close.
		if (view == null || view.getWindowToken() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
