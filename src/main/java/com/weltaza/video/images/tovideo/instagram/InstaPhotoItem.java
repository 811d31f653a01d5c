/*
 * One Instagram photo's path, title, and pick order (-1 when unpicked).
 */
package com.weltaza.video.images.tovideo.instagram;

public class InstaPhotoItem
{
    public String title;
    public String path;
    public int selectionOrder = -1;
}
