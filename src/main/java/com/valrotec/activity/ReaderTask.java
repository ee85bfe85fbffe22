package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.data.Chapter;

/**
 * Turns the reader one chapter forward or back off the UI thread. The argument 1 means forward;
 * any other value means back. It is handed on to onPostExecute unchanged.
 */
public class ReaderTask extends AsyncTask<Integer, Integer, Integer> {

    final ReaderActivity activity;

    public ReaderTask(final ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    protected Integer turnPage(Integer... args) {

        // Locks the activity so that the chapter swap and the book position update happen together
        // for any other code that locks the same object.
        synchronized(activity) {
            if (args[0] == 1) { // 往后翻页
                String nextNum = activity.chapter.getNextCid();
                activity.chapter = activity.chapterLoader
                        .getChapter(activity.book.getBookId(), nextNum);
                // A forward turn starts the new chapter at its beginning. A backward turn instead
                // sets the end position to the chapter length, so reading resumes from the
                // chapter's end. The view's page is set on the UI thread.
                activity.selectionView.post(() -> activity.selectionView.setCurrentPage(0));
                activity.book.setBeginPosition(0);
            } else { // 往前翻页
                String preNum = activity.chapter.getPreCid();
                activity.chapter = activity.chapterLoader
                        .getChapter(activity.book.getBookId(), preNum);
                activity.book.setEndPosition(activity.chapter.getLength());
            }
            activity.book.setCurrentChapter(new Chapter(activity.chapter));
            activity.book.saveBook();
        }

        return args[0];
    }

    protected void finishTurn(Integer arg) {
        activity.updateTopTitle();

        // Only a forward turn with a ready chapter posts message 0. chapterLoaded is set last,
        // after the title and message.
        if (arg == 1 && activity.isChapterReady()) {
            activity.uiHandler.sendEmptyMessage(0);
        }

        activity.chapterLoaded = true;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return turnPage(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // 异步加载完成后调用
        finishTurn(result);
    }

}
