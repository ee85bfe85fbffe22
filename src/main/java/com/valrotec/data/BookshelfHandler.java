/*
 * Turns message 3, which LoadThread sends when the store is empty and no network is available,
 * into a toast; message 0 and any other code do nothing.
 */
package com.valrotec.data;

import android.os.Handler;
import android.os.Message;

import com.valrotec.R;
import com.valrotec.util.ToastUtil;

class BookshelfHandler extends Handler {
    BookshelfHandler(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                ToastUtil.show(bookshelf.context,
                        R.string.net_work_is_not_avaliable);
                break;
        }
    }

    final Bookshelf bookshelf;
}
