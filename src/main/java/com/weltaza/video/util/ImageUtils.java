/*
 * Static bitmap and file helpers. saveBitmap writes a bitmap as PNG or JPEG into a birthday folder
 * on external storage and can register it with the media store. fadeEdges returns a copy whose
 * outer pixels ramp from transparent to visible, and appendLog appends raw text to a notes file.
 * The three methods share no state and need no call order.
 */
package com.weltaza.video.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class ImageUtils {

    /**
     * Returns the written file's path, or an empty string when the file could not be written; a
     * failed media-store insert after the write still returns the path. Callers should
     * treat "" as failure. Only "png" gets PNG and a media-store entry, any other ext gets JPEG.
     */
    public static String saveBitmap(Bitmap bitmap, String filename, ContentResolver resolver, String ext) {
        String path = "";
        FileOutputStream fileOutputStream = null;

        try {
            // The result of mkdirs is not checked; a folder that cannot be made surfaces as an
            // exception from FileOutputStream, caught below, so the method returns an empty
            // string.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/birthday");
            if (!dir.exists()) {
                dir.mkdirs();
            }


            File file;

            // The match is exact and case-sensitive, so PNG in capitals takes the JPEG branch; a
            // null ext throws inside the try and also ends in an empty string.
            if (ext.equals("png")) {
                // An existing file with the same name is overwritten.
                file = new File(dir + "/" + filename + ".png");
                fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            } else {
                file = new File(dir + "/" + filename + ".jpg");
                fileOutputStream = new FileOutputStream(file);
                // JPEG at quality 60 trades detail for a smaller file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);

            }


            // The stream is closed before the media-store insert so the indexed file is complete.
            fileOutputStream.flush();
            fileOutputStream.close();
            // Set only after a successful close, so any earlier failure leaves the path empty.
            path = file.getPath();

            if (ext.equals("png")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.ORIENTATION, 0);
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "Birthday Photo Frames");
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, filename);
                // The _data column points the media-store row at the file just written.
                values.put("_data", file.getAbsolutePath());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }

        } catch (Exception e) {
            // Any exception, including one from the insert, is reported and swallowed; a failure
            // while closing is ignored.
            FirebaseCrash.report(e);
            e.printStackTrace();
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException closeException) {
            }
        }

        return path;
    }


    /**
     * Draws the input onto a new ARGB_8888 bitmap, recycles the input, then runs four passes that
     * lower alpha near each edge. Callers must not touch the passed bitmap afterwards.
     */
    public static Bitmap fadeEdges(Bitmap bitmap) {


        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(newBitmap);
        Paint paint = new Paint();
        // Alpha 250 makes the whole copy slightly translucent, so an opaque source pixel lands
        // near 250 rather than 255.
        paint.setAlpha(250);
        c.drawBitmap(bitmap, 0, 0, paint);

        // Recycle the source bitmap, this will be no longer used.
        bitmap.recycle();

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        // The top edge:
        for (int x = 0; x < width; x++) {
            // In each column the first visible pixel from the top gets alpha 0. The ramp rises by
            // 1 for 36 visible pixels, then by 3, so after 110 visible pixels it passes 255 and
            // the scan stops.
            int alpha = 0;
            for (int y = 0; y < height; y++) {
                int pixel = newBitmap.getPixel(x, y);
                float pixelAlpha = Color.alpha(pixel);
                // Fully transparent pixels are skipped without advancing the ramp, so the fade
                // starts at the visible edge of the content, and pixels zeroed by an earlier pass
                // do not count.
                if (pixelAlpha != 0) {
                    // A pixel is only ever lowered to the ramp value, never raised, so where
                    // passes overlap, as in corners, the smallest alpha wins.
                    if (pixelAlpha > alpha || pixelAlpha == 255) {
                        newBitmap.setPixel(x, y, Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                    }
                    if (alpha > 35) {
                        alpha = alpha + 3;
                    } else {
                        alpha++;
                    }
                    if (alpha > 255) {
                        break;
                    }
                }
            }
        }

        // The bottom edge:
        for (int x = 0; x < width; x++) {
            int alpha = 0;
            for (int y = height - 1; y >= 0; y--) {
                int pixel = newBitmap.getPixel(x, y);
                float pixelAlpha = Color.alpha(pixel);
                if (pixelAlpha != 0) {
                    if (pixelAlpha > alpha || pixelAlpha == 255) {
                        newBitmap.setPixel(x, y, Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                    }
                    // This pass and the left and right passes switch to steps of 3 after 26 pixels
                    // and pass 255 after 103 visible pixels.
                    if (alpha > 25) {
                        alpha = alpha + 3;
                    } else {
                        alpha++;
                    }
                    if (alpha > 255) {
                        break;
                    }
                }
            }
        }

        // The left edge:
        for (int y = 0; y < height; y++) {
            int alpha = 0;
            for (int x = 0; x < width; x++) {
                int pixel = newBitmap.getPixel(x, y);
                float pixelAlpha = Color.alpha(pixel);
                if (pixelAlpha != 0) {
                    if (pixelAlpha > alpha || pixelAlpha == 255) {
                        newBitmap.setPixel(x, y, Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                    }
                    if (alpha > 25) {
                        alpha = alpha + 3;
                    } else {
                        alpha++;
                    }
                    if (alpha > 255) {
                        break;
                    }
                }
            }
        }

        // The right edge:
        for (int y = 0; y < height; y++) {
            int alpha = 0;
            for (int x = width - 1; x >= 0; x--) {
                int pixel = newBitmap.getPixel(x, y);
                float pixelAlpha = Color.alpha(pixel);
                if (pixelAlpha != 0) {
                    if (pixelAlpha > alpha || pixelAlpha == 255) {
                        newBitmap.setPixel(x, y, Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
                    }
                    if (alpha > 25) {
                        alpha = alpha + 3;
                    } else {
                        alpha++;
                    }
                    if (alpha > 255) {
                        break;
                    }
                }
            }

        }

        return newBitmap;
    }

    /**
     * Appends text to a notes file on external storage; an IOException is logged and swallowed, so
     * callers get no sign of failure.
     */
    public static void appendLog(Context context,String text) {
        try {
            // data.txt in this folder receives the text, appended without a newline.
            File logDir = new File(Environment.getExternalStorageDirectory(), "bday.videoNotes");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            File logFile = new File(logDir, "data.txt");

            // true opens the file in append mode, creating it when absent and keeping earlier
            // text.
            FileWriter writer = new FileWriter(logFile, true);
            writer.append(text);
            writer.flush();
            writer.close();


        } catch (IOException e) {
            Log.e("TAGGG", "Error Check Here IOException> " + e.toString(), e);
            e.printStackTrace();

        }
    }
}
