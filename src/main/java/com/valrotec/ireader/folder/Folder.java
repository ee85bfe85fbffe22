package com.valrotec.ireader.folder;

import android.text.TextUtils;

import com.valrotec.data.book.CmBook;

import java.util.ArrayList;
import java.util.List;

/**
 * A shelf entry that holds other books. Adding a book sets its folder to this one,
 * and removing a book clears it.
 */
public class Folder extends CmBook {

    private List<CmBook> books = new ArrayList<>();

    private int folderId = -1;

    /**
     * This default name is kept when the constructor gets a null or empty name.
     */
    private String name = "未命名分类";

    public Folder(int id, String name) {
        this.folderId = id;
        this.name  = TextUtils.isEmpty(name)?this.name:name;
    }

    /**
     * Counts the books whose page count is above zero, not all books; getBookCount gives the full
     * size. An empty folder returns 0.
     */
    public int countUpdatedBooks() {
        int bookCount = 0;
        for (CmBook book : books) {
            if (book.getPageCount()>0) {
                ++bookCount;
            }
        }
        return bookCount;
    }

    public int getBookCount() {
        return books.size();
    }

    /**
     * Returns the live list. Changes made through it skip the folder updates done by the add and
     * remove methods.
     */
    public List<CmBook> getBooks() {
        return books;
    }

    public int countChecked(){
        int count = 0;
        if (books != null){
            for (CmBook book : books) {
                if (book.isSelected()){
                    ++count;
                }
            }
        }
        return count;
    }

    public int getId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public void addBookAt(int index, CmBook book) {
        book.setFolder(this);
        books.add(index, book);
    }

    public void addBook(CmBook book) {
        book.setFolder(this);
        books.add(book);
    }

    /**
     * The book's folder is cleared even when the book is not in the list, and the method then returns
     * false.
     */
    public boolean removeBook(CmBook book) {
        book.setFolder(null);
        return books.remove(book);
    }

    /**
     * A bad index throws before any book's folder is cleared.
     */
    public CmBook removeBookAt(int index) {
        CmBook book = books.remove(index);
        book.setFolder(null);
        return book;
    }

    public CmBook getBook(int position) {
        return books.get(position);
    }

    public void setName(String folderName){
        name = folderName;
    }
}
