package com.weltaza.video;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Callbacks of a TextOverlay (and TouchListener) to the screen that holds it. PhotoEditorActivity
 * and SelectImageActivity each answer a different part, so the rest have empty bodies here.
 */
public interface EditorListener {

    /** The overlay's text view was touched; the view sits two levels inside its TextOverlay. */
    void onTapListener(View view);

    /** The overlay became the one that the text tools act on. */
    void onTextSelected(TextOverlay textOverlay);

    /** The overlay was moved to these layout params. */
    void onLayoutChanged(FrameLayout.LayoutParams params);

    /** The delete handle of the selected overlay was tapped. */
    default void onDeleteText() {
    }

    /** The selected overlay was tapped again, to edit its text. */
    default void onEditText() {
    }

    /** Asked before the zoom handle makes the text larger. */
    default boolean canIncreaseTextSize(boolean increase) {
        // By default the zoom handle may always enlarge the text. TextOverlay lets it shrink
        // without asking, so only growth can be refused.
        return true;
    }

    default void onNothing() {
    }

    default void onEditorOpened() {
    }

    default void onEditorClosed() {
    }

    default void onDragStarted() {
    }

    /**
     * Returns false unless a screen overrides it.
     */
    default boolean onSelectionChanged(boolean selected) {
        return false;
    }

    default void onTouchUp() {
    }
}
