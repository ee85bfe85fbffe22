/*
 * Runs the shelf's first load off the main thread. An empty store clears every cache and the app
 * directory, then either fetches recommended books when the network is up or posts message 3. A
 * store with rows is restored instead, and any save requested during the load is run at the end.
 */
package com.valrotec.data;

import com.valrotec.util.DeviceUtil;
import com.valrotec.util.FileUtil;
import com.valrotec.util.NetworkUtils;

class LoadThread extends Thread {
    LoadThread(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    public void run() {
        // Must run first, because it creates the bookStore that restore and saves depend on.
        if (bookshelf.isStoreEmpty()) {
            DeviceUtil.clearAllCaches();
            FileUtil.deleteRecursively(StoragePaths.APP_DIR);
            if (NetworkUtils.isNetworkAvailable(bookshelf.context)) {
                new RecommendedBooksTask(bookshelf).execute(new String[0]);
            } else {
                bookshelf.handler.sendEmptyMessage(3);
            }
        } else {
            bookshelf.restore();
            bookshelf.loaded = true;
        }
        if (bookshelf.needsSave) {
            bookshelf.save(false);
            bookshelf.needsSave = false;
        }
    }

    final Bookshelf bookshelf;
}
