/*
 * Receives the result of a chapter download for ReaderActivity: it closes the loading dialog and
 * clears loadingChapter, and on success saves the book, refreshes the side panel selection and
 * opens any chapter queued by ShowMessageRunnable.
 */
package com.valrotec.activity;

import com.valrotec.callback.OnDownloadListener;
import com.valrotec.util.Logger;

class ReaderDownloadListener implements OnDownloadListener {

	final ReaderActivity activity;

	ReaderDownloadListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownload(Boolean success) {
		this.activity.dismissLoading();
		// autoSpeech is consumed on every call; speech restarts only when a queued chapter opens
		// and the speech manager's state is 4.
		boolean speech = this.activity.autoSpeech;
		this.activity.autoSpeech = false;
		Logger.debug("ReaderActivity", "onDownloaderPreload():" + success);

		this.activity.loadingChapter = false;
		if (success) {
			this.activity.book.saveBook();
			this.activity.loadingChapter = false;
			if (!(this.activity.sidePanel == null)) {
				this.activity.sidePanel.updateSelection(true);
			}
			if (this.activity.chapterPending) {
				this.activity.chapterPending = false;
				this.activity.openChapter(this.activity,
						this.activity.pendingChapterCid, 0);
				if ((speech) && (this.activity.speechManager.getState() == 4)) {
					this.activity.startSpeech();
				}
			}
		}
	}
}
