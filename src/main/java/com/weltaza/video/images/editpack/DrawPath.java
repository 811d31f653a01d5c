package com.weltaza.video.images.editpack;

import android.graphics.Path;

//Class for holding the details of drawn path
public class DrawPath {
    /**
     * A transparent colour marks an eraser stroke; only the width that matches its kind is used
     * when it is redrawn.
     */
    public Path path;
    public int color;
    public int colorStroke;
    public int eraserStroke;
}
