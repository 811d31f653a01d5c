/*
 * A drawing layer that records finger strokes into an off-screen bitmap of the size given to the
 * constructor and shows that bitmap on screen. Touches are ignored until setViewState switches to
 * editing. Then down, move and up build a smoothed path, paint it into the bitmap as it grows, and
 * on release save a copy in pathList when a list exists. A transparent paint colour means erasing:
 * strokes then clear pixels, and setStroke keeps separate widths for eraser and colour. setPathArr
 * redraws a saved list and starts recording, while clearCanvas blanks the bitmap and stops
 * recording.
 */
package com.weltaza.video.images.editpack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {
    Context context;
    private Bitmap bitmap;
    private Canvas canvas;
    private Path currentPath;
    private Paint bitmapPaint;
    private Paint strokePaint;
    /**
     * Null until setPathArr runs; while it is null, finished strokes are drawn but not recorded.
     */
    ArrayList<DrawPath> pathList;
    int width, height;
    int colorStroke = 20;
    private float touchX, touchY;

    private enum DrawMode {VIEWING, EDITING}
    private DrawMode state = DrawMode.VIEWING;
    int eraserStroke = 20;
    /**
     * While this is set, onDraw draws nothing, and the next stroke start replaces the bitmap with
     * a blank one the size of the display.
     */
    boolean fullScreen = false;

    public DrawView(Context c, int strokeWidth, int width, int height) {
        super(c);

        context = c;
        this.width = width;
        this.height = height;
        currentPath = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.RED); //set paint color as red
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true); // set the screen to dither
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Matches the default colorStroke and eraserStroke of 20.
        strokePaint.setStrokeWidth(20); //default width for stroke
        strokePaint.setXfermode(null);
        strokePaint.setAlpha(0xff);
        //add bitmap
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void clearCanvas() {
        this.destroyDrawingCache();
        currentPath = new Path();
        // Recording stops until setPathArr is called again.
        pathList = null;
        //add bitmap
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    //set the paint color
    public void setPaintColor(int colorint) {
        strokePaint.setColor(colorint);
    }

    //change stroke size/eraser size
    public void setStroke(int value) {
        // A transparent paint marks eraser mode, so callers must set the colour before the width.
        // For example, after setPaintColor(Color.TRANSPARENT), setStroke(35) changes only
        // eraserStroke.
        if (strokePaint.getColor() == Color.TRANSPARENT) {
            eraserStroke = value;
        } else {
            colorStroke = value;
        }
        strokePaint.setStrokeWidth(value);
    }

    public int getEraserStroke() {
        return eraserStroke;
    }

    public int getColorStroke() {
        return colorStroke;
    }

    //Stroke path
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!fullScreen) {
            // The xfermode set here is the one the next moveStroke draws with. In eraser mode the
            // path has already been cleared straight into the bitmap, so only the bitmap is shown;
            // in colour mode the live path is also drawn on top.
            if (strokePaint.getColor() == Color.TRANSPARENT) {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            } else {
                strokePaint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                canvas.drawPath(currentPath, strokePaint);
            }
        }
    }

    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        touchX = x;
        touchY = y;
        if(fullScreen){
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            // The old bitmap and everything drawn in it are dropped. The new canvas takes the
            // display size, not the width and height given to the constructor.
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        fullScreen =false;

    }

    private void moveStroke(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        // Moves under 4 px on both axes do not extend the path. Each step curves through the last
        // point to the midpoint; for example, from (10,10) to (20,10) it adds a curve ending at
        // (15,10).
        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;
        }
        // The whole path so far is drawn into the bitmap again on every move, even when it did not
        // grow.
        canvas.drawPath(currentPath, strokePaint);
    }

    private void endStroke() {
        // Joins the curve to the last touched point, which the midpoint curves stop short of.
        currentPath.lineTo(touchX, touchY);
        canvas.drawPath(currentPath, strokePaint);
        // This mode lasts only until the next onDraw, which sets null or CLEAR again.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        if (pathList != null) {
            DrawPath dp = new DrawPath();
            dp.color = strokePaint.getColor();
            // A copy is stored because currentPath is reset and reused for the next stroke. Both
            // widths are saved, and replay picks one by colour.
            dp.path = new Path(currentPath);
            dp.eraserStroke = getEraserStroke();
            dp.colorStroke = getColorStroke();
            pathList.add(dp);
        }
        currentPath.reset();
    }

    public void setPathArr(ArrayList<DrawPath> pathArr) {
        // A fresh list is made even for null input, which turns on recording of new strokes.
        pathList = new ArrayList<DrawPath>();
        if (pathArr != null) {
            pathList.addAll(pathArr);
            int pathLength = pathList.size();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true); // set the screen to dither
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Replays in saved order so later erasing removes earlier colour, using each path's
            // saved width for its kind.
            for (int i = 0; i < pathLength; i++) {
                if (pathList.get(i).color == Color.TRANSPARENT) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setStrokeWidth(pathList.get(i).eraserStroke);
                    canvas.drawPath(pathList.get(i).path, paint);
                } else {
                    paint.setXfermode(null);
                    paint.setColor(pathList.get(i).color);
                    paint.setStrokeWidth(pathList.get(i).colorStroke);
                    canvas.drawPath(pathList.get(i).path, paint);
                }
            }
            invalidate();
        }
    }

    public ArrayList<DrawPath> getPathArr() {
        return pathList;
    }

    //respond to touch interaction
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in viewing mode leaves the touch to the views underneath.
        if (state == DrawMode.VIEWING) {
            return false;
        }
        float touchXPos = event.getX();
        float touchYPos = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(touchXPos, touchYPos);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(touchXPos, touchYPos);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 0 means viewing; any other value enables editing.
     */
    public void setViewState(int state) {
        if (state == 0)
            this.state = DrawMode.VIEWING;
        else
            this.state = DrawMode.EDITING;
    }
}
