/*
 * Holds a text and its TextStyle, both null until set; as an EntityOptions subclass it also
 * carries the movable flag.
 */
package com.weltaza.video.nameoncake.model;

/**
 * The text of a TextEntity and its style.
 */
public class TextLayer extends EntityOptions {

    private String text;
    private TextStyle style;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
