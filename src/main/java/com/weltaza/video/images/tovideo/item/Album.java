/*
 * Holds one album's id, a count and its photo list; WeekMovieActivity fills only albumId and
 * photos.
 */
package com.weltaza.video.images.tovideo.item;

import java.util.ArrayList;

public class Album {
	public int count;
	public String albumId;
	public ArrayList<PhotoItem> photos;
}
