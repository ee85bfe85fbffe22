/*
 * The constructor fills the map with the two comment-menu buttons as keys. showCommentMenu passes
 * these same two ids to PopupManager along with this map.
 */
package com.valrotec.activity;

import com.valrotec.R;

import java.util.HashMap;

/**
 * Maps two view ids to string resource ids, held with the owning ReaderActivity.
 */
class CommentMenuTexts extends HashMap<Integer, Integer> {
    final ReaderActivity activity;
    
    CommentMenuTexts(ReaderActivity activity) {
        this.activity = activity;
        put(Integer.valueOf(R.id.menubar_more_btn), Integer.valueOf(R.string.chapter_comment));
        put(Integer.valueOf(R.id.chapter_text_btn), Integer.valueOf(R.string.chapter_book_comment));
    }
}
