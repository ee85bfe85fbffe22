/*
 * Switches the search screen between its search bar and bottom bar, and makes the filter button
 * clickable again, according to the message code. It writes the activity's view fields directly,
 * so this handler must run on the UI thread's Looper.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SearchHandler extends Handler {

	final SearchActivity activity;

	SearchHandler(final SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * 1: any other page, the title bar replaces the search bar; 2: search home and 3: result
	 * page, the search bar shows; 4: the filter button takes taps again.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.searchBar.setVisibility(View.GONE);
			activity.bottomBar.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 3:
			activity.searchBar.setVisibility(View.VISIBLE);
			activity.bottomBar.setVisibility(View.GONE);
			break;
		case 4:
			activity.filterButton.setClickable(true);
			break;
		default:
			break;
		}
	}
}
