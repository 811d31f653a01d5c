/*
 * Lets a finger on a sticker's push handle resize and rotate its image view about the image's
 * centre. ACTION_DOWN records the image's size, margins and rotation, the touch point in container
 * coordinates, and the centre. A later ACTION_MOVE is handled when it differs from the last
 * handled position by 5 px or more on either axis. It scales the image by the ratio of the current
 * to the starting distance from the centre, keeping the centre fixed, and rotates it by the angle
 * between the start and current directions. The push handle follows the rotated bottom-right
 * corner and the delete handle goes to the image's top-right. The handle's grandparent must be a
 * SingleFingerView, whose deleteView is fetched on each down and move.
 */
package com.weltaza.video.video.sticker;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@TargetApi(11)
class StickerTouchListener implements View.OnTouchListener {

    private View view;
    private FrameLayout.LayoutParams pushParams;
    private FrameLayout.LayoutParams imageParams;
    /**
     * -1 means no position has been recorded yet; ACTION_DOWN sets both before any move reads
     * them.
     */
    float lastRawY = -1;
    float lastRawX = -1;
    int pushStartLeft;
    int pushStartTop;
    int imageStartLeft;
    int deleteStartTop;
    int deleteStartLeft;
    int imageStartTop;
    int imageStartWidth;
    int imageStartHeight;
    int pushStartWidth;
    int pushStartHeight;
    StickerPoint startPoint;
    int initialRotation;
    /**
     * The last relative angle in degrees, before initialRotation is added. It decides between 0
     * and 180 when the angle cannot be computed.
     */
    double rotation;
    private StickerPoint centerPoint;
    private FrameLayout.LayoutParams deleteParams;

    public StickerTouchListener(final View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                this.pushParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                this.imageParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
                this.deleteParams = (FrameLayout.LayoutParams) ((SingleFingerView) v.getParent().getParent()).deleteView.getLayoutParams();
                // touchPoint adds the event's offset within the handle to the handle's margins.
                // This gives a position in container coordinates that does not depend on where the
                // handle currently sits.
                this.startPoint = touchPoint(this.pushParams, event);
                this.imageStartWidth = this.imageParams.width;
                this.imageStartHeight = this.imageParams.height;
                this.imageStartLeft = this.imageParams.leftMargin;
                this.imageStartTop = this.imageParams.topMargin;
                this.initialRotation = (int) this.view.getRotation();
                this.pushStartLeft = this.pushParams.leftMargin;
                this.pushStartTop = this.pushParams.topMargin;
                this.deleteStartLeft = this.deleteParams.leftMargin;
                this.deleteStartTop = this.deleteParams.topMargin;
                this.pushStartWidth = this.pushParams.width;
                this.pushStartHeight = this.pushParams.height;
                this.lastRawX = event.getRawX();
                this.lastRawY = event.getRawY();
                // The centre is taken once per gesture from the image's laid-out bounds, so every
                // move in that gesture scales and rotates about the same point.
                updateCenter();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Make it less "sensitive"
                if (this.lastRawX != -1 && (Math.abs(rawX - this.lastRawX) < 5) && (Math.abs(rawY - this.lastRawY) < 5)) {
                    break;
                }
                this.lastRawX = rawX;
                this.lastRawY = rawY;

                double newRotation;
                StickerPoint cPoint = this.centerPoint;
                StickerPoint cStartPoint = this.startPoint;
                StickerPoint currentPoint = touchPoint(this.pushParams, event);
                float startDistance = distance(cPoint, cStartPoint);
                float currentDistance = distance(cPoint, currentPoint);
                // Example: a touch that started 100 px from the centre and is now 150 px away
                // gives a scale of 1.5. A 200 by 200 image becomes 300 by 300, and its margins
                // shrink by 50 to keep the centre in place. A start distance of 0 makes the scale
                // infinite or NaN.
                float scale = currentDistance / startDistance;
                int newWidth = (int) (this.imageStartWidth * scale);
                int newHeight = (int) (this.imageStartHeight * scale);
                this.imageParams.leftMargin = this.imageStartLeft - ((newWidth - this.imageStartWidth) / 2);
                this.imageParams.topMargin = this.imageStartTop - ((newHeight - this.imageStartHeight) / 2);
                this.imageParams.width = newWidth;
                this.imageParams.height = newHeight;
                this.view.setLayoutParams(this.imageParams);
                float dot = (cStartPoint.posX - cPoint.posX) * (currentPoint.posX - cPoint.posX) + (cStartPoint.posY - cPoint.posY) * (currentPoint.posY - cPoint.posY);
                // acos of the normalised dot product gives the unsigned angle between the start
                // and current directions, from 0 to 180 degrees. If rounding pushes the ratio just
                // outside -1 to 1, acos returns NaN, which the branch below snaps to 0 or 180
                // based on the previous rotation.
                double angle = Math.acos(dot / (startDistance * currentDistance));
                angle = angle * 180 / 3.14159265359;
                if (Double.isNaN(angle)) {
                    if (this.rotation >= 90 && this.rotation <= 270) {
                        newRotation = 180;
                    } else {
                        newRotation = 0;
                    }
                } else {
                    // This compares the two terms of the 2D cross product of the start and current
                    // directions. A counter-clockwise turn on screen, where y grows downward,
                    // gives 360 minus the angle. For example, 30 becomes 330, which setRotation
                    // draws like -30.
                    if ((currentPoint.posY - cPoint.posY) * (cStartPoint.posX - cPoint.posX) < (cStartPoint.posY - cPoint.posY) * (currentPoint.posX - cPoint.posX)) {
                        newRotation = 360 - angle;
                    } else {
                        newRotation = angle;
                    }
                }
                this.rotation = newRotation;

                // The gesture's relative angle is added to the rotation the image had at touch
                // down and then wrapped. For example, 350 plus 30 gives 20.
                newRotation += this.initialRotation;
                float fRotation = (float) newRotation % 360;
                this.view.setRotation(fRotation);
                // This is the image's unrotated bottom-right corner from its last layout.
                // rotatePoint turns it about the centre by fRotation, and the push handle is
                // centred on the result.
                StickerPoint otherPoint = new StickerPoint(this.view.getLeft() + this.view.getWidth(), this.view.getTop() + this.view.getHeight());
                StickerPoint rotatedPoint = rotatePoint(cPoint, otherPoint, fRotation);
                this.pushParams.leftMargin = (int) (rotatedPoint.posX - this.pushStartWidth / 2);
                this.pushParams.topMargin = (int) (rotatedPoint.posY - this.pushStartHeight / 2);

                // The delete handle goes to the image's right and top edges from its last layout,
                // not to a rotated corner.
                this.deleteParams.leftMargin = this.view.getRight();
                this.deleteParams.topMargin = this.view.getTop();

                v.setLayoutParams(this.pushParams);
                ((SingleFingerView) v.getParent().getParent()).deleteView.setLayoutParams(this.deleteParams);
                break;
            }
        }
        return false;
    }

    private void updateCenter() {
        this.centerPoint = new StickerPoint(this.view.getLeft() + this.view.getWidth() / 2, this.view.getTop() + this.view.getHeight() / 2);
    }

    private StickerPoint touchPoint(final FrameLayout.LayoutParams params, final MotionEvent event) {
        return new StickerPoint(params.leftMargin + (int) event.getX(), params.topMargin + (int) event.getY());
    }

    private float distance(final StickerPoint a, final StickerPoint b) {

        // Truncates the distance to two decimal places. For example, a 3-4 offset gives 5.0, and a
        // true 1.41421 gives 1.41.
        return (int) (100 * Math.sqrt(((a.posX - b.posX) * (a.posX - b.posX)) + ((a.posY - b.posY) * (a.posY - b.posY)))) / 100f;
    }

    /**
     * Finds the point's angle from the centre with acos of its x offset over the distance, adds
     * rotDeg, and converts back at the same distance. Each coordinate is truncated to a whole
     * number. acos yields 0 to 180 degrees, which matches points below the centre in screen
     * coordinates, such as the bottom-right corner used here.
     */
    private StickerPoint rotatePoint(final StickerPoint center, final StickerPoint point, final float rotDeg) {
        float lineLength = distance(center, point);
        double newRotRad = rotDeg * 3.14159265359 / 180;
        float xPoint = (int) (center.posX + (lineLength * Math.cos(Math.acos(
                (point.posX - center.posX) / lineLength) + newRotRad)));
        float yPoint = (int) (
                center.posY + (lineLength * Math.sin(newRotRad + (Math.acos((point.posX - center.posX) / lineLength)))));
        return new StickerPoint(xPoint, yPoint);
    }
}
