package com.weltaza.video.view;

/**
 * Told by DraggableGridView that the child at oldIndex is being moved to newIndex, before the
 * grid reorders its children.
 */
public interface OnRearrangeListener {
    /**
     * Called before the reorder, so oldIndex still finds the moved child.
     */
    void onRearrange(int oldIndex, int newIndex);
}
