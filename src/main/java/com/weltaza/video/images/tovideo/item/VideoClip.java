/*
 * Describes one picked image as a clip, with its sequence id, slot, path, group, order position
 * and upload and selection flags, each read through a plain getter.
 */
package com.weltaza.video.images.tovideo.item;

public class VideoClip {
    /**
     * Taken from PreferenceManager's running index id when a clip is built, so each new clip gets
     * the next number.
     */
    public int sequence;
    public int slot;
    public String path;
    public int group;
    /**
     * Copied from the source item's selection order or position.
     */
    public int position;
    public boolean uploaded;
    public boolean selected;

	public int getSequence() {return sequence;}
	public int getSlot() {return slot;}
	public String getPath() {return path;}
	public int getGroup() {return group;}
	public boolean isSelected() {return selected;}
	public boolean isUploaded() {return uploaded;}
	public int getPosition() {return position;}
}
