package com.weltaza.video.images.tovideo.item;

/**
 * Title and path of one option, unchecked and local by default.
 */
public class OptionItem {

	public String title;
	public String path;
	public boolean checked = false;
	public boolean remote = false;
	
}
