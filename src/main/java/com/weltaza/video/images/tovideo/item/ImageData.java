package com.weltaza.video.images.tovideo.item;

import android.net.Uri;

/**
 * Plain holder of one album row: its bucket id and name, the content uri and media id of its
 * first listed image, and the count shown on its badge.
 */
public class ImageData {

	public String bucketId;
	public String bucketName;
	public Uri contentUri;
	public int count;
	public int coverMediaId;

}
