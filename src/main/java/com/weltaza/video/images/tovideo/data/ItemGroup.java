/*
 * Holds a list of GroupItem entries and the selected position, starting at 0.
 */
package com.weltaza.video.images.tovideo.data;

import java.util.ArrayList;

public class ItemGroup {

    public int selectedIndex = 0;
    public ArrayList<GroupItem> items;
}
