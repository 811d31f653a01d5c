/*
 * Keeps an ordered list of entities plus an optional background entity and draws the background
 * first, then the list in order. Touches go through a GestureDetector: a down selects the topmost
 * selectable entity under the finger, a scroll moves the selected entity if its layer is movable,
 * a single tap on empty space clears the selection, and a double tap on an entity is reported.
 * selectEntity is the one place that changes the selection; it updates the entities' selected
 * flags, redraws and notifies the callback.
 */
package com.weltaza.video.nameoncake.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.weltaza.video.nameoncake.widget.entity.ImageEntity;
import com.weltaza.video.nameoncake.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cake canvas: a fixed background entity under the entities the user adds. A touch on an
 * entity selects it, a drag moves the selected entity when it is movable, a double tap on an
 * entity is reported to the callback, and a tap on empty space clears the selection.
 */
public class MotionView extends FrameLayout {

    public interface MotionViewCallback {
        void onEntitySelected(MotionEntity entity);

        void onEntityDoubleTap(MotionEntity entity);
    }

    /**
     * List order is drawing order: the last entity is drawn on top and is found first by
     * findEntityAt.
     */
    private final List<MotionEntity> entities = new ArrayList<>();
    /**
     * Kept out of entities, so it is never hit-tested and can be neither selected nor dragged.
     */
    private ImageEntity backgroundEntity;
    private MotionEntity selectedEntity;
    private MotionViewCallback motionViewCallback;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, and the entities are drawn only in onDraw.
        setWillNotDraw(false);
        selectionPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 3 dp converted to pixels, for example 9 px at density 3.
        selectionPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectionPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                MotionEntity entity = findEntityAt(e.getX(), e.getY());
                // A down on empty space leaves the current selection unchanged, so a drag that
                // starts there still moves the selected entity.
                if (entity != null && entity != selectedEntity) {
                    selectEntity(entity);
                }
                // Returning true on the down keeps the detector receiving the rest of the gesture,
                // which taps, double taps and scrolls need.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on an entity does nothing here because onDown has already selected it.
                if (findEntityAt(e.getX(), e.getY()) == null) {
                    selectEntity(null);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                MotionEntity entity = findEntityAt(e.getX(), e.getY());
                if (entity != null && motionViewCallback != null) {
                    motionViewCallback.onEntityDoubleTap(entity);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (selectedEntity != null && selectedEntity.getLayer().isMovable()) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to make the entity follow the finger.
                    selectedEntity.moveBy(-distanceX, -distanceY);
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.motionViewCallback = callback;
    }

    public List<MotionEntity> getEntities() {
        return entities;
    }

    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * Puts the entity in the middle of the canvas, on top of the others, and selects it.
     */
    public void addEntityAndPosition(MotionEntity entity) {
        // Uses the view's current size, so if this runs before layout the entity is centred at (0,
        // 0).
        entity.moveCenterTo(new PointF(getWidth() / 2f, getHeight() / 2f));
        entities.add(entity);
        selectEntity(entity);
    }

    public void setBackgroundEntity(ImageEntity entity) {
        entity.moveCenterTo(new PointF(getWidth() / 2f, getHeight() / 2f));
        backgroundEntity = entity;
        invalidate();
    }

    public void removeBackgroundEntity() {
        backgroundEntity = null;
        invalidate();
    }

    public void deleteSelectedEntity() {
        if (selectedEntity != null) {
            entities.remove(selectedEntity);
            selectEntity(null);
        }
    }

    public void unselectEntity() {
        if (selectedEntity != null) {
            selectEntity(null);
        }
    }

    /**
     * Notifies the callback even when entity is null, so listeners also hear about a cleared
     * selection.
     */
    private void selectEntity(MotionEntity entity) {
        if (selectedEntity != null) {
            selectedEntity.setSelected(false);
        }
        selectedEntity = entity;
        if (entity != null) {
            entity.setSelected(true);
        }
        invalidate();
        if (motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    /** The topmost selectable entity under the point, or null. */
    private MotionEntity findEntityAt(float x, float y) {
        // Scanning from the end finds the topmost entity first when entities overlap.
        for (int i = entities.size() - 1; i >= 0; i--) {
            MotionEntity entity = entities.get(i);
            if (entity.isSelectable() && entity.pointInLayer(x, y)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundEntity != null) {
            // Every entity gets selectionPaint, but only a selected one draws its frame with it.
            backgroundEntity.draw(canvas, selectionPaint);
        }
        for (MotionEntity entity : entities) {
            entity.draw(canvas, selectionPaint);
        }
    }
}
