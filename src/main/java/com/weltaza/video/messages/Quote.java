package com.weltaza.video.messages;

/**
 * Row data for one quote; text starts empty rather than null when the no-argument constructor is
 * used.
 */
public class Quote {
    public int id;
    public int category;
    public String text = "";


    public Quote() {

    }
    public Quote(int _id, String _text, int cate) {
        this.id = _id;
        this.category = cate;
        this.text = _text;
    }

    public String getText() {
        return text;
    }
}
