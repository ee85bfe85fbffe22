package com.valrotec.activity;

import com.valrotec.R;

import java.util.HashMap;

/**
 * Maps two view ids to string resource ids, the same pairs as ReaderActivity$11.
 */
class ReaderActivity$12 extends HashMap<Integer, Integer> {
    final ReaderActivity this$0;
    
    ReaderActivity$12(ReaderActivity readeractivity) {
        this.this$0 = readeractivity;
        put(Integer.valueOf(R.id.menubar_more_btn), Integer.valueOf(R.string.chapter_comment));
        put(Integer.valueOf(R.id.chapter_text_btn), Integer.valueOf(R.string.chapter_book_comment));
    }
}
