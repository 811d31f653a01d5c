// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// filters that map each colour channel through a 256-entry table made from a transfer function.
package com.jabistudio.androidjhlabs.filter;

public abstract class TransferFilter extends PointFilter {
    protected int[] rTable, gTable, bTable;
    protected boolean initialized = false;

    public int filterRGB(int x, int y, int rgb) {
        if (!initialized) {
            initialize();
        }
        int a = rgb & 0xff000000;
        int r = rTable[(rgb >> 16) & 0xff];
        int g = gTable[(rgb >> 8) & 0xff];
        int b = bTable[rgb & 0xff];
        return a | (r << 16) | (g << 8) | b;
    }

    protected void initialize() {
        initialized = true;
        rTable = gTable = bTable = makeTable();
    }

    protected float transferFunction(float v) {
        return v;
    }

    protected int[] makeTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp((int) (255 * transferFunction(i / 255.0f)));
        }
        return table;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
