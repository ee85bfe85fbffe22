package com.valrotec.view;

/**
 * Holds text with start and end values and the PageFactory it belongs to.
 */
class PageEntry {

    final PageFactory owner;
    public int start;
    public int end;
    public String text;

    public PageEntry(PageFactory owner, String text, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.text = text;
    }

}
