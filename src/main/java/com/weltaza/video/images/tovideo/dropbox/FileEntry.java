/*
 * A plain holder that pairs an integer size with a revision string.
 */
package com.weltaza.video.images.tovideo.dropbox;

public class FileEntry {
    int size;
    String revision;
}
