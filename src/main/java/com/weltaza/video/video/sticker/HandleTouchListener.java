/*
 * Drags a sticker's image view with the finger and moves its resize and delete handle views by the
 * same offset, so the three stay aligned. On ACTION_DOWN it shows the handles, hides the handles
 * of every other sticker in VideoMakerActivity.stickers, and records the starting margins of all
 * three views and the raw touch point. Each ACTION_MOVE then sets every margin to its start value
 * plus the raw delta since the down. The image's width and height are copied into static fields
 * shared by all instances, and onTouch returns false so the view's own touch handling still runs.
 */
package com.weltaza.video.video.sticker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaza.video.VideoMakerActivity;

class HandleTouchListener implements View.OnTouchListener {

    FrameLayout.LayoutParams pushParams;
    StickerPoint touchStart;
    FrameLayout.LayoutParams imageParams;
    int pushStartLeft;
    int pushStartTop;
    int imageStartLeft;
    int deleteStartLeft;
    int deleteStartTop;
    int imageStartTop;
    int currentLeft;
    int currentTop;
    private View pushView;
    private View deleteView;
    private FrameLayout.LayoutParams deleteParams;
    /**
     * These are static, so they hold the size from the most recent touch on any sticker and are
     * visible to every instance.
     */
    static int lastWidth;
    static int lastHeight;
    HandleTouchListener(View pushView, View deleteView) {
        this.pushView = pushView;
        this.deleteView = deleteView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                this.pushView.setVisibility(View.VISIBLE);
                this.deleteView.setVisibility(View.VISIBLE);

                hideOtherHandles(v);

                // The layout params are cached on the first touch and then changed in place on
                // each move, so later gestures reuse the same objects.
                if (this.imageParams == null) {
                    this.imageParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                }
                if (this.pushParams == null) {
                    this.pushParams = (FrameLayout.LayoutParams) this.pushView.getLayoutParams();
                    this.deleteParams = (FrameLayout.LayoutParams) this.deleteView.getLayoutParams();
                }

                this.pushStartLeft = pushParams.leftMargin;
                this.pushStartTop = pushParams.topMargin;
                // Raw screen coordinates are used so the delta stays correct even though the view
                // moves under the finger.
                this.touchStart = toPoint(event);
                this.imageStartLeft = this.imageParams.leftMargin;
                this.imageStartTop = this.imageParams.topMargin;
                this.deleteStartLeft = this.deleteParams.leftMargin;
                this.deleteStartTop = this.deleteParams.topMargin;

                this.currentLeft = this.imageStartLeft;
                this.currentTop = this.imageStartTop;

                lastWidth = this.imageParams.width;
                lastHeight = this.imageParams.height;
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
                StickerPoint touchCurrent = toPoint(event);
                float dx = touchCurrent.posX - this.touchStart.posX;
                float dy = touchCurrent.posY - this.touchStart.posY;
                // currentLeft and currentTop carry a fixed 40 px offset beyond the new image
                // position. For example, a start margin of 100 dragged by 30 gives currentLeft
                // 170, while the image's left margin becomes 130.
                this.currentLeft = (int) (this.imageStartLeft + dx + 40.0F);
                this.currentTop = (int) (this.imageStartTop + dy + 40.0F);
                this.imageParams.leftMargin = (int) (this.imageStartLeft + dx);
                this.imageParams.topMargin = (int) (this.imageStartTop + dy);

                v.setLayoutParams(this.imageParams);
                lastWidth = this.imageParams.width;
                lastHeight = this.imageParams.height;

                this.pushParams.leftMargin = (int) (this.pushStartLeft + dx);
                this.pushParams.topMargin = (int) (this.pushStartTop + dy);
                this.pushView.setLayoutParams(this.pushParams);
                this.deleteParams.leftMargin = (int) (deleteStartLeft + dx);
                this.deleteParams.topMargin = (int) (deleteStartTop + dy);
                this.deleteView.setLayoutParams(this.deleteParams);
                break;
            }
        }
        return false;
    }

    private StickerPoint toPoint(MotionEvent event) {
        return new StickerPoint((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The view's tag must hold an integer that matches a StickerItem's stickerId. An untagged view
     * hides nothing, and a non-numeric tag makes Integer.parseInt throw NumberFormatException.
     */
    public void hideOtherHandles(View view) {
        if (view.getTag() != null) {
            int tag = Integer.parseInt("" + view.getTag());
            for (int i = 0; i < VideoMakerActivity.stickers.size(); i++) {

                if (tag != VideoMakerActivity.stickers.get(i).stickerId) {
                    VideoMakerActivity.stickers.get(i).view.hideHandles();
                }
            }
        }
    }
}
