/*
 * Builds a sticker from an inflated layout holding an image view plus two handle views: pushView,
 * which resizes and rotates, and deleteView. A HandleTouchListener drags the image, and a
 * StickerTouchListener on pushView scales and rotates it. A delete touch hides the whole sticker
 * and drops it from VideoMakerActivity.stickers by matching this view's tag against stickerId.
 * Sizes and offsets come from XML attributes or from setDrawable, and layoutViews places the image
 * and handles. Layout runs in setDrawable against a 1000 by 1000 area and once on the first
 * measure with the real size. Getters expose the image's margins, size, rotation and a rendered
 * bitmap.
 */
package com.weltaza.video.video.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;

/**
 * Sticker view that can be moved, resized, rotated and deleted with a
 * single finger through its image and handle views.
 */
@TargetApi(11)
public class SingleFingerView extends FrameLayout {
    /**
     * When true, layoutViews centres the image in the given area. When false, it uses offsetX and
     * offsetY instead.
     */
    private boolean centered = true;
    // This is the original drawable
    private Drawable mainDrawable = null;
    // This will be the deleteDrawable to apply to the deleteView
    private Drawable deleteDrawable = null;
    // This will be a drawable to allow user to push the touch view
    private Drawable pushDrawable = null;

    public ImageView pushView;
    public ImageView deleteView;
    public ImageView imageView;
    /**
     * Pixels per dp, used to scale the fallback attribute sizes.
     */
    private float density;
    private float stickerWidth;
    private float stickerHeight;
    private float handleWidth;
    private float handleHeight;

    /**
     * layoutViews uses these only when they are positive; zero or a negative value leaves that
     * edge at 0.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Set on the first measure pass that has layout params, so later measures never rerun
     * layoutViews and undo changes made by touch.
     */
    private boolean measured = false;


    public SingleFingerView(final Context context) {
        this(context, null);
    }

    /**
     * The drawable must not be null, since its intrinsic size is read. The sticker is that size
     * plus 125 px when AppUtils reports a height above 1280 and a width above 720, and plus 50 px
     * otherwise. For example, a 200 by 150 drawable on a 1080 by 1920 screen gives 325 by 275.
     * Centred in the fixed 1000 by 1000 area, that is a left margin of 500 - 162 = 338 and a top
     * margin of 500 - 137 = 363.
     */
    public void setDrawable(Drawable drawable) {


        int height = AppUtils.getScreenHeight();
        int width = AppUtils.getScreenWidth();

        this.mainDrawable = drawable;

        if(height > 1280 && width > 720){
            this.stickerWidth = mainDrawable.getIntrinsicWidth()+(125);
            this.stickerHeight = mainDrawable.getIntrinsicHeight()+(125);
        }else{
            this.stickerWidth = mainDrawable.getIntrinsicWidth()+(50);
            this.stickerHeight = mainDrawable.getIntrinsicHeight()+(50);
        }
        this.layoutViews(1000, 1000);

    }

    public Drawable getBitmapDrawable(){
        return this.mainDrawable;
    }

    /**
     * Returns the image view's rotation, which StickerTouchListener sets, rather than the rotation
     * of this container.
     */
    @Override
    public float getRotation(){
        return this.imageView.getRotation();
    }

    /**
     * HandleTouchListener parses the image view's tag as an integer sticker id, so idx must be
     * numeric for drag and handle hiding to work.
     */
    public void setViewTag(String idx){
        this.imageView.setTag(""+idx);
    }

    /**
     * Copies the image view's drawing cache before the cache is disabled, since disabling it
     * releases the cached bitmap. The copy is scaled to 100 by 100 and then rotated by the view's
     * rotation truncated to whole degrees. Any angle that is not a multiple of 90 widens the
     * bounding box, so the result can be larger than 100 by 100.
     */
    public Bitmap getBitmapImage(){
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
        int degree = (int) imageView.getRotation();

        imageView.setDrawingCacheEnabled(false);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * The position and size getters read the image view's layout params, which both touch
     * listeners update, rather than the view's drawn position.
     */
    public float getImageX(){
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        return imageParams.leftMargin;
    }

    public float getImageY(){
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        return imageParams.topMargin;
    }

    public int getImageWidth(){
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        return imageParams.width;
    }

    public int getImageHeight(){
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        return imageParams.height;
    }

    public SingleFingerView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and wires the three touch listeners. The ids push_view, push_delete and
     * view must exist in that layout, or the listener setup fails on a null view.
     */
    public SingleFingerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Read the density value to adjust the size of the handles to match
        // the
        // size of the sticker
        this.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources()
                        .getDisplayMetrics());
        // Read all attributes
        readAttributes(context, attrs);

        // Create all views
        View v = View.inflate(context, R.layout.test_image_view_with_delete, null);
        // The inflated layout fills this view, so the children's margins are measured from this
        // view's top-left corner.
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.pushView = v.findViewById(R.id.push_view);
        this.deleteView = v.findViewById(R.id.push_delete);
        this.imageView = v.findViewById(R.id.view);

        // Create button event listeners
        this.pushView.setOnTouchListener(new StickerTouchListener(this.imageView));
        // This reads this container's own tag, not the image view's, and parses it on every touch
        // action. The tag must be a numeric string, or the parse throws. On ACTION_DOWN the whole
        // sticker becomes invisible and each StickerItem with that id is removed from the shared
        // list. The listener returns true, so the delete view consumes the touch.
        this.deleteView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int tag = Integer.parseInt(getTag().toString());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setVisibility(View.INVISIBLE);
                    for (int i = 0; i < VideoMakerActivity.stickers.size(); i++) {
                        try {
                            if (VideoMakerActivity.stickers.get(i).stickerId == tag) {
                                VideoMakerActivity.stickers.remove(i);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return true;
            }
        });
        // Dragging the image also moves both handles and hides the handles of other stickers.
        this.imageView.setOnTouchListener(new HandleTouchListener(pushView, deleteView));
    }

    /**
     * Reads the attributes from the set. This allows to read/set in the layout
     * xml. Custom attrs.xml handles all the parsing of the attributes
     *
     * @param context The context which contains the attributes
     * @param attrs   The attributes to read
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {

        // Only attributes present in the set are visited. Absent ones keep their field defaults:
        // centred true, sizes and offsets 0, and no drawables. They do not get the fallbacks
        // passed to getDimension.
        if (attrs != null) {

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SingleFingerView);

            if (array != null) {
                int n = array.getIndexCount();
                for (int i = 0; i < n; ++i) {
                    int attr = array.getIndex(i);
                    if (attr == R.styleable.SingleFingerView_centered) {
                        this.centered = array.getBoolean(attr, true);
                    } else if (attr == R.styleable.SingleFingerView_image) {
                        this.mainDrawable = array.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_image_height) {
                        this.stickerHeight = array.getDimension(attr, 200f * this.density);
                    } else if (attr == R.styleable.SingleFingerView_image_width) {
                        this.stickerWidth = array.getDimension(attr, 200f * this.density);
                    } else if (attr == R.styleable.SingleFingerView_push_image) {
                        this.pushDrawable = array.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_push_delete) {
                        this.deleteDrawable = array.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_push_image_width) {
                        this.handleWidth = array.getDimension(attr, 50f * this.density);
                    } else if (attr == R.styleable.SingleFingerView_push_image_height) {
                        this.handleHeight = array.getDimension(attr, 50f * this.density);
                    } else if (attr == R.styleable.SingleFingerView_left) {
                        this.offsetX = (int) array.getDimension(attr, 0f * this.density);
                    } else if (attr == R.styleable.SingleFingerView_top) {
                        this.offsetY = (int) array.getDimension(attr, 0f * this.density);
                    }
                }
            }
        }
    }

    /**
     * Applies any drawables as backgrounds and sizes the image to stickerWidth by stickerHeight
     * before placing it. Both handles are sized to handleWidth by handleHeight. The push handle is
     * centred on the image's bottom-right corner. The delete handle is centred horizontally on the
     * right edge, with its top half a handle below the image's top. Example: a 325 by 275 image at
     * 338,363 with 50 px handles gives push at 638,613 and delete at 638,388.
     */
    private void layoutViews(int w, int h) {
        // Layout the image and handle views based where the image view goes
        // and where the settings in the xml
        if (this.mainDrawable != null) {
            this.imageView.setBackgroundDrawable(this.mainDrawable);
        }
        if (this.deleteDrawable != null) {
            this.deleteView.setBackgroundDrawable(this.deleteDrawable);
        }
        if (this.pushDrawable != null) {
            this.pushView.setBackgroundDrawable(this.pushDrawable);
        }

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        imageParams.width = (int) this.stickerWidth;
        imageParams.height = (int) this.stickerHeight;

        // If centered, position at center, otherwise use the offsets.
        int left = 0;
        int top = 0;

        if (this.centered) {
            left = (w / 2) - (imageParams.width / 2);
            top = (h / 2) - (imageParams.height / 2);
        } else {
            if (this.offsetX > 0) {
                left = this.offsetX;
            }
            if (this.offsetY > 0) {
                top = this.offsetY;
            }
        }

        imageParams.leftMargin = left;
        imageParams.topMargin = top;
        this.imageView.setLayoutParams(imageParams);

        FrameLayout.LayoutParams pushParams = (FrameLayout.LayoutParams) this.pushView.getLayoutParams();
        pushParams.width = (int) this.handleWidth;
        pushParams.height = (int) this.handleHeight;
        pushParams.leftMargin = (int) (imageParams.leftMargin + this.stickerWidth - this.handleWidth / 2);
        pushParams.topMargin = (int) (imageParams.topMargin + this.stickerHeight - this.handleHeight / 2);
        this.pushView.setLayoutParams(pushParams);
        FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) this.deleteView.getLayoutParams();
        deleteParams.width = (int) this.handleWidth;
        deleteParams.height = (int) this.handleHeight;
        deleteParams.leftMargin = (int) ((imageParams.leftMargin + imageParams.width - this.handleWidth / 2));
        deleteParams.topMargin = (int) (imageParams.topMargin + this.handleHeight / 2);
        this.deleteView.setLayoutParams(deleteParams);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs layout once, on the first pass with layout params attached. A MATCH_PARENT dimension
     * takes its size from the measure spec. Any other value is passed through as stored, so
     * WRAP_CONTENT passes its constant -2.
     */
    private void applyMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {

        if (getLayoutParams() != null && !this.measured) {
            this.measured = true;

            layoutViews(
                    getLayoutParams().width == android.view.ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(
                            widthMeasureSpec) : getLayoutParams().width,
                    getLayoutParams().height == android.view.ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(
                            heightMeasureSpec) : getLayoutParams().height);
        }
    }

    /**
     * Any ACTION_DOWN that reaches this container's own touch handling hides its handles, and the
     * event then goes to FrameLayout's handling.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // If touch down, hide the resize and rotate handles
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                hideHandles();
                break;
            }
            default: {
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * GONE removes the handles from layout as well as hiding them.
     */
    public void hideHandles() {
        this.pushView.setVisibility(View.GONE);
        this.deleteView.setVisibility(View.GONE);
    }

    public void showHandles() {
        this.pushView.setVisibility(View.VISIBLE);
        this.deleteView.setVisibility(View.VISIBLE);
    }
}
