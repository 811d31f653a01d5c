package com.weltaza.video.images.tovideo.item;

import android.net.Uri;

public class PhotoItem {
	// to store photo uri and selection number
	public Uri uri;
	/**
	 * Set by the code that picks photos; these activities read position, not this flag.
	 */
	public boolean selected = false;
	// position stores the selection order of the image
	public int position = -1;
	public Integer mediaId;
	/**
	 * Filled from the media store width and height columns; WeekMovieActivity falls back to 0 and
	 * 1 when they cannot be parsed.
	 */
	public int width,height;

	public PhotoItem() {
		super();
	}
}
