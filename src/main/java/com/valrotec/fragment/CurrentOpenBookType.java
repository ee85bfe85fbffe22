/*
 * Records which grid the last opened book came from, or none.
 */
package com.valrotec.fragment;

public enum CurrentOpenBookType{
  OPEN_BOOK_TYPE_MAIN, OPEN_BOOK_TYPE_SUB, OPEN_BOOK_TYPE_NONE;
}
