/*
 * Pairs a text label with an index, which starts at -1.
 */
package com.weltaza.video.images.tovideo.data;

public class GroupItem {
    public int index = -1;
    public String label;
}
