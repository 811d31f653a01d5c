/*
 * Maps display font names to font files bundled under the assets fonts/ folder and turns them into
 * Typefaces on demand. The constructor fills the name-to-file map and snapshots its keys as the
 * list of pickable names. getTypeface loads each font from assets on its first request and keeps
 * it in a per-instance cache, so later requests for the same name reuse one Typeface.
 */
package com.weltaza.video.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
    private final Resources resources;
    private final Map<String, Typeface> typefaceCache;
    private final List<String> fontNames;
    /**
     * Public and mutable; names added after construction load through getTypeface but never appear
     * in getFontNames.
     */
    public final Map<String, String> fontFiles;

    public FontManager(Resources resources) {
        this.resources = resources;
        typefaceCache = new HashMap<String, Typeface>();

        fontFiles = new HashMap<String, String>();
        // Extensions keep their exact case, as in font0.TTF, because the asset path is built from
        // these strings as written.
        fontFiles.put("Arial Rounded MT Bold", "font0.TTF");
        fontFiles.put("Fiddums Family", "font1.ttf");
        fontFiles.put("Dancing Script OT", "font2.otf");
        fontFiles.put("MidnightConstellations", "font3.ttf");
        fontFiles.put("DJB Doodlie Beans", "font4.ttf");
        fontFiles.put("CurlyShirley", "font5.ttf");
        fontFiles.put("Janda Apple Cobbler", "font6.ttf");
        fontFiles.put("In The Stars", "font7.ttf");
        fontFiles.put("Bodega Script", "font8.otf");
        fontFiles.put("BlackJack", "font9.ttf");
        fontFiles.put("Hojas de plata", "font10.otf");
        fontFiles.put("Ardina Script", "font11.ttf");
        fontFiles.put("CookieMonster", "font12.ttf");
        fontFiles.put("Sofia", "font13.ttf");
        fontFiles.put("Old English Text MT","font14.TTF");
        fontFiles.put("Lovely Sofia BG","font15.ttf");
        fontFiles.put("Chempaka Ranting","font16.ttf");
        fontFiles.put("Boutiques of Merauke","font17.otf");
        fontFiles.put("Android Insomnia","font18.ttf");
        fontFiles.put("bunga melati putih","font19.ttf");
        fontFiles.put("Sweet Hearts","font20.ttf");
        fontFiles.put("Lily Script One","font21.ttf");
        fontFiles.put("Coventry Garden NF","font22.ttf");
        fontFiles.put("Precious","font23.ttf");
        fontFiles.put("Hanging Letters","font24.ttf");
        fontFiles.put("Spring Time","font25.otf");
        fontFiles.put("Words of love","font26.ttf");
        fontFiles.put("Cardinal","font27.ttf");
        fontFiles.put("Victorian LET","font28.ttf");
        fontFiles.put("1010! Star Lit Nght","font29.ttf");
        fontFiles.put("Harlow Solid Italic","font30.TTF");

        // The order comes from HashMap iteration, not from the put calls above, so the list is
        // neither alphabetical nor in file-number order.
        fontNames = new ArrayList<String>(fontFiles.keySet());
    }

    public Typeface getTypeface(String name) {
        // Null or empty names skip the cache and get the system default.
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }

        // Names must be keys of fontFiles; the first call for a name creates the Typeface, so
        // Sofia, for example, loads fonts/font13.ttf.
        if (typefaceCache.get(name) == null) {
            typefaceCache.put(name, Typeface.createFromAsset(resources.getAssets(), "fonts/" + fontFiles.get(name)));
        }

        return typefaceCache.get(name);
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public String getDefaultFontName() {
        return "Sofia";
    }
}
