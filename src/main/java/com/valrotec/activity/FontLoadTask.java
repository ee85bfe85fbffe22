package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.R;
import com.valrotec.data.model.FontStyleModel;
import com.valrotec.util.NetworkUtils;

import java.util.List;

/**
 * Loads the font list online, falling back to local fonts only when the fetch returns null.
 */
class FontLoadTask extends AsyncTask<Void, Void, List<FontStyleModel>> {
	final FontSelectActivity outer;

	FontLoadTask(final FontSelectActivity activity) {
		super();
		outer = activity;
	}

	@Override
	protected List<FontStyleModel> doInBackground(final Void... params) {
		return loadFonts(params);
	}

	protected List<FontStyleModel> loadFonts(final Void... params) {
		return outer.fontManager.fetchFontList();
	}

	@Override
	protected void onPostExecute(final List<FontStyleModel> result) {
		onFontsLoaded(result);
	}

	/**
	 * If the list is still empty, the activity ends with a toast chosen by connectivity; otherwise
	 * the adapter redraws, unless onDestroy has dropped it. An empty but non-null online list does
	 * not fall back to local fonts.
	 */
	protected void onFontsLoaded(final List<FontStyleModel> result) {
		outer.dismissLoading();
		List<FontStyleModel> models = result;
		if (models == null) {
			models = outer.fontManager.loadCachedFontList();
		}
		outer.fonts = models;
		if (outer.fonts == null || outer.fonts.size() == 0) {
			boolean connected = NetworkUtils.isNetworkAvailable(outer);
			outer.showToast(connected ? R.string.load_failed : R.string.network_abnormal);
			outer.finish();
		} else if (outer.fontAdapter != null) {
			outer.fontAdapter.notifyDataSetChanged();
		}
		super.onPostExecute(models);
	}

	@Override
	protected void onPreExecute() {
		outer.showLoading();
		super.onPreExecute();
	}
}
