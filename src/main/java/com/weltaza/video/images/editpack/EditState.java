/*
 * Holds one photo's edit values; brightness 0, contrast 0 and saturation 256 are the neutral
 * settings of AdjustmentPanel's matrices.
 */
package com.weltaza.video.images.editpack;

import android.graphics.Matrix;

import java.util.ArrayList;

public class EditState {
    public int brightness = 0;
    public int contrast = 0;
    public Matrix imageMatrix = null;
    public int saturation = 256;
    public ArrayList<DrawPath> paths;
    public ArrayList<TextItem> textItems = null;
}
