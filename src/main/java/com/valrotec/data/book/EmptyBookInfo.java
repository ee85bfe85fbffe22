/*
 * A BookInfo with no id: getBookId always returns null.
 */
package com.valrotec.data.book;

public class EmptyBookInfo extends BookInfo {

    public EmptyBookInfo() {
        super();
    }

    /**
     * Method getBookId
     *
     * @return String
     */
    @Override
    public String getBookId() {
        return null;
    }

}
