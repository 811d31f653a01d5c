/*
 * Keeps one text label's content, style, place, size and rotation, and turns touches on it into
 * calls to its EditorListener. The text touch listener works in three steps that share the start
 * fields: ACTION_DOWN records the finger and margins, ACTION_MOVE works out new margins from them,
 * and ACTION_UP decides whether the touch was an edit tap. A drag never changes the overlay's own
 * layout params; it only hands new ones to onLayoutChanged. The zoom handle does change the text
 * size and rotation directly. getTextParams and setTextParams save and restore the place, size and
 * rotation.
 */
package com.weltaza.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text placed on a photo: a text view inside a box (the border shows while it is selected),
 * with a delete handle at the top left and a zoom handle at the bottom right that resizes and
 * rotates the text. Its place in the parent FrameLayout is the left and top margins of its
 * layout params. It reports to the EditorListener that created it (its context).
 *
 * Touching the text of an overlay that is not selected reports onTapListener; dragging moves it
 * through onLayoutChanged; tapping it again while selected reports onEditText.
 */
public class TextOverlay extends FrameLayout {

    /**
     * Set from the constructor's context, so that context must implement EditorListener or the
     * cast throws ClassCastException.
     */
    EditorListener listener;
    FrameLayout box;
    TextView textView;
    /**
     * These are null until setupControls runs. showControls and hideControls dereference them, so
     * setupControls must be called first.
     */
    ImageView zoomHandle, deleteHandle;
    int borderRes;
    /**
     * Half of this value is the box margin on each side, so the overlay is one handle size wider
     * and taller than the box. setTextParams subtracts it for that reason.
     */
    int handleSize;
    /**
     * Returned by getTextFontStyle; it stays empty until setTextFont is called.
     */
    String fontPath = "";
    /**
     * setTextStyle puts bold and italic on top of this face, so changing the style keeps the
     * chosen font.
     */
    Typeface baseTypeface = Typeface.DEFAULT;
    /**
     * Tracks whether this overlay is the selected one. The text touch listener reads it to choose
     * between selecting, dragging and editing.
     */
    boolean controlsShown = false;

    /**
     * Captured at ACTION_DOWN. Each move is measured from these values, not from the previous
     * event, so rounding errors do not add up over a drag.
     */
    float startX, startY, startAngle, startDistance, startSize;
    int startLeft, startTop;
    /**
     * wasSelected keeps the selection as it was before this touch. Without it, the tap that
     * selects an overlay would also open the editor on ACTION_UP.
     */
    boolean moved, wasSelected;

    public TextOverlay(Context context, String initialText) {
        super(context);
        listener = (EditorListener) context;
        box = new FrameLayout(context);
        textView = new TextView(context);
        // 6 dp in pixels; for example, at density 2 this gives 12 px of padding on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(2, 1, 1, Color.BLACK);
        textView.setText(initialText);
        textView.setOnTouchListener(textTouchListener);
        box.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A new overlay starts 32 dp in from the parent's left and top edges.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.topMargin = margin;
        setLayoutParams(params);
        // This runs before setupControls, so the handles are still null and controlsShown is false
        // during this callback.
        listener.onTextSelected(this);
    }

    /**
     * Adds the two handles of the given size and shows them with the border, as a new text is
     * the selected one.
     */
    public void setupControls(int zoomDrawableRes, int deleteDrawableRes, int borderDrawableRes, int handleSizePx) {
        borderRes = borderDrawableRes;
        handleSize = handleSizePx;
        LayoutParams boxParams = (LayoutParams) box.getLayoutParams();
        // With margins of half a handle, each handle (one handle size square, pinned to a corner
        // of the overlay) has its centre on a corner of the box.
        boxParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        box.setLayoutParams(boxParams);
        deleteHandle = new ImageView(getContext());
        deleteHandle.setImageResource(deleteDrawableRes);
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting first makes this overlay the one the delete acts on, even if another
                // overlay was selected.
                listener.onTextSelected(TextOverlay.this);
                listener.onDeleteText();
            }
        });
        addView(deleteHandle, new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.LEFT));
        zoomHandle = new ImageView(getContext());
        zoomHandle.setImageResource(zoomDrawableRes);
        zoomHandle.setOnTouchListener(zoomTouchListener);
        addView(zoomHandle, new LayoutParams(handleSize, handleSize, Gravity.BOTTOM | Gravity.RIGHT));
        showControls(borderDrawableRes);
    }

    public void showControls(int borderDrawableRes) {
        controlsShown = true;
        box.setBackgroundResource(borderDrawableRes);
        deleteHandle.setVisibility(VISIBLE);
        zoomHandle.setVisibility(VISIBLE);
    }

    public void hideControls() {
        controlsShown = false;
        // Resource 0 removes the border background.
        box.setBackgroundResource(0);
        // INVISIBLE rather than GONE keeps the handles in the layout, so the overlay's size does
        // not change when it is deselected.
        deleteHandle.setVisibility(INVISIBLE);
        zoomHandle.setVisibility(INVISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** The box wraps the new text; the bounds the editing screen measured are not needed for that. */
    public void updateText(String text, String rectString) {
        setText(text);
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public void setTextFont(Typeface typeface, String assetPath) {
        baseTypeface = typeface;
        fontPath = assetPath;
        textView.setTypeface(typeface);
    }

    public String getTextFontStyle() {
        return fontPath;
    }

    public void setTextStyle(boolean bold, boolean italic) {
        // The flags are combined, so bold plus italic gives BOLD | ITALIC, and neither flag gives
        // the normal style.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // The style is applied to baseTypeface, not to the current face, so clearing both flags
        // brings back the plain chosen font.
        textView.setTypeface(baseTypeface, style);
    }

    public void setBold(boolean bold) {
        // Fake bold is used only when the face is not already bold, so a face that setTextStyle
        // made bold is not thickened a second time.
        textView.getPaint().setFakeBoldText(bold && !textView.getTypeface().isBold());
        textView.invalidate();
    }

    /** The text size in sp. */
    public float getTextSize() {
        // Pixels divided by scaledDensity; for example, 32 px at scaledDensity 2 gives 16 sp.
        return textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    public float getTextRotation() {
        return getRotation();
    }

    /** The place and, once laid out, the size of the overlay; setTextParams gives both back. */
    public FrameLayout.LayoutParams getTextParams() {
        // A copy, so a caller that edits the result does not move the overlay.
        LayoutParams params = new LayoutParams((LayoutParams) getLayoutParams());
        // Before the first layout the width is 0, so the copy keeps WRAP_CONTENT.
        if (getWidth() > 0) {
            params.width = getWidth();
            params.height = getHeight();
        }
        return params;
    }

    /**
     * Puts the overlay at the params' margins and, when they hold a size, sets the largest text
     * size whose lines fit into it; the box then wraps the text again.
     */
    public void setTextParams(FrameLayout.LayoutParams params, float rotation) {
        LayoutParams newParams = new LayoutParams(params);
        if (params.width > 0 && params.height > 0) {
            // The space left for glyphs: the saved size minus the two half-handle margins and the
            // text padding.
            int innerWidth = params.width - handleSize - textView.getPaddingLeft() - textView.getPaddingRight();
            int innerHeight = params.height - handleSize - textView.getPaddingTop() - textView.getPaddingBottom();
            Paint paint = new Paint(textView.getPaint());
            // Text width grows in step with size, so measuring at a size of 100 and scaling gives
            // the fitting size. Example: a 400 px inner width against a widest line of 800 gives a
            // ratio of 0.5; 300 px of height against 2 lines of 120 spacing gives 1.25. The
            // smaller ratio wins, so the size is 50 px.
            paint.setTextSize(100);
            String[] lines = getTextString().split("\n");
            // Starting at 1 keeps the division above finite when every line is empty.
            float widest = 1;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            float size = 100 * Math.min(innerWidth / widest, innerHeight / (lines.length * paint.getFontSpacing()));
            // If the saved size is smaller than the handles plus padding, the inner size is
            // negative, and the current text size is kept.
            if (size > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            // The size goes back to wrapping, so the box follows the new text size instead of a
            // fixed rectangle.
            newParams.width = LayoutParams.WRAP_CONTENT;
            newParams.height = LayoutParams.WRAP_CONTENT;
        }
        setLayoutParams(newParams);
        setRotation(rotation);
    }

    public void setLayoutParamsExistView(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    OnTouchListener textTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // This must be read before onTapListener, because that callback may change
                    // controlsShown.
                    wasSelected = controlsShown;
                    if (!controlsShown) {
                        listener.onTapListener(v);
                        if (!controlsShown) {
                            // The screen did not select it (another tool is open): let the touch through.
                            return false;
                        }
                    }
                    LayoutParams params = (LayoutParams) getLayoutParams();
                    startX = event.getRawX();
                    startY = event.getRawY();
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - startX;
                    float dy = event.getRawY() - startY;
                    // Movement within the touch slop still counts as a tap. Once the slop is
                    // passed, moved stays true, so small moves after that also drag.
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true;
                        LayoutParams moveParams = new LayoutParams((LayoutParams) getLayoutParams());
                        // Raw screen coordinates are used because the overlay itself moves during
                        // the drag. Example: a start margin of 100 plus a finger offset of 35.7
                        // gives 135.
                        moveParams.leftMargin = startLeft + (int) dx;
                        moveParams.topMargin = startTop + (int) dy;
                        listener.onLayoutChanged(moveParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Only a tap without movement on an overlay that was already selected opens
                    // the editor.
                    if (!moved && wasSelected) {
                        listener.onEditText();
                    }
                    return true;
            }
            // Cancel and other actions are also consumed.
            return true;
        }
    };

    OnTouchListener zoomTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            ((View) getParent()).getLocationOnScreen(location);
            float centerX = location[0] + getLeft() + getWidth() / 2f;
            float centerY = location[1] + getTop() + getHeight() / 2f;
            float dx = event.getRawX() - centerX;
            float dy = event.getRawY() - centerY;
            // The floor of 1 keeps startDistance above zero for the division at ACTION_MOVE.
            float distance = (float) Math.max(1, Math.hypot(dx, dy));
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startDistance = distance;
                // The current rotation is subtracted, so on the first move the rotation continues
                // from where it was instead of jumping to the finger's angle.
                startAngle = angle - getRotation();
                startSize = textView.getTextSize();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The size scales with the finger's distance from the centre; for example, 40 px
                // started at distance 100 and now at 150 gives 60 px.
                float size = startSize * distance / startDistance;
                // Shrinking is always allowed; growing needs canIncreaseTextSize to agree.
                if (size < textView.getTextSize() || listener.canIncreaseTextSize(true)) {
                    // The size never goes below 8 sp, converted to pixels.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, getResources().getDisplayMetrics().scaledDensity * 8));
                }
                setRotation(angle - startAngle);
            }
            return true;
        }
    };
}
