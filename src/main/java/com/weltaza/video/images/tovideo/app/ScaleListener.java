/*
 * Declares one callback, onScale, which is passed a float factor.
 */
package com.weltaza.video.images.tovideo.app;

public interface ScaleListener {

	public void onScale(float factor);

}
