package com.valrotec.view;

/**
 * Callbacks for when the book finishes opening and when it starts closing.
 */
public interface BookViewListener {
    void onOpenAnimationEnd();
    void onCloseAnimationStart();
}
