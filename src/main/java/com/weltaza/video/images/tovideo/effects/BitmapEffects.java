/*
 * Applies one of ten numbered looks to a source bitmap whose width and height are captured at
 * construction. applyEffect first makes a mutable ARGB_8888 copy, then does one of three things.
 * Index 0 returns the source itself. The filter indexes flatten the copy to a pixel array, run a
 * JH Labs filter on it and build a new bitmap of the stored size. Indexes 4 and 8 paint a gradient
 * straight onto the copy. Any other index returns the untouched copy.
 */
package com.weltaza.video.images.tovideo.effects;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.jabistudio.androidjhlabs.filter.CurvesFilter;
import com.jabistudio.androidjhlabs.filter.ExposureFilter;
import com.jabistudio.androidjhlabs.filter.GrayscaleFilter;
import com.jabistudio.androidjhlabs.filter.MaskFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RescaleFilter;
import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.jabistudio.androidjhlabs.filter.Curve;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class BitmapEffects {

    Context context;
    Bitmap bitmap = null;
    /**
     * These dimensions size every filter call and gradient, so a bitmap passed to the public
     * gradient methods should match the source's size.
     */
    int height, width;

    public BitmapEffects(Context context, Bitmap src) {
        this.context = context;
        bitmap = src;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap applyEffect(int index, boolean isBlur) {

        // The copy must be mutable because the gradient cases draw into it in place, which leaves
        // the source untouched.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        switch (index) {

            // Case 0 hands back the caller's own bitmap object, not a copy.
            case 0:
                result = bitmap;
                break;
            case 1:
                GrayscaleFilter grayscaleFilter = new GrayscaleFilter();
                // The pixels come out as a flat array of packed colors, and the filter output is
                // wrapped into a new bitmap of the same size.
                int[] grayscaleInput = AndroidUtils.bitmapToIntArray(result);
                result = Bitmap.createBitmap(
                        grayscaleFilter.filter(grayscaleInput, width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 2:
                CurvesFilter curvesFilter = buildToneCurve();
                result = Bitmap.createBitmap(
                        curvesFilter.filter(
                                AndroidUtils.bitmapToIntArray(result), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 3:
                SolarizeFilter solarizeFilter = new SolarizeFilter();
                result = Bitmap.createBitmap(
                        solarizeFilter.filter(
                                AndroidUtils.bitmapToIntArray(result), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 4:
                result=applyColorGradient(result);
                break;
            case 5:
                PosterizeFilter stepFilter=new PosterizeFilter();
                // Each channel is reduced to five levels.
                stepFilter.setNumLevels(5);
                result = Bitmap.createBitmap(
                        stepFilter.filter(AndroidUtils.bitmapToIntArray(result), width, height), width, height, Bitmap.Config.ARGB_8888);
                break;
            case 6:
                RescaleFilter percentFilter=new RescaleFilter();
                // 150 percent becomes a scale of 1.5.
                percentFilter.setScale(percentToFloat(150));
                result = Bitmap.createBitmap(
                        percentFilter.filter(AndroidUtils.bitmapToIntArray(result), width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 7:
                ExposureFilter strengthFilter=new ExposureFilter();
                strengthFilter.setExposure(5.0f);
                result = Bitmap.createBitmap(
                        strengthFilter.filter(AndroidUtils.bitmapToIntArray(result), width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 8:
                result=applyVignette(result);
                break;
            case 9:
                MaskFilter maskFilter = new MaskFilter();
                int[] maskInput = AndroidUtils.bitmapToIntArray(result);
                result = Bitmap.createBitmap(
                        maskFilter.filter(maskInput, width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;

        }

        return result;

    }

    /**
     * For example, 150 gives 1.5 and 100 gives 1.0.
     */
    private float percentToFloat(final int percent) {
        return percent / 100.0F;
    }

    public Bitmap applyVignette(Bitmap bitmap) {
        RadialGradient gradient;
        // The center uses integer halves, so width 1081 gives x = 540. The radius is width / 1.2,
        // so width 1200 gives 1000. The gradient runs from alpha-zero black at the center to
        // opaque black at the radius, and CLAMP keeps it opaque beyond that.
        gradient = new RadialGradient(width / 2, height / 2,
                (float) (width / 1.2), 0x000000, 0xFF000000,
                Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(bitmap);

        // With the default SRC_OVER mode this lays black at alpha 1 of 255 over the whole canvas.
        canvas.drawARGB(1, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setShader(gradient);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectf = new RectF(rect);
        // This darkens the image toward its edges, while the center stays as it was because the
        // gradient is transparent there.
        canvas.drawRect(rectf, paint);
        // With SRC_IN, the bitmap drawn next keeps only the coverage of what is already on the
        // canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return bitmap;

    }

    public Bitmap applyColorGradient(Bitmap shaderBitmap) {

        int[] colors = {Color.parseColor("#FFD900"),
                Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"),
                Color.parseColor("#AD009F"), Color.parseColor("#1924B1")};

        // The gradient runs from the top to the bottom of the canvas. On a 500-pixel-tall bitmap
        // the stops fall at 100, 200, 300, 400 and 500 pixels, and CLAMP keeps the first color
        // solid above 100 pixels.
        float[] stops = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

        Canvas canvas = new Canvas(shaderBitmap);

        Paint paint = new Paint();
        Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors,
                stops, Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.FILL);
        // At alpha 110 of 255 (about 43 percent), the tint overlays the image without hiding it.
        paint.setAlpha(110);
        paint.setShader(shader);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        return shaderBitmap;
    }

    private CurvesFilter buildToneCurve() {
        CurvesFilter filter = new CurvesFilter();
        // The array order is reds, greens, blues, and tones is passed to filter.setCurves in that order.
        Curve[] tones = new Curve[3];

        Curve reds = new Curve();
        Curve greens = new Curve();
        Curve blues = new Curve();

        tones[0] = reds;
        tones[1] = greens;
        tones[2] = blues;

        // Each point pairs an input level (x) with an output level (y), both given in 0-255 form.
        // Here input 0 maps to 26, which lifts the red shadows.
        reds.y = new float[]{26, 43, 64, 114, 148, 177, 193, 202,
                208, 218, 229, 241, 251};
        reds.x = new float[]{0, 15, 32, 65, 83, 109, 127, 146, 170, 195,
                215, 234, 255};
        // Converts 0-255 values to the 0-1 range: 255 becomes 1.0 and 64 becomes about 0.251. The
        // x and y arrays must have equal length, since the loop indexes y by x's length.
        for (int i = 0; i < reds.x.length; i++) {
            reds.x[i] = ((reds.x[i] * 100 / 255)/100);
            reds.y[i] = ((reds.y[i] * 100 / 255)/100);

        }

        // The green curve starts at 0 and ends at 255, so its darkest and brightest levels stay
        // where they are.
        greens.y = new float[]{0, 32, 72, 123, 147, 188, 205, 210, 222,
                224, 235, 246, 255};
        greens.x = new float[]{0, 26, 49, 72, 89, 115, 147, 160, 177, 189,
                215, 234, 255};
        for (int i = 0; i < greens.x.length; i++) {
            greens.x[i] = ((greens.x[i] * 100 / 255)/100);
            greens.y[i] = ((greens.y[i] * 100 / 255)/100);

        }

        // The blue curve maps 255 only to 247 and 1 to 29, which raises blue shadows and softens
        // blue highlights.
        blues.y = new float[]{29, 72, 124, 147, 162, 175, 184, 189, 195,
                203, 216, 237, 247};
        blues.x = new float[]{1, 30, 57, 74, 87, 108, 130, 152, 172, 187,
                215, 239, 255};
        for (int i = 0; i < blues.x.length; i++) {
            blues.x[i] =((blues.x[i] * 100 / 255)/100);
            blues.y[i] = ((blues.y[i] * 100 / 255)/100);

        }

        // The curves are handed over after all three arrays have been converted to the 0-1 range.
        filter.setCurves(tones);
        return filter;
    }
}
