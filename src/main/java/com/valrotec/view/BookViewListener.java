package com.valrotec.view;

/**
 * Callbacks for when the book finishes opening and when it finishes closing.
 */
public interface BookViewListener {
    void onBookOpened();
    void onBookClosed();
}
