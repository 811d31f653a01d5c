package com.weltaza.video.images.tovideo.dropbox;

/**
 * A Dropbox file copied to the local temp folder: its local path, name and the position it was
 * picked at (DropboxDownloadTask fills it; the album screens read it from AppUtils.dropboxItems).
 */
public class DropboxItem {
    public String path;
    public String name;
    /**
     * This is the index the file had in the selection.
     */
    public int position;
}
