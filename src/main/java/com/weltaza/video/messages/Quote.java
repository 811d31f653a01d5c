/*
 * Plain holder for one quote row: its id, its category number and its text, which defaults to
 * empty.
 */
package com.weltaza.video.messages;

public class Quote {
    public int id;
    public int category;
    public String text = "";


    public Quote() {

    }
    public Quote(int id, String text, int category) {
        this.id = id;
        this.category = category;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
