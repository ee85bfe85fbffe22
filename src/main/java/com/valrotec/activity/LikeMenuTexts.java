/*
 * Same two keys as CommentMenuTexts but different strings. The constructor fills the map, so an
 * instance is ready as soon as it is built.
 */
package com.valrotec.activity;

import com.valrotec.R;

import java.util.HashMap;

/**
 * Maps two view ids to the cancel_like and liked string resource ids.
 */
class LikeMenuTexts extends HashMap<Integer, Integer> {
    final ReaderActivity activity;
    
    LikeMenuTexts(ReaderActivity activity) {
        this.activity = activity;
        put(Integer.valueOf(R.id.menubar_more_btn), Integer.valueOf(R.string.cancel_like));
        put(Integer.valueOf(R.id.chapter_text_btn), Integer.valueOf(R.string.liked));
    }
}
