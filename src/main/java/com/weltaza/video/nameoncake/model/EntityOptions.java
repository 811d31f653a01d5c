package com.weltaza.video.nameoncake.model;

/**
 * Options of an entity on the MotionView: whether the user may drag it.
 */
public class EntityOptions {

    /**
     * Entities are movable unless told otherwise; MotionView checks this before moving one on a
     * drag.
     */
    private boolean movable = true;

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }
}
