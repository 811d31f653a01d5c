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

import com.b.a.a.b_2;
import com.b.a.a.c;
import com.b.a.a.d;
import com.b.a.a.e;
import com.b.a.a.g;
import com.b.a.a.h;
import com.b.a.a.i;

/**
 * Applies one of ten numbered effects to the bitmap given at construction. Width and height are
 * read once, from that bitmap.
 */
public class BitmapEffects {

    Context context;
    Bitmap bitmap = null;
    int height, width;

    public BitmapEffects(Context context, Bitmap src) {
        this.context = context;
        bitmap = src;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap applyEffect(int index, boolean isBlur) {

        // Every case except 0 works from this mutable ARGB_8888 copy. Cases 4 and 8 draw on it
        // directly, so the source bitmap is never changed. An index outside 0 to 9 returns this
        // copy unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];

        switch (index) {

            case 0:
                // Index 0 returns the source instance itself, not a copy.
                result = bitmap;
                break;
            case 1:
                d f = new d();
                int[] tempPalette_layer = com.b.a.a.b.a_2.a(result);
                result = Bitmap.createBitmap(
                        f.a(tempPalette_layer, width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 2:
                b_2 filter1 = buildToneCurve();
                result = Bitmap.createBitmap(
                        filter1.a(
                                com.b.a.a.b.a_2.a(result), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 3:
                i filter = new i();
                result = Bitmap.createBitmap(
                        filter.a(
                                com.b.a.a.b.a_2.a(result), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 4:
                result=applyColorGradient(result);
                break;
            case 5:
                g stepFilter=new g();
                stepFilter.a(5);
                result = Bitmap.createBitmap(
                        stepFilter.a(com.b.a.a.b.a_2.a(result), width, height), width, height, Bitmap.Config.ARGB_8888);
                break;
            case 6:
                h percentFilter=new h();
                // 150 percent becomes 1.5f.
                percentFilter.b(percentToFloat(150));
                result = Bitmap.createBitmap(
                        percentFilter.a(com.b.a.a.b.a_2.a(result), width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 7:
                c strengthFilter=new c();
                strengthFilter.b(5.0f);
                result = Bitmap.createBitmap(
                        strengthFilter.a(com.b.a.a.b.a_2.a(result), width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;
            case 8:
                result=applyVignette(result);
                break;
            case 9:
                e maskFilter = new e();
                int[] tempPalette_mask = com.b.a.a.b.a_2.a(result);
                result = Bitmap.createBitmap(
                        maskFilter.a(tempPalette_mask, width, height), width, height,
                        Bitmap.Config.ARGB_8888);
                break;

        }

        return result;

    }

    private float percentToFloat(final int percent) {
        return percent / 100.0F;
    }

    public Bitmap applyVignette(Bitmap bitmap) {
        RadialGradient gradient;
        // The gradient runs from fully transparent at the centre to opaque black at the edge. Its
        // radius is width / 1.2, so a 1200 px wide image gets a radius of 1000 px, measured from
        // (600, height / 2).
        gradient = new RadialGradient(width / 2, height / 2,
                (float) (width / 1.2), 0x000000, 0xFF000000,
                Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(1, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setShader(gradient);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectf = new RectF(rect);
        canvas.drawRect(rectf, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return bitmap;

    }

    public Bitmap applyColorGradient(Bitmap shaderBitmap) {

        int[] colors = {Color.parseColor("#FFD900"),
                Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"),
                Color.parseColor("#AD009F"), Color.parseColor("#1924B1")};

        // The first stop is 0.2, so with CLAMP the top fifth of the image is filled with the first
        // colour. Colours and stops must have the same length.
        float[] stops = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

        Canvas canvas = new Canvas(shaderBitmap);

        Paint paint = new Paint();
        Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors,
                stops, Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 110 out of 255 lets the underlying image show through the colour overlay.
        paint.setAlpha(110);
        paint.setShader(shader);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        return shaderBitmap;
    }

    private b_2 buildToneCurve() {
        b_2 filter = new b_2();
        // The array order is reds, greens, blues, and tones is passed to filter.a in that order.
        com.b.a.a.a_2[] tones = new com.b.a.a.a_2[3];

        com.b.a.a.a_2 reds = new com.b.a.a.a_2();
        com.b.a.a.a_2 greens = new com.b.a.a.a_2();
        com.b.a.a.a_2 blues = new com.b.a.a.a_2();

        tones[0] = reds;
        tones[1] = greens;
        tones[2] = blues;

        reds.b = new float[]{26, 43, 64, 114, 148, 177, 193, 202,
                208, 218, 229, 241, 251};
        reds.a = new float[]{0, 15, 32, 65, 83, 109, 127, 146, 170, 195,
                215, 234, 255};
        // Converts 0-255 values to the 0-1 range: 255 becomes 1.0 and 64 becomes about 0.251. The
        // a and b arrays must have equal length, since the loop indexes b by a's length.
        for (int i = 0; i < reds.a.length; i++) {
            reds.a[i] = ((reds.a[i] * 100 / 255)/100);
            reds.b[i] = ((reds.b[i] * 100 / 255)/100);

        }

        greens.b = new float[]{0, 32, 72, 123, 147, 188, 205, 210, 222,
                224, 235, 246, 255};
        greens.a = new float[]{0, 26, 49, 72, 89, 115, 147, 160, 177, 189,
                215, 234, 255};
        for (int i = 0; i < greens.a.length; i++) {
            greens.a[i] = ((greens.a[i] * 100 / 255)/100);
            greens.b[i] = ((greens.b[i] * 100 / 255)/100);

        }

        blues.b = new float[]{29, 72, 124, 147, 162, 175, 184, 189, 195,
                203, 216, 237, 247};
        blues.a = new float[]{1, 30, 57, 74, 87, 108, 130, 152, 172, 187,
                215, 239, 255};
        for (int i = 0; i < blues.a.length; i++) {
            blues.a[i] =((blues.a[i] * 100 / 255)/100);
            blues.b[i] = ((blues.b[i] * 100 / 255)/100);

        }

        filter.a(tones);
        return filter;
    }
}
