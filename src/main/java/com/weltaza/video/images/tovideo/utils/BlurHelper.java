/*
 * Blurs a bitmap. On API 17 and above it uses the RenderScript blur intrinsic; otherwise it runs a
 * two-pass stack blur in plain Java. The stack blur first slides along each row and writes
 * unpacked red, green and blue values into separate arrays. It then slides down each column over
 * those arrays and packs the result back with the original alpha. Both passes keep a circular
 * stack of the 2r+1 window entries and running sums, so each output pixel costs a fixed number of
 * steps whatever the radius.
 */
package com.weltaza.video.images.tovideo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.weltaza.video.images.tovideo.app.VideoMakerApp;

public class BlurHelper {
    @SuppressLint("NewApi")
    public static Bitmap blurBitmapRenderScript(Bitmap bitmap, int radius, Context context) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
        blurScript.setRadius(radius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
        renderScript.destroy();
        return output;
    }

    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean reuse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On this path the reuse flag is ignored and the input is never modified.
            return blurBitmapRenderScript(bitmap, radius, VideoMakerApp.getInstance());
        }
        // Software stack blur for devices without the RenderScript blur intrinsic
        Bitmap result = reuse ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        // A radius below 1 returns null rather than a bitmap, so callers must handle null.
        if (radius < 1) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[(width * height)];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int lastX = width - 1;
        int lastY = height - 1;
        int pixelCount = width * height;
        int windowSize = (radius * 2) + 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        int[] edgeIndex = new int[Math.max(width, height)];
        // halfWindow is r+1, so divSum is (r+1) squared, which equals the total of the triangular
        // weights r+1-|k|. For radius 2 the weights are 1,2,3,2,1, summing to 9.
        int halfWindow = (windowSize + 1) >> 1;
        int divSum = halfWindow * halfWindow;
        int tableSize = divSum * 256;
        // Maps a weighted sum to its average. The largest sum is 255 times divSum, which stays
        // inside the table: 2295 against a size of 2304 for radius 2.
        int[] divTable = new int[tableSize];
        for (int n = 0; n < tableSize; n++) {
            divTable[n] = n / divSum;
        }
        int[][] stack = new int[windowSize][3];
        int weightBase = radius + 1;
        int index = 0;
        int rowOffset = 0;
        for (int y = 0; y < height; y++) {
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueInSum = 0;
            int greenInSum = 0;
            int redInSum = 0;
            // Fills the window for the row's first pixel, clamping positions to the row's first
            // and last columns. The out sums hold the centre and left half (k at most 0), and the
            // in sums hold the right half.
            for (int k = -radius; k <= radius; k++) {
                int pixel = pixels[Math.min(lastX, Math.max(k, 0)) + index];
                int[] entry = stack[k + radius];
                entry[0] = (pixel & 16711680) >> 16;
                entry[1] = (pixel & 65280) >> 8;
                entry[2] = pixel & 255;
                int weight = weightBase - Math.abs(k);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (k > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                red[index] = divTable[redSum];
                green[index] = divTable[greenSum];
                blue[index] = divTable[blueSum];
                // Subtracting the out sum lowers every left-side weight by one, which is the first
                // step of sliding the triangle one pixel on.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                // Slot of the pixel leaving the window; adding windowSize keeps the modulus
                // non-negative.
                int[] entry = stack[((stackPointer - radius) + windowSize) % windowSize];
                int redOut = redOutSum - entry[0];
                int greenOut = greenOutSum - entry[1];
                int blueOut = blueOutSum - entry[2];
                if (y == 0) {
                    // Column of the entering pixel, x+r+1 clamped to the last column. It is
                    // computed on the first row only and reused for every later row.
                    edgeIndex[x] = Math.min(x + radius + 1, lastX);
                }
                int pixel = pixels[edgeIndex[x] + rowOffset];
                entry[0] = (16711680 & pixel) >> 16;
                entry[1] = (65280 & pixel) >> 8;
                entry[2] = pixel & 255;
                int redIn = redInSum + entry[0];
                int greenIn = greenInSum + entry[1];
                int blueIn = blueInSum + entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                // Advances the centre. The new centre now sits at k = 0, so its values move from
                // the in sum to the out sum.
                stackPointer = (stackPointer + 1) % windowSize;
                int[] next = stack[stackPointer % windowSize];
                redOutSum = redOut + next[0];
                greenOutSum = greenOut + next[1];
                blueOutSum = blueOut + next[2];
                redInSum = redIn - next[0];
                greenInSum = greenIn - next[1];
                blueInSum = blueIn - next[2];
                index++;
            }
            rowOffset += width;
        }
        for (int x = 0; x < width; x++) {
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueInSum = 0;
            int greenInSum = 0;
            int redInSum = 0;
            // Starts r rows above the top, and Math.max clamps those rows to row 0. The step stops
            // once k reaches lastY, so images shorter than the radius repeat the last row.
            int yOffset = -radius * width;
            int k = -radius;
            while (k <= radius) {
                int position = Math.max(0, yOffset) + x;
                int[] entry = stack[k + radius];
                entry[0] = red[position];
                entry[1] = green[position];
                entry[2] = blue[position];
                int weight = weightBase - Math.abs(k);
                redSum += red[position] * weight;
                greenSum += green[position] * weight;
                blueSum += weight * blue[position];
                if (k > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                if (k < lastY) {
                    yOffset += width;
                }
                k++;
            }
            int stackPointer = radius;
            int position = x;
            int y = 0;
            while (y < height) {
                // Keeps the original alpha byte and writes the vertically averaged channels, so
                // transparency is not blurred.
                pixels[position] = (pixels[position] & -16777216) | (divTable[redSum] << 16) | (divTable[greenSum] << 8) | divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[((stackPointer - radius) + windowSize) % windowSize];
                int redOut = redOutSum - entry[0];
                int greenOut = greenOutSum - entry[1];
                int blueOut = blueOutSum - entry[2];
                if (x == 0) {
                    // Row offset of the entering pixel, y+r+1 clamped to the last row. It is built
                    // while handling column 0 and reused for later columns; edgeIndex is sized for
                    // both passes.
                    edgeIndex[y] = Math.min(y + weightBase, lastY) * width;
                }
                int source = edgeIndex[y] + x;
                entry[0] = red[source];
                entry[1] = green[source];
                entry[2] = blue[source];
                int redIn = redInSum + entry[0];
                int greenIn = greenInSum + entry[1];
                int blueIn = blueInSum + entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % windowSize;
                int[] next = stack[stackPointer];
                redOutSum = redOut + next[0];
                greenOutSum = greenOut + next[1];
                blueOutSum = blueOut + next[2];
                redInSum = redIn - next[0];
                greenInSum = greenIn - next[1];
                blueInSum = blueIn - next[2];
                position += width;
                y++;
            }
        }
        // When reuse is true this writes into the caller's bitmap, which must then be mutable.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
