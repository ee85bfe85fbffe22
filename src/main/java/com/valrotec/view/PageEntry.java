package com.valrotec.view;

/**
 * One laid-out line of a page: its text, its baseline y within the page and the byte offset of
 * the source paragraph it comes from, with the PageFactory it belongs to.
 */
class PageEntry {

    final PageFactory owner;
    public int y;
    public int position;
    public String text;

    public PageEntry(PageFactory owner, String text, int y, int position) {
        this.owner = owner;
        this.y = y;
        this.position = position;
        this.text = text;
    }

}
