/*
 * Lazily creates one instance that holds an enabled flag and offers cache clearing. The context
 * passed to getInstance or from is not used.
 */
package com.valrotec.util;

import android.content.Context;

import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.dao.DirectoryDAO;

/**
 * Shared reading settings helper, one instance per process. Clearing the cache drops the stored
 * chapter texts and chapter lists; reading positions and bookmarks stay. With all set, every
 * stored table is cleared as well (DeviceUtil.clearAllCaches). The enabled flag is kept for the
 * callers that switch the helper on.
 */
public class ReadSettingsUtils {
	private static ReadSettingsUtils instance;

	private boolean enabled;

	private ReadSettingsUtils() {
	}

	public static synchronized ReadSettingsUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ReadSettingsUtils();
		}
		return instance;
	}

	public static ReadSettingsUtils from(Context context) {
		return getInstance(context);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * All delegates to DeviceUtil.clearAllCaches. Otherwise only the chapter and directory tables
	 * are emptied.
	 */
	public void clearCache(boolean all) {
		if (all) {
			DeviceUtil.clearAllCaches();
		} else {
			new ChapterDAO().deleteAllChapters();
			new DirectoryDAO().deleteAllDirectories();
		}
	}
}
