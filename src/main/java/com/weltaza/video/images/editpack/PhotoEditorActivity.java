/*
 * Edits a list of photos one at a time inside a square frame and keeps each photo's edits in the
 * shared AppUtils.editPackItems list, which runs in parallel with AppUtils.imageItems. Each
 * photo's edits are its image matrix, brightness, contrast, saturation, drawn paths and text
 * overlays. onCreate reads the start index and mode from the intent and builds the frame's image,
 * drawing and text layers, then copies the stored entry into editState and applies it to those
 * views. Tool buttons replace the title bar and menu with one panel in inflateView, and
 * onBackPressed closes an open panel before it finishes the activity. Moving to another photo
 * writes editState back with saveStateAt before loading the neighbour; in save mode the frame is
 * first rendered to a JPEG and the pending action runs afterwards.
 */
package com.weltaza.video.images.editpack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltaza.video.EditorListener;
import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.TextOverlay;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.view.CustomTextView;
import com.weltaza.video.view.IGridLines;
import com.weltaza.video.view.SizedFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener, EditorListener {

    ImageView imageView;
    /**
     * Square container sized in initViews; createDrawView and createTextLayer add the drawing
     * layer and text layer as its children, and captureEditor renders the whole frame into the
     * saved image.
     */
    SizedFrameLayout canvasFrame;
    CustomTextView noPhotosText, toolbarTitle;
    LinearLayout editMenu;
    LinearLayout inflateView;
    LinearLayout bottomView;
    RelativeLayout titleBar;
    ImageButton btnNext, btnBack;
    ImageButton btnAdjustment;
    ImageButton btnDraw, btnText, btnPreviousPhoto, btnNextPhoto;
    /**
     * Size of AppUtils.imageItems, read once in onCreate; bounds forward navigation and feeds the
     * counter text.
     */
    int photoCount;
    /**
     * Working copy of the current photo's state: loadEditState fills it from the shared list, the
     * tools and touch handling change it, and saveStateAt copies it back.
     */
    EditState editState;
    AdjustmentPanel adjustPanel = null;
    /**
     * Angle of the line between the first two pointers when the second one goes down; rotation
     * during a move is the current angle minus this value.
     */
    private float baseAngle = 0F;
    DrawPanel drawPanel = null;
    FrameLayout textContainer;
    DrawView drawView;
    Handler handler = new Handler();
    /**
     * Non-null only between a second pointer going down and any pointer going up; ACTION_MOVE in
     * pinch mode uses its presence to choose rotation over the plain drag.
     */
    private float[] pointerCoords = null;
    /**
     * Live transform of the image view, rebuilt from savedMatrix on each move and copied into
     * editState.imageMatrix after every touch event.
     */
    private Matrix imageMatrix = new Matrix();
    ArrayList<Matrix> matrixHistory = new ArrayList<Matrix>();
    private PointF midPoint = new PointF();
    /**
     * 0 means no gesture, 1 means one-finger drag, 2 means pinch; set on down events and cleared
     * when any pointer lifts.
     */
    private int touchMode = 0;
    private float rotation = 0F;
    /**
     * Pointer distance when the pinch began; the scale during a move is current distance divided
     * by this value.
     */
    private float startSpread = 1f;
    /**
     * Hides the title bar and edit menu so the adjustment panel takes their place; onBackPressed
     * makes both visible again when it closes the panel.
     */
    View.OnClickListener adjustClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            titleBar.setVisibility(View.GONE);
            editMenu.setVisibility(View.GONE);
            showAdjustPanel();
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    View.OnClickListener drawClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            titleBar.setVisibility(View.GONE);
            editMenu.setVisibility(View.GONE);
            showDrawPanel();
        }
    };
    /**
     * In normal mode the state is stored and onBackPressed finishes, because no panel is open at
     * this point; in save mode the frame is captured first and saveFrame does the same work once
     * the file is written.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewMode == 0) {
                saveStateAt(currentIndex);
                onBackPressed();
            } else {
                pendingAction = 0;
                captureEditor();
            }
        }
    };
    /**
     * pendingAction 2 makes saveFrame move to the next photo after the current frame is written.
     */
    View.OnClickListener nextPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewMode == 0) {
                goToNextPhoto();
            } else {
                pendingAction = 2;
                captureEditor();
            }
        }
    };
    /**
     * pendingAction 1 makes saveFrame move to the previous photo after the current frame is
     * written.
     */
    View.OnClickListener prevPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewMode == 0) {
                goToPreviousPhoto();
            } else {
                pendingAction = 1;
                captureEditor();
            }
        }
    };
    private ImageLoader imageLoader;
    /**
     * Opens the text panel and adds a new placeholder overlay to the text layer; the overlay
     * becomes the active one only once it is tapped or reported through onTextSelected.
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            titleBar.setVisibility(View.GONE);
            editMenu.setVisibility(View.GONE);
            showTextPanel();
            addTextView();
        }
    };
    /**
     * Index into both AppUtils.imageItems and AppUtils.editPackItems; comes from the "position"
     * extra and is returned under the same key on finish.
     */
    int currentIndex = 0;
    /**
     * Snapshot of imageMatrix taken when a gesture starts; each move starts again from it, so the
     * transform reflects the total finger motion instead of compounding per event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Overlay that receives colour, style, font, layout and text-edit commands; null when none is
     * selected, and the setters then do nothing.
     */
    TextOverlay activeOverlay = null;
    private PointF startPoint = new PointF();
    TextToolsPanel textPanel = null;
    /**
     * From the "viewsave" extra; any nonzero value makes the done and navigation buttons render
     * the frame to a file before acting.
     */
    int viewMode = 0;
    /**
     * Chosen action for saveFrame to run after the delayed save: 0 finishes, 1 goes to the
     * previous photo, 2 goes to the next one.
     */
    int pendingAction = 0;
    /**
     * Both come from PreferenceManager.getSquareWidth, so the frame is square; they size the
     * layout, the fallback decode target, the initial fit and the captured bitmap.
     */
    int frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        // Without extras the index and mode stay 0, so editing starts at the first photo in normal
        // mode.
        if (getIntent().getExtras() != null) {
            currentIndex = getIntent().getIntExtra("position", 0);
            viewMode = getIntent().getIntExtra("viewsave", 0);
        }
        initImageLoader();
        initViews();
        photoCount = AppUtils.imageItems.size();
        // The shared list is only created when absent or empty, so edits made in an earlier
        // opening of this screen are kept and reloaded.
        if (AppUtils.editPackItems == null || AppUtils.editPackItems.size() <= 0) {
            initEditStates();
        }
        // With no images the list stays empty and nothing is loaded; the counter then reads "1 of
        // 0".
        if (AppUtils.editPackItems.size() > 0) {
            // The state must be loaded first, because showBitmap reads editState.imageMatrix when
            // the asynchronous image load completes, and the filter, drawing and text steps read
            // the same state.
            loadEditState(currentIndex);
            loadCurrentPhoto();
            applyDrawing();
            applyColorFilter();
            restoreTextViews();
        }
        updateCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the shared list was emptied while away it is rebuilt with defaults; editState itself
        // is not reloaded here.
        if (AppUtils.editPackItems == null || AppUtils.editPackItems.size() <= 0) {
            initEditStates();
        }
    }

    /**
     * Builds a fresh EditState from entry pos: the matrix is copied so gestures do not alter the
     * stored entry, and new lists are made holding the same path and text objects. A null matrix
     * stays null, which tells showBitmap to compute a fit.
     */
    void loadEditState(int pos) {
        editState = new EditState();
        editState.imageMatrix = AppUtils.editPackItems.get(pos).imageMatrix == null ? null : new Matrix(AppUtils.editPackItems.get(pos).imageMatrix);
        editState.brightness = AppUtils.editPackItems.get(pos).brightness;
        editState.contrast = AppUtils.editPackItems.get(pos).contrast;
        editState.saturation = AppUtils.editPackItems.get(pos).saturation;
        if (AppUtils.editPackItems.get(pos).paths != null) {
            editState.paths = new ArrayList<DrawPath>();
            editState.paths.addAll(AppUtils.editPackItems.get(pos).paths);
        }
        if (AppUtils.editPackItems.get(pos).textItems != null) {
            editState.textItems = new ArrayList<TextItem>();
            editState.textItems.addAll(AppUtils.editPackItems.get(pos).textItems);
        }
    }

    void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.ll_title_bar);
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        setEditTitle();
        btnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        btnBack.setOnClickListener(backClickListener);
        btnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        btnNext.setOnClickListener(nextClickListener);
        btnNext.setImageResource(R.drawable.ic_done);
        canvasFrame = (SizedFrameLayout) findViewById(R.id.fl_view);
        IGridLines mGridLines = (IGridLines) findViewById(R.id.gridlines);
        imageView = (ImageView) findViewById(R.id.iv_matrix);
        imageView.setOnTouchListener(this);
        btnPreviousPhoto = (ImageButton) findViewById(R.id.ivbtn_previous_photo);
        btnPreviousPhoto.setOnClickListener(prevPhotoClickListener);
        btnNextPhoto = (ImageButton) findViewById(R.id.ivbtn_next_photo);
        btnNextPhoto.setOnClickListener(nextPhotoClickListener);
        noPhotosText = (CustomTextView) findViewById(R.id.tv_no_photos);
        frameWidth = PreferenceManager.getSquareWidth();
        frameHeight = PreferenceManager.getSquareWidth();
        LayoutParams mParams = new LayoutParams(frameWidth, frameHeight, Gravity.CENTER);
        canvasFrame.setLayoutParams(mParams);
        mGridLines.setLayoutParams(mParams);
        // New LayoutParams have zero margins, so the grid bounds run 32 px past each side of the
        // frame; a 1080 px frame gives (-32, -32, 1112, 1112).
        mGridLines.setGridBounds(new RectF(mParams.leftMargin - 32, mParams.topMargin - 32, mParams.width + 32, mParams.height + 32));
        // The drawing layer is added before the text layer, so text overlays stack above drawn
        // paths inside the frame.
        createDrawView(mParams.width, mParams.height);
        createTextLayer(mParams.width, mParams.height);
        bottomView = (LinearLayout) findViewById(R.id.ll_bottom_view);
        editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        inflateView = (LinearLayout) findViewById(R.id.ll_inflate_view);
        btnText = (ImageButton) findViewById(R.id.ivbtn_text);
        btnText.setOnClickListener(textClickListener);
        btnDraw = (ImageButton) findViewById(R.id.ivbtn_draw);
        btnDraw.setOnClickListener(drawClickListener);
        btnAdjustment = (ImageButton) findViewById(R.id.ivbtn_adjustment);
        btnAdjustment.setOnClickListener(adjustClickListener);

    }

    public void setEditTitle() {
        toolbarTitle.setText("Edit Photo");
    }

    /*
     * Load current photo in ImageView
     */
    void loadCurrentPhoto() {
        String path = AppUtils.imageItems.get(currentIndex).uploaded ? "file://" + AppUtils.imageItems.get(currentIndex).path : AppUtils.imageItems
                .get(currentIndex).path + "";
        loadImage(path);
    }

    void loadImage(String path) {
        // Loading is asynchronous; completion passes the bitmap and failure or cancellation pass
        // null, so showBitmap decodes the image itself in those cases.
        imageLoader.loadImage(path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                showBitmap(null, path);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showBitmap(loadedImage, path);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showBitmap(null, path);
            }
        });
    }

    /**
     * Shows the loaded bitmap, or decodes one when it is null, then positions it with the stored
     * matrix or a computed fit.
     */
    void showBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            if (AppUtils.imageItems.get(currentIndex).uploaded) {
                String imgPath = AppUtils.imageItems.get(currentIndex).path;
                // Two-pass decode: the first pass reads only the bounds into outWidth and
                // outHeight, which calculateInSampleSize uses before the real decode.
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, mOptions);
                int scale = calculateInSampleSize(mOptions, frameWidth, frameHeight);
                mOptions.inSampleSize = scale;
                mOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imgPath, mOptions);
            } else {
                String imageUri = AppUtils.imageItems.get(currentIndex).path;
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                try {
                    // Non-uploaded items are content URIs read through the content resolver; the
                    // stream is opened again for the second pass because the bounds pass has
                    // already read from the first one.
                    InputStream is = getContentResolver().openInputStream(Uri.parse(imageUri));
                    BitmapFactory.decodeStream(is, null, mOptions);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                int scale = calculateInSampleSize(mOptions, frameWidth, frameHeight);
                mOptions.inSampleSize = scale;
                mOptions.inJustDecodeBounds = false;
                try {
                    InputStream is = getContentResolver().openInputStream(Uri.parse(imageUri));
                    bitmap = BitmapFactory.decodeStream(is, null, mOptions);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        imageView.setImageBitmap(bitmap);
        // A null matrix means the photo has not been positioned yet, so a centre-crop fit is
        // computed using the larger scale. For a 1080 frame and a 2000x1000 image the scale is
        // max(0.54, 1.08) = 1.08, the size becomes 2160x1080, and the translation is (-540, 0).
        if (editState.imageMatrix == null) {
            int imageWidth = imageView.getDrawable().getIntrinsicWidth();
            int imageHeight = imageView.getDrawable().getIntrinsicHeight();
            float widthScale = frameWidth / (float) imageWidth;
            float heightScale = frameHeight / (float) imageHeight;
            float initialScale = widthScale >= heightScale ? widthScale : heightScale;
            Matrix m = new Matrix();
            m.postScale(initialScale, initialScale);
            m.postTranslate((int) ((frameWidth / 2) - initialScale * imageWidth / 2f),
                    (int) ((frameHeight / 2) - initialScale * imageHeight / 2f));
            // The fit is stored in editState so it is saved with the photo; imageMatrix is a
            // separate copy that gestures change.
            editState.imageMatrix = new Matrix(m);
            imageMatrix = new Matrix(editState.imageMatrix);
            imageView.setImageMatrix(imageMatrix);
        } else {
            imageMatrix = new Matrix(editState.imageMatrix);
            imageView.setImageMatrix(imageMatrix);
        }
    }

    /*
     * Update Counter text at bottom
     */
    void updateCounter() {
        // Shows a one-based position: index 2 of 10 photos reads "3 of 10".
        noPhotosText.setText((currentIndex + 1) + " of " + photoCount);
    }

    void captureEditor() {
        // Draws the frame and its children into a bitmap of frame size, then hands the save to the
        // handler 100 ms later.
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        canvasFrame.draw(c);
        handler.postDelayed(new SaveFrameTask(bitmap), 100);
    }

    /**
     * Carries the captured bitmap to the delayed save; run reads currentIndex when it executes,
     * not when it was posted.
     */
    class SaveFrameTask implements Runnable {

        Bitmap bitmap;

        SaveFrameTask(Bitmap b) {
            bitmap = b;
        }

        @Override
        public void run() {
            // Drops any further queued runs of this same task before saving.
            handler.removeCallbacks(this);
            saveFrame(currentIndex, bitmap);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 70, named from the one-based index padded to five
     * digits, so position 6 becomes frame_00007.jpg. Write errors are printed and the pending
     * action still runs.
     */
    void saveFrame(int position, Bitmap bitmap) {
        FileOutputStream fos;
        try {
            String foldername = getResources().getString(R.string.app_folder_name);
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + foldername + FolderConstants.folderPath);
            fos = new FileOutputStream(new File(dir, "/frame_" + String.format(Locale.US, "%05d", (position + 1)) + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pendingAction picks what follows the save; 0 and any other value store the state and
        // leave through onBackPressed.
        if (pendingAction == 1) {
            goToPreviousPhoto();
        } else if (pendingAction == 2) {
            goToNextPhoto();
        } else {
            saveStateAt(currentIndex);
            onBackPressed();
        }

    }

    /**
     * At index 0 the index is clamped back and nothing else changes. Otherwise the photo just left
     * (currentIndex + 1) is saved before loadEditState replaces editState; the matrix is applied
     * later by showBitmap when the load finishes.
     */
    void goToPreviousPhoto() {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = 0;
        } else {
            saveStateAt(currentIndex + 1);
            loadEditState(currentIndex);
            String path = AppUtils.imageItems.get(currentIndex).uploaded ? "file://" + AppUtils.imageItems.get(currentIndex).path : AppUtils.imageItems
                    .get(currentIndex).path + "";
            loadImage(path);
            updateCounter();
            applyDrawing();
            applyColorFilter();
            /*Load Text Objects*/
            restoreTextViews();
        }
    }

    /**
     * Symmetric to goToPreviousPhoto; past the end the index is clamped, so with 5 photos index 4
     * goes to 5 and is set back to 4.
     */
    void goToNextPhoto() {
        currentIndex++;
        if (currentIndex < photoCount) {
            saveStateAt(currentIndex - 1);
            loadEditState(currentIndex);
            String path = AppUtils.imageItems.get(currentIndex).uploaded ? "file://" + AppUtils.imageItems.get(currentIndex).path : AppUtils.imageItems
                    .get(currentIndex).path + "";
            loadImage(path);
            updateCounter();
            applyDrawing();
            applyColorFilter();
            /*Load Text Objects*/
            restoreTextViews();
        } else {
            currentIndex = photoCount - 1;
        }
    }

    /**
     * Clears the drawing layer before giving it the current photo's paths, so paths from the
     * previous photo do not remain.
     */
    private void applyDrawing() {
        if (drawView != null) {
            drawView.clearCanvas();
            drawView.setPathArr(editState.paths);
        }
    }

    /**
     * With the defaults (brightness 0, contrast 0, saturation 256) all three matrices are identity
     * and the image is unchanged. postConcat applies brightness first, then contrast, then
     * saturation.
     */
    private void applyColorFilter() {
        ColorMatrix cm = new ColorMatrix();
        ColorMatrix brightnessMatrix = brightnessMatrix(editState.brightness);
        ColorMatrix contrastMatrix = contrastMatrix(editState.contrast / 20);
        ColorMatrix saturationMatrix = saturationMatrix(editState.saturation);
        cm.postConcat(brightnessMatrix);
        cm.postConcat(contrastMatrix);
        cm.postConcat(saturationMatrix);
        imageView.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Rebuilds the text layer from editState.textItems: the old overlays are removed and one
     * overlay is created per stored item with its text, colour, font, layout and rotation.
     */
    private void restoreTextViews() {
        if (textContainer != null) {
            textContainer.removeAllViews();
            if (editState.textItems != null) {
                int count = editState.textItems.size();
                for (int i = 0; i < count; i++) {
                    activeOverlay = null;
                    TextOverlay textOverlay = new TextOverlay(this, "Some Text Here...");
                    textOverlay.setupControls(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, AppUtils.dpToPx(24));
                    textOverlay.setText(editState.textItems.get(i).text);
                    textOverlay.setTextColor(editState.textItems.get(i).color);
                    String fontPath = editState.textItems.get(i).fontPath;
                    // An empty font path keeps the default typeface; if the asset cannot be
                    // loaded, the exception is swallowed and the default remains.
                    if (!fontPath.equals("")) {
                        try {
                            Typeface tfs = Typeface.createFromAsset(getAssets(), fontPath);
                            textOverlay.setTextFont(tfs, fontPath);
                        } catch (Exception e) {
                        }
                    }
                    textOverlay.setTextParams(editState.textItems.get(i).layoutParams, editState.textItems.get(i).rotation);
                    textContainer.addView(textOverlay);
                    activeOverlay = null;
                    // Restored overlays start unselected, with their controls hidden.
                    textOverlay.hideControls();
                }
            }
        }
    }

    /**
     * Writes editState into entry index. A null working path list leaves the entry's paths as they
     * were.
     */
    private void saveStateAt(int index) {
        AppUtils.editPackItems.get(index).imageMatrix = new Matrix(editState.imageMatrix);
        if (editState.paths != null) {
            AppUtils.editPackItems.get(index).paths = new ArrayList<DrawPath>();
            AppUtils.editPackItems.get(index).paths.addAll(editState.paths);
        }
        AppUtils.editPackItems.get(index).brightness = editState.brightness;
        AppUtils.editPackItems.get(index).contrast = editState.contrast;
        AppUtils.editPackItems.get(index).saturation = editState.saturation;
        // Text items are rebuilt from the overlays currently in the text layer rather than from
        // editState.textItems, so overlays not yet confirmed through applyTexts are stored as
        // well.
        if (textContainer != null) {
            int count = textContainer.getChildCount();
            AppUtils.editPackItems.get(index).textItems = new ArrayList<TextItem>();
            for (int i = 0; i < count; i++) {
                TextOverlay view = (TextOverlay) textContainer.getChildAt(i);
                TextItem mTextItem = new TextItem();
                mTextItem.layoutParams = (view.getTextParams());
                mTextItem.rotation = (view.getTextRotation());
                mTextItem.color = (view.getTextColor());
                mTextItem.text = (view.getTextString());
                mTextItem.fontPath = (view.getTextFontStyle() + "");
                AppUtils.editPackItems.get(index).textItems.add(mTextItem);
            }
        }
    }

    /**
     * Live preview from the adjustment panel; nothing is stored, and closing the panel reapplies
     * the filter from editState.
     */
    public void applyAdjustment(ColorMatrix matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }


    /**
     * Commits the panel's paths, then onBackPressed closes the open draw panel, which redraws them
     * through applyDrawing.
     */
    public void applyPaths(ArrayList<DrawPath> paths) {
        if (paths != null) {
            editState.paths = new ArrayList<DrawPath>();
            editState.paths.addAll(paths);
        }
        onBackPressed();
    }

    /**
     * Stores the panel values in editState; the onBackPressed call closes the adjustment panel and
     * applyColorFilter then shows them.
     */
    public void applyAdjustmentValues(int brightness, int contrast, int saturation) {
        editState.brightness = brightness;
        editState.contrast = contrast;
        editState.saturation = saturation;
        onBackPressed();
    }

    /**
     * Copies every overlay in the text layer into editState.textItems before closing the text
     * panel.
     */
    public void applyTexts() {
        if (textContainer != null) {
            int count = textContainer.getChildCount();
            editState.textItems = new ArrayList<TextItem>();
            for (int i = 0; i < count; i++) {
                TextOverlay view = (TextOverlay) textContainer.getChildAt(i);
                TextItem mTextItem = new TextItem();
                mTextItem.layoutParams = (view.getTextParams());
                mTextItem.rotation = (view.getTextRotation());
                mTextItem.color = (view.getTextColor());
                mTextItem.text = (view.getTextString());
                mTextItem.fontPath = (view.getTextFontStyle() + "");
                editState.textItems.add(mTextItem);
            }
        }
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 comes from onEditText; the active overlay takes the returned text. If
        // the result is empty, onBackPressed, with the text panel open, removes that overlay.
        if (resultCode == RESULT_OK && requestCode == 12) {
            if (activeOverlay != null) {
                activeOverlay.updateText(data.getStringExtra("stringtext") + "", data.getStringExtra("rectstring") + "");
                if (activeOverlay.getTextString().equals("")) {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * -------SHOW DRAW PANEL------
     */
    void showDrawPanel() {
        // The draw view is put in state 1 while the panel is open and returned to state 0 by
        // hideDrawPanel.
        setDrawViewState(1);
        drawPanel = new DrawPanel(this, drawView, currentIndex);
        inflateView.addView(drawPanel.createView());
        inflateView.setVisibility(View.VISIBLE);
    }

    /**
     * ------HIDE DRAW PANEL-----
     */
    void hideDrawPanel() {
        setDrawViewState(0);
        inflateView.removeAllViews();
        drawPanel = null;
    }

    /**
     * -------SHOW ADJUST PANEL------
     */
    void showAdjustPanel() {
        adjustPanel = new AdjustmentPanel(this);
        // The panel starts from the current photo's stored values, not from any earlier preview.
        adjustPanel.setValues(editState.brightness, editState.contrast, editState.saturation);
        inflateView.addView(adjustPanel.createView());
        inflateView.setVisibility(View.VISIBLE);
    }

    /**
     * ------HIDE ADJUST PANEL-----
     */
    void hideAdjustPanel() {
        inflateView.removeAllViews();
        adjustPanel = null;
    }

    /**
     * -------SHOW TEXT PANEL------
     */
    void showTextPanel() {
        textPanel = new TextToolsPanel(this);
        inflateView.addView(textPanel.inflateView());
        inflateView.setVisibility(View.VISIBLE);
    }

    /**
     * ------HIDE TEXT PANEL-----
     */
    void hideTextPanel() {
        inflateView.removeAllViews();
        textPanel = null;
    }

    @Override
    public void onBackPressed() {
        // Closes at most one panel per call, checked in the order draw, adjustment, text; only
        // when none is open does the activity finish with the current index.
        if (drawPanel != null) {
            // Hide pen effects window
            titleBar.setVisibility(View.VISIBLE);
            hideDrawPanel();
            editMenu.setVisibility(View.VISIBLE);
            applyDrawing();
        } else if (adjustPanel != null) {
            // Hide corecion window
            titleBar.setVisibility(View.VISIBLE);
            hideAdjustPanel();
            editMenu.setVisibility(View.VISIBLE);
            applyColorFilter();
        } else if (textPanel != null) {
            // Hide text effects window
            titleBar.setVisibility(View.VISIBLE);
            // On close, an empty active overlay is removed and a non-empty one is deselected.
            if (activeOverlay != null) {
                if (activeOverlay.getTextString().equals("")) {
                    textContainer.removeView(activeOverlay);
                    activeOverlay = null;
                } else {
                    activeOverlay.hideControls();
                    activeOverlay = null;
                }
            }
            hideTextPanel();
            editMenu.setVisibility(View.VISIBLE);
        } else {
            Intent i = new Intent();
            i.putExtra("position", currentIndex);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /*
    DRAW VIEW HELPERS
     */
    private void createDrawView(int w, int h) {
        // Starts in state 0 until the draw panel is opened.
        drawView = new DrawView(this, 0, w, h);
        drawView.setDrawingCacheEnabled(true);
        canvasFrame.addView(drawView);
        setDrawViewState(0);
    }

    private void setDrawViewState(int state) {
        if (drawView != null) {
            drawView.setViewState(state);
        }
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the request.
     * For 4000x3000 into 1080x1080 the halves are 2000x1500; size 2 passes, then 750 is not above
     * 1080, so 2 is returned. The result is at least 1, and when it is above 1 both decoded sides
     * stay larger than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView touchedView = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // First finger: the current matrix and touch point are saved as the origin of a drag.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(this.imageMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                this.pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 px apart; closer fingers
                // leave the mode as a drag. The midpoint becomes the zoom pivot.
                this.startSpread = pointerDistance(event);
                if (this.startSpread > 10) {
                    this.savedMatrix.set(this.imageMatrix);
                    computeMidpoint(this.midPoint, event);
                    this.touchMode = 2;
                }
                this.pointerCoords = new float[4];
                this.pointerCoords[0] = event.getX(0);
                this.pointerCoords[1] = event.getX(1);
                this.pointerCoords[2] = event.getY(0);
                this.pointerCoords[3] = event.getY(1);
                this.baseAngle = pointerAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag offset is measured from the down point and applied to the snapshot, so
                // the result depends only on total displacement.
                if (touchMode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                } else if (touchMode == 2) {
                    float currentSpread = pointerDistance(event);
                    if (currentSpread > 10f) {
                        this.imageMatrix.set(this.savedMatrix);
                        // Fingers going from 200 px to 300 px apart give a 1.5x scale about the
                        // pinch midpoint.
                        float scale = (currentSpread / this.startSpread);
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    if ((this.pointerCoords != null) && (event.getPointerCount() == 2)) {
                        this.rotation = pointerAngle(event);
                        // The rotation is measured from baseAngle. The pivot is built from the
                        // matrix translation (values 2 and 5) plus half the view size times the x
                        // scale (value 0).
                        float newAngle = (this.rotation - this.baseAngle);
                        float[] values = new float[9];
                        this.imageMatrix.getValues(values);
                        float transX = values[2];
                        float transY = values[5];
                        float scaleX = values[0];
                        this.imageMatrix.postRotate(newAngle, transX + scaleX * (touchedView.getWidth() / 2), transY + scaleX * (touchedView.getHeight() / 2));
                    } else {
                        // Without a rotation gesture the move falls back to a plain drag
                        this.imageMatrix.set(this.savedMatrix);
                        this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the remaining finger moves nothing until a new
            // first-finger down.
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                this.pointerCoords = null;
                break;
        }
        // Runs after every event, so editState holds the latest matrix whenever saveStateAt copies
        // it.
        touchedView.setImageMatrix(this.imageMatrix);
        editState.imageMatrix = new Matrix(this.imageMatrix);
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; needs at least two pointers in the event.
     */
    private float pointerDistance(MotionEvent event) {
        float dx = (event.getX(0) - event.getX(1));
        float dy = (event.getY(0) - event.getY(1));
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        float x0 = event.getX(0);
        float x1 = event.getX(1);
        float y0 = event.getY(0);
        float y1 = event.getY(1);
        point.set((x0 + x1) / 2F, (y0 + y1) / 2F);
    }

    /**
     * Direction from pointer 1 to pointer 0 in degrees, from atan2, in the range -180 to 180.
     */
    private float pointerAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0)
                - event.getX(1)));
    }

    /**
     * Identity scaling with value added to the red, green and blue offsets while alpha is
     * untouched; 40 lifts each channel by 40 on the 0 to 255 scale.
     */
    public ColorMatrix brightnessMatrix(int value) {
        return new ColorMatrix(new float[]{1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1,
                0,});
    }

    /**
     * Scales the channels by contrast + 1 and shifts them so mid-grey 127.5 stays fixed: contrast
     * 1 gives scale 2 and shift -127.5, and 127.5 x 2 - 127.5 = 127.5.
     */
    public ColorMatrix contrastMatrix(int contrast) {
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        return new ColorMatrix(new float[]{scale, 0, 0, 0, translate, 0, scale, 0, 0, translate, 0, 0, scale, 0, translate, 0,
                0, 0, 1, 0,});
    }

    /**
     * The value is divided by 256, so 256 leaves colours unchanged, 0 gives greyscale and 512
     * doubles saturation.
     */
    public ColorMatrix saturationMatrix(int saturation) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation / 256f);
        return cm;
    }

    private void initImageLoader() {
        if (imageLoader == null) {
            // Configures the library singleton with a weak memory cache, memory and disk caching,
            // RGB_565 bitmaps (2 bytes per pixel, no alpha) and a 400 ms fade-in.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).defaultDisplayImageOptions(
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Frame-sized layer that holds the text overlays above the drawing layer.
     */
    private void createTextLayer(int w, int h) {
        textContainer = new FrameLayout(this);
        LayoutParams params = new LayoutParams(w, h);
        textContainer.setLayoutParams(params);
        canvasFrame.addView(textContainer);
    }

    private void addTextView() {
        // Placeholder overlay with zoom and delete controls, a border drawable and a 24 dp control
        // size, matching the overlays rebuilt in restoreTextViews.
        TextOverlay textOverlay = new TextOverlay(this, "Some Text Here...");
        textOverlay.setupControls(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, AppUtils.dpToPx(24));
        textContainer.addView(textOverlay);
    }

    public void setSelectedTextColor(int color) {
        if (activeOverlay != null) {
            activeOverlay.setTextColor(color);
        }
    }

    /**
     * Passes the style to the active overlay and also records the bold flag on it.
     */
    public void setTextStyle(boolean isBold, boolean isItalic) {
        if (activeOverlay != null) {
            activeOverlay.setTextStyle(isBold, isItalic);
            activeOverlay.setBold(isBold);
        }
    }

    public void setTextFont(Typeface tf, String typefacePath) {
        if (activeOverlay != null) {
            activeOverlay.setTextFont(tf, typefacePath);
        }
    }

    @Override
    public void onTapListener(View v) {
        // Taps on text are ignored while the draw or adjustment panel is open.
        if (drawPanel != null || adjustPanel != null) {
            return;
        }
        // The tapped view sits two levels inside its overlay, so the grandparent is the overlay
        // itself.
        final TextOverlay textOverlay = (TextOverlay) v.getParent().getParent();
        // A newly selected overlay shows its controls and every other overlay in the layer hides
        // them; the runnable runs at once.
        if (textOverlay != activeOverlay) {
            activeOverlay = textOverlay;
            activeOverlay.showControls(R.drawable.border_textview);
            Runnable deactiver = new Runnable() {

                @Override
                public void run() {
                    int count = textContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        TextOverlay texto = (TextOverlay) textContainer.getChildAt(i);
                        if (texto != activeOverlay) {
                            texto.hideControls();
                        }
                    }
                }
            };
            deactiver.run();
        }
        // Tapping text opens the text panel if it is not already showing.
        if (textPanel == null) {
            editMenu.setVisibility(View.GONE);
            showTextPanel();
        }
    }

    @Override
    public void onDeleteText() {
        // Removes the selected overlay and, if the text panel is open, closes it and brings back
        // the edit menu.
        if (activeOverlay != null) {
            textContainer.removeView(activeOverlay);
            activeOverlay = null;
            if (textPanel != null) {
                editMenu.setVisibility(View.VISIBLE);
                hideTextPanel();
            }
        }
    }

    @Override
    public void onEditText() {
        // Sends the current text, or an empty string when nothing is selected; request code 12 is
        // the one onActivityResult checks.
        Intent i = new Intent(this, TEditTextActivity.class);
        i.putExtra("stringtext", activeOverlay != null ? activeOverlay.getTextString() : "");
        startActivityForResult(i, 12);
    }

    @Override
    public void onNothing() {
    }

    @Override
    public void onLayoutChanged(LayoutParams params) {
        // Applies a new layout to the active overlay only.
        if (activeOverlay != null) {
            activeOverlay.setLayoutParamsExistView(params);
        }
    }

    @Override
    public void onTextSelected(TextOverlay textOverlay) {
        // Selects the overlay without changing the visibility of any overlay's controls.
        activeOverlay = textOverlay;
    }

    /**
     * Creates one default state per image: a null matrix so the first display computes a fit, no
     * paths, and brightness 0, contrast 0 and saturation 256, which together leave colours
     * unchanged.
     */
    void initEditStates() {
        AppUtils.editPackItems = new ArrayList<EditState>();
        int mPhotoCount = AppUtils.imageItems.size();
        for (int i = 0; i < mPhotoCount; i++) {
            EditState mEditState = new EditState();
            mEditState.imageMatrix = null;
            mEditState.paths = null;
            mEditState.brightness = 0;
            mEditState.contrast = 0;
            mEditState.saturation = 256;
            AppUtils.editPackItems.add(mEditState);
        }
    }

    @Override
    public boolean canIncreaseTextSize(boolean flag) {
        // Allows the text to grow only while the active overlay's size is below 24.
        return !(activeOverlay.getTextSize() >= 24);
    }
}
