/*
 * Mutable holder for a key, a thumbnail URL, a path, a count and an enabled flag. Every field is
 * public, so direct writes bypass the setters. The enabled flag has a setter but no getter, so
 * other code can read it only through the field.
 */
package com.weltaza.video.model;

public class OptionRecord {
    public String key;
    public String thumbUrl;
    public String path;
    public int count;
    public boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
