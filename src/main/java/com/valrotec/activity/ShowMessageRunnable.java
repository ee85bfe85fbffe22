/*
 * Requests a chapter by cid after showing the loading dialog; while another chapter is loading,
 * the cid is queued for ReaderDownloadListener to open instead.
 */
package com.valrotec.activity;

class ShowMessageRunnable implements Runnable {

	final String cid;
	final ReaderActivity activity;

	ShowMessageRunnable(ReaderActivity activity, String cid) {
		this.activity = activity;
		this.cid = cid;
	}

	@Override
	public void run() {
		this.activity.loadingDialog.show();
		if (this.activity.loadingChapter) {
			this.activity.chapterPending = true;
			this.activity.pendingChapterCid = this.cid;
		} else {
			this.activity.chapterRequested = true;
			this.activity.book.loadChapterByCid(this.cid, this.activity);
		}
	}
}
