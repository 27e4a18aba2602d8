package com.valradex.media.filemanager;

public class Bookmarks {

    private long index;
    private String bookmarkName;
    private String bookmarkSciezka;
    private String bookmarkIcon;


    public Bookmarks(long _index, String _bookmarkName, String _bookmarkSciezka, String _bookmarkIcon) {

        index = _index;
        bookmarkName = _bookmarkName;
        bookmarkSciezka = _bookmarkSciezka;
        bookmarkIcon = _bookmarkIcon;
    }

    public long getIndex() {
        return index;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public String getBookmarkSciezka() {
        return bookmarkSciezka;
    }

    public String getBookmarkIcon() {
        return bookmarkIcon;
    }
}
