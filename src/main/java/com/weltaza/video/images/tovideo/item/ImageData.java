package com.weltaza.video.images.tovideo.item;

import android.net.Uri;

/**
 * Plain holder of one image's name, path, content uri and size.
 */
public class ImageData {

	public String name;
	public String path;
	public Uri contentUri;
	public int imageWidth;
	public int imageHeight;

}
