/*
 * Builds one full-screen focusable popup at a time from a layout and tracks it in static state
 * shared by the single instance. show inflates the layout, wires the exit and keep views to this
 * class and extra views to the caller's listener, and arms an optional auto-dismiss; it never
 * displays the window, so the caller must show it. dismiss closes it and tells the callback who
 * closed it.
 */
package com.valrotec.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PopupManager implements View.OnClickListener{

	private static Context context = null;

	private static PopupWindow popupWindow = null;

	private int dismissId;

	private int keepId;

	private static PopupManager instance = null;

	private PopupCallback callback = null;
	
	private Handler handler = new PopupHandler(this);
	
	private PopupManager(Context context) {
		PopupManager.context = context;
	}

	/**
	 * Each call replaces the stored context, so the next show inflates with the context passed
	 * last.
	 */
	public static PopupManager getInstance(Context context) {
		if (null == instance) {
			instance = new PopupManager(context);
		}
		PopupManager.context = context;
		return instance;
	}

	public PopupWindow show(View.OnClickListener clickListener,
			PopupCallback callback, int layoutViewId, List<Integer> clickIds,
			HashMap<Integer, Integer> layoutTexts, int exitId, int cancelId,
			int animatorStyle, int timeout) {
		this.callback = callback;

		View popupView = View.inflate(context, layoutViewId, null);

		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		popupWindow = new PopupWindow(popupView, w, h, true);
		popupWindow.setAnimationStyle(animatorStyle);
		popupWindow.setOutsideTouchable(true);
		
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new PopupKeyListener(this));

		dismissId = exitId;
		keepId = cancelId;

		// exitId and cancelId must name views in the layout; a missing one gives null and the next
		// line throws.
		View v = popupView.findViewById(dismissId);
		v.setOnClickListener(this);
		v = popupView.findViewById(keepId);
		v.setOnClickListener(this);

		if (null != layoutTexts) {
			Set<Map.Entry<Integer, Integer>> entrys = layoutTexts.entrySet();
			for (Iterator<Map.Entry<Integer, Integer>> it = entrys.iterator(); it
					.hasNext();) {
				// Keys are view ids of TextViews and values go to setText(int), so they must be
				// string resource ids.
				Map.Entry<Integer, Integer> entry = it.next();
				((TextView) popupView.findViewById(entry.getKey()))
						.setText(entry.getValue());
			}
		}

		if (null != clickIds) {
			for (Iterator<Integer> it = clickIds.iterator(); it.hasNext();) {
				Integer id = it.next();
				// These listeners are set after the exit and keep ones, so an id listed here takes
				// clickListener instead.
				v = popupView.findViewById(id);
				v.setOnClickListener(clickListener);
			}
		}

		// Cancels any auto-dismiss still pending from an earlier show, so the old timer cannot
		// close the new popup; timeout is in milliseconds.
		handler.removeMessages(1);
		if (timeout > 0) {
			handler.sendEmptyMessageDelayed(1, timeout);
		}

		return popupWindow;
	}

	public boolean dismiss(boolean dismissedByUser) {
		boolean ret = false;
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			if (null != callback) {
				callback.onDismiss(dismissedByUser);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Only the exit view dismisses; the keep view does nothing, and if both ids are equal
		// neither does.
		if (v.getId() != keepId && v.getId() == dismissId) {
			dismiss(true);
		}
	}
}
