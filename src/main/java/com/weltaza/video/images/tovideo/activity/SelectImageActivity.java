/*
 * Shows the images in AppUtils.imageItems as square thumbnails in a draggable grid, and turns the
 * same images into numbered JPEG frames for a saved draft or for the video maker. FramePreviewer
 * runs all three jobs as one callback chain. loadImage fetches image currentIndex, and renderFrame
 * paints it with its stored matrix and color settings and lays its drawings and texts into
 * templateFrame. frameTask, posted after a delay, captures those views onto the frame and hands it
 * to the step chosen by isSaving and isPreviewing. AppUtils.imageItems and AppUtils.editPackItems
 * are parallel lists, and reorder, delete and import keep their indexes matched with each other
 * and with the grid tags.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltaza.video.EditorListener;
import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.TextOverlay;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.editpack.DrawPath;
import com.weltaza.video.images.editpack.DrawView;
import com.weltaza.video.images.editpack.EditState;
import com.weltaza.video.images.editpack.PhotoEditorActivity;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.ideas.InstaMovieMakerActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.theme.notify.NotifyThemeListActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.view.CustomTextView;
import com.weltaza.video.view.DraggableGridView;
import com.weltaza.video.view.OnRearrangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SelectImageActivity extends Activity implements View.OnTouchListener, EditorListener {

	/**
	 * Thumbnail grid. Each child's tag is the index into AppUtils.imageItems that onTouch parses,
	 * and swapImages and deleteImage renumber those tags so they keep matching.
	 */
	public static DraggableGridView dragGrid;
	/**
	 * Root app folder on external storage. It is static, and it is rebuilt from the
	 * app_folder_name string in onCreate and saveDraft and wherever it is found null.
	 */
	private static String appFolder = null;
	/**
	 * Folder the frames are written to. When saving a draft it is appFolder/storyName, set by the
	 * FramePreviewer constructor. When previewing it is the FolderConstants.folderPath folder, set
	 * by nextListener after that constructor.
	 */
	String storyFolder;
	CustomTextView titleView;
	FrameLayout templateFrame;
	FrameLayout containerFrame;
	FrameLayout viewFrame;
	ImageView previewImage;
	ImageButton insertButton;
	ImageButton backButton;
	ImageButton nextButton;
	int imageCount;
	Context context;
	Toolbar toolbar;
	ProgressDialog progressDialog;
	ImageDbHelper database = null;
	/**
	 * Index picked in confirmDelete and read later by deleteImage when the user confirms.
	 */
	int deletePosition = 0;	
	/**
	 * Number of the next frame file. It starts at 1, so advanceFrame's first draft frame is
	 * frame_00001.jpg. nextListener resets it to 0 because exportFrame writes frameCounter + 1,
	 * which again names the first file frame_00001.jpg. CoverFrameTask relies on that first name.
	 */
	int frameCounter = 1;
	ImageLoader imageLoader = null;

	int sourceType = 0; // 0 = album, 2 = ideas, 11 = notification themes
	/**
	 * isSaving and isPreviewing pick what frameTask does with each finished frame: save it to the
	 * draft, export it for the video maker, or, when both are false, show it as a thumbnail.
	 * isSaving is checked first.
	 */
	boolean isSaving = false;
	boolean isPreviewing = false;
    /**
     * Square frame size from PreferenceManager.getSquareWidth. Each FramePreviewer constructor
     * sets it, and it is used for the frame bitmaps and for the fallback decoding.
     */
    int frameHeight = 0;
    int frameWidth = 0;



    /**
     * Picks a power-of-two BitmapFactory inSampleSize for the fallback decode in renderFrame, from
     * the bounds read by a first inJustDecodeBounds pass. It doubles while half of each side,
     * divided by the current value, still exceeds the requested size. Example: 8000x6000 for a
     * 1000x1000 frame gives halves of 4000 and 3000. Divided by 2, both exceed 1000, so the value
     * becomes 4. Divided by 4, 750 does not, so the result is 4.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
										   int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The result is never below 2, even for an image smaller than the frame.
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window show over the lock screen and ignore cheek presses; onDestroy clears the
		// same flags.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		setContentView(R.layout.activity_edit_photo);
		context = this;
		
		initImageLoader();
		AppUtils.progress = 0;

		// foldername becomes storyName, which is offered as the draft name in showSaveDraftDialog.
		// instaidx becomes sourceType, which picks the back-press dialog and is passed on to the
		// album picker and to VideoMakerActivity.
		if(getIntent() != null && getIntent().getExtras() != null){
			storyName = getIntent().getStringExtra("foldername");
			sourceType = getIntent().getIntExtra("instaidx", 0);
		}

		appFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/"
				+ getResources().getString(R.string.app_folder_name);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
		// The import button is built in code and pinned to the right of the toolbar, 24dp square
		// with an 8dp end margin. It opens the album picker through importListener.
		insertButton = new ImageButton(context);
		int diam = AppUtils.dpToPx(24);
		Toolbar.LayoutParams lp = new Toolbar.LayoutParams(diam, diam);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lp.setMargins(0, 0, AppUtils.dpToPx(8), 0);
		insertButton.setLayoutParams(lp);
		insertButton.setBackgroundResource(R.drawable.ic_insert_photo);
		insertButton.setOnClickListener(importListener);
		toolbar.addView(insertButton);

		// initViews must run before startPreview, because the FramePreviewer constructor resizes
		// templateFrame, containerFrame and viewFrame, which are found there. ensureEditInfos runs
		// in between so every image already has an EditState when renderFrame reads it.
		initViews();		
		ensureEditInfos();		
		startPreview();
	}


	@Override
	protected void onResume() {
		super.onResume();		

		// Opened on each resume while it is still null; a failed open is only logged.
		try {
			if (database == null) {
				database = new ImageDbHelper(getApplicationContext());
			}	
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		// With no images in memory, LoadImagesTask loads them from the database in the background.
		// It then either renders the thumbnails or leaves for MainActivity.
		if(AppUtils.imageItems.size() <= 0){
			new LoadImagesTask().execute();
		}
		
		if(AppUtils.editPackItems.size() <= 0){
			ensureEditInfos();
		}

		if (appFolder == null) {
			appFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.app_folder_name);
		}
		
		// Deletes loose .jpg files directly inside the app folder on every resume; subfolders such
		// as drafts are not entered.
		prepareFolder();
	}

	
	private void initViews(){
		
		// The rearrange callback keeps the shared lists, the database positions and the child tags
		// in step with the grid's new order.
		dragGrid = (DraggableGridView) findViewById(R.id.dragView);
		dragGrid.setOnRearrangeListener(new OnRearrangeListener() {			
			@Override
			public void onRearrange(int from, int to) {
				swapImages(from, to);
			}
		});

		// The grid starts empty because thumbnails are only added by FramePreviewer.displayFrame.
		if (dragGrid.getChildCount() > 0) {
			dragGrid.removeAllViews();
		}
		
		titleView = (CustomTextView) findViewById(R.id.toolbar_title);
		updateTitle();

		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);
		backButton.setVisibility(View.GONE);

		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);

		templateFrame = (FrameLayout) findViewById(R.id.fl_tmanager);
		containerFrame = (FrameLayout) findViewById(R.id.flcontainer);
		viewFrame = (FrameLayout) findViewById(R.id.fl_view);
		previewImage = (ImageView) findViewById(R.id.iv_matrix);
	}

	
	/**
	 * The title shows the image count, e.g. the title string followed by " (5)" for five images.
	 * startPreview and deleteImage call it to keep the count current.
	 */
	void updateTitle(){
		String text = getResources().getString(R.string.editphoto_title);
		titleView.setPadding(AppUtils.dpToPx(16), 0,0,0);
		text += " ("+AppUtils.imageItems.size() + ")";
		titleView.setText("" + text);
	}
	

	/**
	 * Clears both loader caches first, so every image is decoded again. If there are images, it
	 * shows a non-cancelable progress dialog and renders them one by one as thumbnails;
	 * displayFrame dismisses the dialog after the last one.
	 */
	private void startPreview(){

		updateTitle();
		if(imageLoader != null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}

		if(AppUtils.imageItems.size() > 0){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			new FramePreviewer().renderCurrent();			
		}
	}
			
	
	/**
	 * Each thumbnail has two hot corners, 32dp square, along its bottom edge, measured against the
	 * view width on both axes. With 32dp at 64 px and a 300 px thumbnail, a press at x < 64 and y
	 * > 236 opens the editor for that image. A press at x > 236 and y > 236 asks to delete it.
	 * Only ACTION_DOWN acts. Touches inside a corner return true and are consumed, and all others
	 * return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean result = false;
		int edge = AppUtils.dpToPx(32);
		int frameSize = v.getWidth();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		int tag = 0;
		
		if(touchX < edge && touchY > (frameSize-edge)){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:				
				tag = Integer.parseInt(v.getTag().toString());
				openEditor(tag);
				break;
			case MotionEvent.ACTION_UP:				
				break;
			}
			result = true;
			
		}else if(touchX > (frameSize-edge) && touchY > (frameSize-edge)){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:				
				tag = Integer.parseInt(v.getTag().toString());
				confirmDelete(tag);
				result = true;
				break;
			case MotionEvent.ACTION_UP:				
				break;
			}
			result = true;
		}

		return result;
	}

	
	/**
	 * The rendered frame is the background, and the drag_image_frame drawable is drawn over it
	 * with FIT_XY. The tag is stored here as a String, while swapImages and deleteImage later set
	 * Integer tags; onTouch reads both through toString.
	 */
	private void addDragImage(Bitmap bmp, int position) {		

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackground(new BitmapDrawable(getResources(), bmp));
		imageView.setImageResource(R.drawable.drag_image_frame);	
		imageView.setOnTouchListener(this);
		imageView.setTag("" + position);
		
		dragGrid.addView(imageView);
		dragGrid.invalidate();
	}
	

	/**
	 * Same as startPreview without the title refresh. onActivityResult calls it after the editor
	 * returns and the grid has been emptied.
	 */
	private void reloadImages(){

		if(imageLoader != null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}		
				
		if(AppUtils.imageItems.size() > 0){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			new FramePreviewer().renderCurrent();			
		}
	}
			
	
	/**
	 * Moves one item from fromPosition to toPosition and shifts the items in between by one. For
	 * each moved VideoClip it updates position, its database row (by sequence) and the grid tag at
	 * the same index. Example, moving 3 to 1: item 3 is held aside, item 2 moves to slot 3 and
	 * item 1 to slot 2, then the held item lands in slot 1. The EditState list is shifted the same
	 * way, so edits follow their image.
	 */
	void swapImages(int fromPosition, int toPosition){

		if(fromPosition == toPosition){ return; }

		if(fromPosition > toPosition){
			ArrayList<VideoClip> toitems = new ArrayList<VideoClip>();
			ArrayList<EditState> edititems = new ArrayList<EditState>();
			toitems.add(AppUtils.imageItems.get(fromPosition));
			edititems.add(AppUtils.editPackItems.get(fromPosition));
			dragGrid.getChildAt(fromPosition).setTag(toPosition);
			for(int i=fromPosition; i> toPosition; i--){
				AppUtils.imageItems.get(i-1).position = i;
				database.updateImagePosition(AppUtils.imageItems.get(i-1).sequence, i);
				AppUtils.imageItems.set(i, AppUtils.imageItems.get(i-1));
				AppUtils.editPackItems.set(i, AppUtils.editPackItems.get(i-1));
				dragGrid.getChildAt(i-1).setTag(i);
			}
			toitems.get(0).position = toPosition;
			database.updateImagePosition(toitems.get(0).sequence, toPosition);
			AppUtils.imageItems.set(toPosition, toitems.get(0));
			AppUtils.editPackItems.set(toPosition, edititems.get(0));

		}else{
			// Forward move, e.g. 1 to 3: items 2 and 3 shift down to slots 1 and 2, and the held
			// item lands in slot 3.
			ArrayList<VideoClip> toitems = new ArrayList<VideoClip>();
			ArrayList<EditState> edititems = new ArrayList<EditState>();
			toitems.add(AppUtils.imageItems.get(fromPosition));
			edititems.add(AppUtils.editPackItems.get(fromPosition));
			dragGrid.getChildAt(fromPosition).setTag(toPosition);
			for(int i=fromPosition; i< toPosition; i++){
				AppUtils.imageItems.get(i+1).position = i;
				database.updateImagePosition(AppUtils.imageItems.get(i+1).sequence, i);
				AppUtils.imageItems.set(i, AppUtils.imageItems.get(i+1));
				AppUtils.editPackItems.set(i, AppUtils.editPackItems.get(i+1));
				dragGrid.getChildAt(i+1).setTag(i);				
			}
			toitems.get(0).position = toPosition;
			database.updateImagePosition(toitems.get(0).sequence, toPosition);
			AppUtils.imageItems.set(toPosition, toitems.get(0));			
			AppUtils.editPackItems.set(toPosition, edititems.get(0));
		}
	}

	
	/**
	 * Opens PhotoEditorActivity for one image index with request code 99. When it comes back,
	 * onActivityResult rebuilds every thumbnail from the edit states.
	 */
	public void openEditor(int position){
		
		Intent intent = new Intent(this, PhotoEditorActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("viewsave", 0);
		startActivityForResult(intent, 99);		
	}
	
	
	/**
	 * Only records the index; the removal happens in deleteImage, from the OK button.
	 */
	public void confirmDelete(int position) {

		deletePosition = position;

		final AlertDialog.Builder builder = new AlertDialog.Builder(SelectImageActivity.this);
		builder.setMessage("Are you sure to delete this photo?");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						deleteImage();

						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The dialog is 320dp wide when AppUtils.getScreenWidth is at least 720, otherwise full
		// width with an 8dp margin. showSaveDraftDialog and showRateDialog size their dialogs the
		// same way.
		if(AppUtils.getScreenWidth() >= 720){
			lp.width =  AppUtils.dpToPx(320);
		}else{
			lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = AppUtils.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}


	/**
	 * Removes the item at deletePosition from both parallel lists and from the grid. It then
	 * renumbers the tags of the children that moved up so each matches its new list index.
	 * Example: deleting index 1 of 4 leaves 3 children, and the tags at indexes 1 and 2 are reset
	 * to 1 and 2.
	 */
	public void deleteImage(){

		AppUtils.imageItems.remove(deletePosition);
		AppUtils.editPackItems.remove(deletePosition);
		updateTitle();
		dragGrid.removeViewAt(deletePosition);
		dragGrid.invalidate();		
		if(AppUtils.imageItems.size() > 0){
			for(int i=deletePosition; i<AppUtils.imageItems.size(); i++){
				dragGrid.getChildAt(i).setTag(i);
			}
			dragGrid.invalidate();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK and editor returns skip the import branch, so it only runs for request
		// 98 with another result code.
		if(resultCode == RESULT_OK || requestCode == 99){
			// nothing to do here
			
		}else if(requestCode == 98){
			// returned from photo import
			if(dragGrid.getChildCount() <= 0){
				startPreview();
			}
			
			fillEditInfos();
		}

		// After the editor, every thumbnail is redrawn so the edited image shows its current
		// matrix, colors, paths and texts.
		if(requestCode == 99){
			if(AppUtils.imageItems.size() > 0){				
				dragGrid.removeAllViews();
				reloadImages();
			}
		}
	}


	/**
	 * Sets showcase step 2. Album users are then offered to save a draft, while ideas and
	 * notification-theme users are asked whether to start again.
	 */
	@Override
	public void onBackPressed() {

		PreferenceManager.setShowcase(2);
		
		if(sourceType == 0){
			// from Album
			showSaveDraftDialog();
			
		}else{			
			// from Ideas or notification themes
			showRateDialog();
		}
	}


	/**
	 * Clears the loader caches and the window flags. The database is closed after super.onDestroy,
	 * and any close error is ignored. finishAndReturn also calls this method directly.
	 */
	@Override
	protected void onDestroy() {	

		if(imageLoader != null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		super.onDestroy();

		if(database != null){
			try {
				database.close();
			} catch (Exception e) {
				
			}
		}
	}


	/**
	 * Draft name, taken from the foldername extra or entered in the save dialog. It is set back to
	 * null when the name is rejected or a preview starts. The FramePreviewer constructor builds
	 * storyFolder from it.
	 */
	String storyName = null;
	/**
	 * Asks for a draft name with three choices. Cancel closes the dialog, and discard goes back to
	 * MainActivity, clearing the activities above it. Save rejects an empty name, or one whose
	 * folder already exists under appFolder, by resetting storyName to null and keeping the dialog
	 * open; otherwise saveDraft takes over.
	 */
	private void showSaveDraftDialog() {

		final Dialog draftDialog = new Dialog(context);
		draftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		draftDialog.setContentView(R.layout.dialog_ask_savedrafts);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = draftDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		if(AppUtils.getScreenWidth() >= 720){
			lp.width =  AppUtils.dpToPx(320);
		}else{
			lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = AppUtils.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final EditText draftName = (EditText) draftDialog.findViewById(R.id.edDraftName);

		// Pre-fills the previous name, or "Draft " plus the current time. The time pattern uses
		// only spaces as separators, with no slashes or colons, and the name becomes a folder name
		// in saveDraft.
		if(storyName != null){
			draftName.setText("" + storyName);
		}else{
			long timestamp = System.currentTimeMillis();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
			String date = dateFormat.format(cal.getTime());
			draftName.setText("Draft" + " " + date);
		}

		draftName.requestFocus();
		draftName.selectAll();
		draftDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final CustomTextView discardView = (CustomTextView) draftDialog.findViewById(R.id.tvDiscard);
		final CustomTextView saveView = (CustomTextView) draftDialog.findViewById(R.id.tvSave);
		CustomTextView cancelView = (CustomTextView) draftDialog.findViewById(R.id.tvCancel);
		cancelView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				draftDialog.dismiss();
			}
		});

		discardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				draftDialog.dismiss();
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean canSave = false;
				if (appFolder == null) {
					appFolder = Environment.getExternalStorageDirectory().getPath()
							+ "/"
							+ getResources().getString(R.string.app_folder_name);
				}

				storyName = "" + draftName.getText();
				if (storyName.equals("")) {
					Toast.makeText(context, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
					draftName.setFocusable(true);
					draftName.setSelected(true);
					storyName = null;

				} else {

					File cropFile = new File(appFolder, ""+ storyName);
					if (cropFile.exists()) {
						Toast.makeText(context, "Story Name Already Exist.",
								Toast.LENGTH_SHORT).show();
						draftName.setFocusable(true);
						draftName.setSelected(true);
						storyName = null;

					} else {
						canSave = true;
					}
				}

				if(canSave){
					saveDraft(draftDialog);
				}
			}
		});

		draftDialog.show();
	}
	
	
	/**
	 * Needs at least 2 images; with 0 or 1 it only shows a toast and the dialog stays open.
	 * Otherwise it sets isSaving, makes the story folder with an empty .nomedia file and renders
	 * every image into frame files through advanceFrame. CoverFrameTask then adds frame_00000.jpg,
	 * and finishAndReturn goes back to MainActivity.
	 */
	private void saveDraft(Dialog dialog){

		int count = AppUtils.imageItems.size();
		if(count == 0){
			Toast.makeText(context, "Select At Least 1 Images.", Toast.LENGTH_SHORT).show();
		}else if(count == 1){
			Toast.makeText(context, "Select At Least 2 Images For Good Video Story.", Toast.LENGTH_SHORT).show();
		}else{
			
			isSaving = true;
			if(AppUtils.imageItems.size() > 0){
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Saving Draft.. ");
				progressDialog.setCancelable(false);
				progressDialog.show();				
				appFolder = Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ getResources().getString(R.string.app_folder_name);
				File cropFile = null;
				if(storyName == null){
					cropFile = new File(appFolder + "/tmp");
				}else{
					cropFile = new File(appFolder + "/" + storyName);
				}			
				
	        	if (!cropFile.exists()) {
	        		cropFile.mkdirs();
	        	}
	        	String path = cropFile.getAbsolutePath();
	        	// .nomedia makes the Android media scanner skip this folder, so the frame files
	        	// are not indexed as media.
	        	cropFile = new File(path,".nomedia");
	        	try {
					cropFile.createNewFile();
				} catch (Exception e) {					
					e.printStackTrace();
				}		
				new FramePreviewer().renderCurrent();			
			}
			
			dialog.dismiss();
		}
	}


	/**
	 * Returns the app folder path after deleting the .jpg files directly inside it, and creates
	 * the folder if it is missing. onResume ignores the returned path.
	 */
	private String prepareFolder(){

		String folderPath = Environment.getExternalStorageDirectory().getPath()
				+ "/"
				+getResources().getString(R.string.app_folder_name);
		File dir = new File(folderPath);
		if(dir.exists()){
			File[] contents = dir.listFiles();
			if(contents != null) {
				for(File f : contents) {
					if(f.getName().endsWith(".jpg")){
						f.delete();
					}
				}
			}

		}

		if(!dir.exists()) { 	
			dir.mkdirs(); 			
		}
		
		return folderPath;
	}


	/**
	 * Sets up the shared ImageLoader singleton once per activity instance. It uses a
	 * weak-reference memory cache, memory and disk caching, RGB_565 bitmaps and a 400 ms fade-in.
	 */
	private void initImageLoader(){

		if(imageLoader == null){

			ImageLoaderConfiguration defaultConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
			.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
			.build())
			.build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(defaultConfiguration);
		}
	}
	
	
	/**
	 * Ends the save chain. It dismisses the progress dialog and clears the caches, and with a
	 * draft name it opens MainActivity and finishes. It then calls onDestroy directly, which
	 * clears the caches again, clears the window flags and closes the database.
	 */
	public void finishAndReturn(){
		
		if(progressDialog != null){ progressDialog.dismiss(); }

		if(imageLoader != null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();			
		}	
		
		if(storyName != null){
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
		onDestroy();
	}
	
	
	/**
	 * Back-press dialog for ideas (sourceType 2) and notification themes (11). NO dismisses it.
	 * YES reopens InstaMovieMakerActivity with the range type and times kept in AppUtils, or
	 * NotifyThemeListActivity with the notification message, and finishes. For any other
	 * sourceType, YES only dismisses.
	 */
	private void showRateDialog(){

		final Dialog rateDialog = new Dialog(context);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.getWindow().setBackgroundDrawableResource(R.mipmap.ic_launcher);
		rateDialog.setContentView(R.layout.dialog_rate_us);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = rateDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		if(AppUtils.getScreenWidth() >= 720){
			lp.width =  AppUtils.dpToPx(320);
		}else{
			lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = AppUtils.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		CustomTextView tvHeader = (CustomTextView) rateDialog.findViewById(R.id.tvHeader);
		tvHeader.setText(getResources().getString(R.string.action_startagain));

		final CustomTextView cancelView = (CustomTextView) rateDialog.findViewById(R.id.tvCancel);
		cancelView.setText("NO");
		final CustomTextView saveView = (CustomTextView) rateDialog.findViewById(R.id.tvSave);		
		saveView.setText("YES");

		cancelView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				rateDialog.dismiss();			
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if(sourceType == 2){					
					Intent myThemeIntent = new Intent(SelectImageActivity.this, InstaMovieMakerActivity.class);
					myThemeIntent.putExtra("type", AppUtils.rangeType);
					myThemeIntent.putExtra("sdate", "" + AppUtils.startTime);
					myThemeIntent.putExtra("edate", "" + AppUtils.endTime);
					myThemeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myThemeIntent);
					finish();					
					
				}else if(sourceType == 11){
					Intent myThemeIntent = new Intent(SelectImageActivity.this, NotifyThemeListActivity.class);
					myThemeIntent.putExtra("message", "" + AppUtils.notificationMessage);
					myThemeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myThemeIntent);
					finish();
				}

				rateDialog.dismiss();
			}
		});

		rateDialog.show();
	}

	
	/**
	 * Keeps editPackItems at least as long as imageItems by appending default EditStates. A
	 * default has no matrix (renderFrame computes one), no paths, brightness and contrast 0 and
	 * saturation 256, which together make buildColorMatrix an identity. An empty list is first
	 * replaced by a new list.
	 */
	void ensureEditInfos(){

		if(AppUtils.editPackItems.size() <= 0){
			AppUtils.editPackItems = new ArrayList<EditState>();
			EditState info = null;
			int n = AppUtils.imageItems.size();
			for(int i=0; i<n; i++) {
				info = new EditState();
				info.imageMatrix = null;
				info.paths = null;
				info.brightness = 0;
				info.contrast = 0;
				info.saturation = 256;
				AppUtils.editPackItems.add(info);
			}
			
		}else{
			int countColor = AppUtils.editPackItems.size();
			int count = AppUtils.imageItems.size();
			for(int j=countColor; j<count; j++){
				EditState info = new EditState();
				info.imageMatrix = null;
				info.paths = null;
				info.brightness = 0;
				info.contrast = 0;
				info.saturation = 256;
				AppUtils.editPackItems.add(info);
			}	
		}		
	}	
	
	
	/**
	 * Same padding as the second branch of ensureEditInfos, run after the album picker so newly
	 * imported images get default edit states. Existing entries are never touched, and an edit
	 * list that is already as long or longer is left as it is.
	 */
	void fillEditInfos() {

		EditState info = null;
		int countColor = AppUtils.editPackItems.size();
		int count = AppUtils.imageItems.size();

		for (int i = countColor; i < count; i++) {
			info = new EditState();
			info.imageMatrix = null;
			info.paths = null;
			info.brightness = 0;
			info.contrast = 0;
			info.saturation = 256;
			AppUtils.editPackItems.add(info);
		}
	}


	/**
	 * Deletes the .jpg and .png files directly in pathDelete. nextListener uses it to clear the
	 * preview folder before new frames are exported into it.
	 */
	private void deleteImagesIn(String pathDelete) {

		File dir = new File(pathDelete);
		if(dir.exists()){
			File[] contents = dir.listFiles();
			if(contents != null) {
				for(File f : contents) {
					if(f.getName().endsWith(".jpg") || f.getName().endsWith(".png")){
						f.delete();
					}
				}
			}
		}
	}


	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			findViewById(R.id.panel_import).setVisibility(View.GONE);
			PreferenceManager.setShowcase(2);			
		}
	};
	
	
	/**
	 * Empties the grid, then opens AlbumListActivity with request code 98 and sourceType. It
	 * passes the screen position of the insert button's horizontal center, with the top y from
	 * getLocationOnScreen. overridePendingTransition(0, 0) turns off the default window animation.
	 * The empty grid makes onActivityResult render the thumbnails again on return.
	 */
	View.OnClickListener importListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {

        	if(dragGrid.getChildCount() > 0) {
                dragGrid.removeAllViews();
            }

        	int[] location = new int[2];
            insertButton.getLocationOnScreen(location);
            location[0] += insertButton.getWidth() / 2;
            
        	AlbumListActivity.startForResult(location, SelectImageActivity.this, 98, sourceType);
            overridePendingTransition(0, 0);
		}
	};	
	
	
	/**
	 * Index of the image being rendered. It is an activity field, so every FramePreviewer shares
	 * it, and each constructor resets it to 0.
	 */
	int currentIndex = 0;
	/**
	 * Loads the images from the database off the UI thread. A failure, or an empty
	 * AppUtils.imageItems afterwards, opens MainActivity and finishes. Otherwise missing edit
	 * states are created and the thumbnails are rendered.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {

			return loadImages();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoadFinished(result);
		}

		/**
		 * Any exception from the database becomes false.
		 */
		protected Boolean loadImages(){
			boolean result = false;		
			try {
				database.loadImages();
				result = true;										
			} catch (Exception e) {				
				
			}

			return result;
		}

		protected void onLoadFinished(Boolean result){
			super.onPostExecute(result);
			
			if(!result){
				Intent nextActivity = new Intent(SelectImageActivity.this, MainActivity.class);
				nextActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(nextActivity);
				finish();
				
			}else{
				if(AppUtils.imageItems.size() > 0){
					if(AppUtils.editPackItems.size() <= 0){
						ensureEditInfos();
					}				
					startPreview();
									
				}else{
					Intent nextActivity = new Intent(SelectImageActivity.this, MainActivity.class);
					nextActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(nextActivity);
					finish();
				}
			}
		}
	}


	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			onBackPressed();
			
		}
	};
	
	
	/**
	 * Starts the video preview and needs at least 2 images. It resets the draft name and the
	 * selected position, and clears themeImagePath except for notification themes. It then clears
	 * the loader caches, empties the frame folder, sets isPreviewing and exports every image
	 * through exportFrame, which finally opens VideoMakerActivity.
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {

			storyName = null;
			AppUtils.selectedPosition = -1;			
			if(sourceType != 11){ AppUtils.themeImagePath = null; }
			if(AppUtils.editPackItems.size() <= 0){
				ensureEditInfos();
			}

			if(AppUtils.imageItems.size() <= 1){
				Toast.makeText(context, "Select at Least 2 images", Toast.LENGTH_SHORT).show();
			}else{
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Preparing Preview.. ");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				if(imageLoader != null){
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
				}
				
				// The previewer must be created before storyFolder is set below, because its
				// constructor overwrites storyFolder with appFolder plus storyName.
				FramePreviewer previewer = new FramePreviewer();
				storyFolder = Environment.getExternalStorageDirectory().getPath() + "/";
				storyFolder += getResources().getString(R.string.app_folder_name) + FolderConstants.folderPath;

				deleteImagesIn(storyFolder);
				isPreviewing = true;
				// exportFrame writes frameCounter + 1, so starting at 0 numbers the files from
				// frame_00001.jpg.
				frameCounter = 0;
				File cropFile = new File(storyFolder);	        	
	        	if (!cropFile.exists()) {
	        		cropFile.mkdirs();
	        	}
	        	String path = cropFile.getAbsolutePath();
	        	cropFile = new File(path,".nomedia");
	        	try {
					cropFile.createNewFile();
				} catch (Exception e) {					
					e.printStackTrace();
				}	        	
	        	previewer.renderCurrent();
			}			
		}
	};
	
	
	/**
	 * Renders imageItems in order, one at a time. renderCurrent loads currentIndex, renderFrame
	 * composes it into frameBitmap and posts frameTask, and frameTask hands the frame to
	 * advanceFrame, exportFrame or displayFrame. Each of those bumps currentIndex and either calls
	 * renderCurrent again or ends the run, so the whole run is a chain of loader callbacks and
	 * handler posts.
	 */
	public class FramePreviewer {

		/**
		 * Created in the constructor, so frameTask runs on the thread that built the previewer;
		 * every caller shown builds it on the UI thread.
		 */
		Handler handler;
		Canvas canvas;
		Bitmap frameBitmap;


		public FramePreviewer(){

			handler = new Handler();			
			// Snapshot of the image count for this run; currentIndex restarts at 0.
			imageCount = AppUtils.imageItems.size();
			currentIndex = 0;

	        // Frames are square in every image mode, as in the photo editor and the video maker.
			frameWidth = PreferenceManager.getSquareWidth();
			frameHeight = PreferenceManager.getSquareWidth();

			// The three frames are resized to the square frame size, so the views captured by
			// captureLayout line up with frameBitmap.
			templateFrame.setLayoutParams(
					new RelativeLayout.LayoutParams(
							frameWidth, frameHeight));
			containerFrame.setLayoutParams(
					new RelativeLayout.LayoutParams(frameWidth, frameHeight));
			viewFrame.setLayoutParams(
					new RelativeLayout.LayoutParams(frameWidth, frameHeight));

			// Draft target; nextListener overwrites it after construction when previewing.
			storyFolder = appFolder + "/" + storyName;
		}


		void renderCurrent(){
			loadImage(currentIndex);
		}

		/**
		 * Save step. It writes frameBitmap as a JPEG at quality 70, named by frameCounter
		 * (frame_00003.jpg when frameCounter is 3), then moves to the next image. A failed write
		 * is logged and skipped. After the last image, whether or not its write succeeded,
		 * CoverFrameTask runs next. With no frame yet, it only advances.
		 */
		private void advanceFrame(){

			if(frameBitmap == null){

				currentIndex += 1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {
					new CoverFrameTask().execute();
				}

			}else{

				String formatStr = "frame_%05d.jpg";
				File frame = new File(storyFolder,
						String.format(Locale.US, formatStr, frameCounter));
				frameCounter++;

				try {				
					FileOutputStream outStream = new FileOutputStream(
							frame);
					try {
						frameBitmap.compress(Bitmap.CompressFormat.JPEG,
								70, outStream);
						outStream.flush();
						outStream.close();					

					} catch (Exception e) {

						e.printStackTrace();
						currentIndex = currentIndex + 1;
						if (currentIndex >= imageCount) {
							new CoverFrameTask().execute();
						} else {					
							renderCurrent();
						}
						return;
					}

				} catch (Exception e) {		

					e.printStackTrace();	
					currentIndex = currentIndex + 1;
					if (currentIndex < imageCount) {
						renderCurrent();
					} else {					
						new CoverFrameTask().execute();
					}
					return;
				}

				currentIndex = currentIndex+1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {				
					new CoverFrameTask().execute();
				}
			}			
		}


		/**
		 * Preview step, like advanceFrame. Each path is added to VideoMakerApp.imagePaths and
		 * cropPaths before the write. After the last image it dismisses the dialog, starts
		 * VideoMakerActivity with sourceType as instaidx, and finishes.
		 */
		private void exportFrame(){

			if(frameBitmap == null){

				currentIndex += 1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {
					if(progressDialog != null){ progressDialog.dismiss(); }
					Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putExtra("instaidx", sourceType);
					startActivity(intent);					
					finish();
				}

			}else{

				// frameCounter + 1 here, with frameCounter starting at 0 from nextListener, names
				// the first file frame_00001.jpg.
				String formatStr = "frame_%05d.jpg";
				File frame = new File(storyFolder,
						String.format(Locale.US, formatStr, frameCounter+1));
				frameCounter++;
				VideoMakerApp.imagePaths.add(frame.getAbsolutePath());
				VideoMakerApp.cropPaths.add(frame.getAbsolutePath());
				try {				
					FileOutputStream outStream = new FileOutputStream(
							frame);
					try {
						frameBitmap.compress(Bitmap.CompressFormat.JPEG,
								70, outStream);
						outStream.flush();
						outStream.close();					

					} catch (Exception e) {

						e.printStackTrace();
						currentIndex = currentIndex + 1;
						if (currentIndex < imageCount) {
							renderCurrent();
							return;
						}
						if(progressDialog != null){ progressDialog.dismiss(); }
						Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra("instaidx", sourceType);
						startActivity(intent);					
						finish();
						return;
					}

				} catch (Exception e) {		

					e.printStackTrace();	
					currentIndex = currentIndex + 1;
					if (currentIndex >= imageCount) {
						if(progressDialog != null){ progressDialog.dismiss(); }
						Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra("instaidx", sourceType);
						startActivity(intent);					
						finish();
						return;
					}
					renderCurrent();
					return;
				}

				currentIndex = currentIndex+1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {
					if(progressDialog != null){ progressDialog.dismiss(); }
					Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putExtra("instaidx", sourceType);
					startActivity(intent);					
					finish();
				}
			}			
		}

		
		/**
		 * Display step. It adds the frame as a thumbnail tagged with its image index, and
		 * dismisses the progress dialog after the last image.
		 */
		private void displayFrame(){

			if(frameBitmap == null){
				
				currentIndex += 1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {
					if(progressDialog != null){ progressDialog.dismiss(); }			
				}
				
			}else{
				// renderFrame creates a new frameBitmap for each image, so earlier thumbnails keep
				// their own bitmaps.
				addDragImage(frameBitmap, currentIndex);
				
				currentIndex += 1;
				if (currentIndex < imageCount) {
					renderCurrent();
				} else {
					if(progressDialog != null){ progressDialog.dismiss(); }			
				}
			}						
		}


		public void loadImage(final int index) {

			String path = "";
			if (AppUtils.imageItems.get(index).uploaded) {
				
				path = "file://" + AppUtils.imageItems.get(index).path;
			} else {
				path = AppUtils.imageItems.get(index).path;
			}
			
			imageLoader.loadImage(path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String path,
										  View view) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
										  com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					renderFrame(null, index);
				}

				@Override
				public void onLoadingComplete(String imageURI, View view,
										  final Bitmap bm) {
					renderFrame(bm, index);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					renderFrame(null, index);
				}
			});
		}


		/**
		 * Composes one frame. It gets a bitmap, from the loader or decoded here, and draws it
		 * through the image's matrix and color filter into a fresh frameWidth x frameHeight ARGB
		 * bitmap. It then lays the image's drawing paths and texts into templateFrame and posts
		 * frameTask 120 ms later. The delay lets the views just added to templateFrame be laid out
		 * before captureLayout draws them.
		 */
		public void renderFrame(Bitmap bmp, int index) {

			Bitmap bitmap = bmp;
			Matrix matrix = null;
			if(bitmap == null){

				// Does not loaded yet. load manually
				if(AppUtils.imageItems.get(index).uploaded){
					// Fallback for file paths. It decodes the bounds first, then decodes with the
					// sample size from calculateSampleSize, so the decoded image is at most half
					// the original size on each side.
					String path = AppUtils.imageItems.get(index).path;

					BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
					bmpOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, bmpOptions);
					bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, frameWidth, frameHeight);
					bmpOptions.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, bmpOptions);

				}else{
					// Fallback for content URIs. The stream is opened twice because the
					// bounds-only pass reads the first one. A missing file is logged and leaves
					// bitmap null.
					String path = AppUtils.imageItems.get(index).path;

					BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
					bmpOptions.inJustDecodeBounds = true;
					try {
						BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)), null, bmpOptions);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, frameWidth, frameHeight);
					bmpOptions.inJustDecodeBounds = false;
					try {
						bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)), null, bmpOptions);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}				
			}

			// previewImage shows the raw decoded bitmap, not the composed frame.
			previewImage.setImageBitmap(bitmap);

			if(bitmap != null){

					Paint colorPaint = null;
					// First render of an image builds a cover-and-center matrix and stores a copy
					// in its EditState, so later renders reuse the same placement. Example: a
					// 540x720 image in a 1080 frame gives scaleX 2 and scaleY 1.5. The larger, 2,
					// wins, making the image 1080x1440, and the translation is (0, -180), cropping
					// 180 px at the top and bottom.
					if(AppUtils.editPackItems.get(index).imageMatrix == null){

					int w = bitmap.getWidth();              
					int h = bitmap.getHeight();

					// scale so the image covers the whole frame
					float scale = 1;
					float scaleX = (float) frameWidth / w;
					float scaleY = (float) frameHeight / h;
					if (scaleX < scaleY) {
						scale = scaleY;
					} else {
						scale = scaleX;
					}

					matrix = new Matrix();
					matrix.postScale(scale, scale);
					matrix.postTranslate((int) (frameWidth / 2 - w * scale / 2f),
							(int) (frameHeight / 2 - scale * h / 2f));
					AppUtils.editPackItems.get(index).imageMatrix = new Matrix(matrix);

					}else{
						matrix = new Matrix(AppUtils.editPackItems.get(index).imageMatrix);
					}

				frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				colorPaint = new Paint();			
			    // The color filter applies the brightness, contrast and saturation from the
			    // image's EditState while drawing.
			    ColorMatrix cmatrix = buildColorMatrix(index);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter (cmatrix);
			    colorPaint.setColorFilter(filter);		    
				canvas = new Canvas(frameBitmap);
				canvas.drawBitmap(bitmap, matrix, colorPaint);		
					
				// Views from the previous image are removed before this image's paths and texts
				// are added.
				if (templateFrame != null) {
					templateFrame.removeAllViews();		
				}				
				addTextOverlays(index, frameWidth, frameHeight, AppUtils.editPackItems.get(index).paths);
			}

			handler.postDelayed(frameTask, 120);			
		}
		
		
		/**
		 * postConcat applies each matrix after those already in result, so colors go through
		 * brightness, then contrast, then saturation.
		 */
		private ColorMatrix buildColorMatrix(int index){
			
			ColorMatrix brightness = brightnessMatrix(AppUtils.editPackItems.get(index).brightness);
			// contrast is divided by 20 in integer arithmetic, so stored values 0 to 19 leave
			// contrast unchanged, and 45 gives 2.
			ColorMatrix contrast = contrastMatrix(AppUtils.editPackItems.get(index).contrast / 20);
			ColorMatrix saturation = saturationMatrix(AppUtils.editPackItems.get(index).saturation);   

			ColorMatrix result = new ColorMatrix();
			result.postConcat(brightness);
			result.postConcat(contrast);
			result.postConcat(saturation);
			
			return result;  
		}
		
		
		/**
		 * Adds brightness to red, green and blue on the 0 to 255 scale, and alpha is unchanged. A
		 * value of 20 lifts each channel by 20, with results clamped at 255.
		 */
		public ColorMatrix brightnessMatrix(int brightness){
			
			float[] matrix = new float[]{
					1, 0, 0, 0, brightness,
					0, 1, 0, 0, brightness,
					0, 0, 1, 0, brightness,
					0, 0, 0, 1, 0 };
			return new ColorMatrix(matrix);
		}
		
		
		/**
		 * Scales each color channel by contrast + 1 about mid-gray, with translate chosen so 127.5
		 * maps to itself. Example: contrast 2 gives scale 3 and translate (-1.5 + 0.5) * 255 =
		 * -255, so 100 becomes 45 and 150 becomes 195. Contrast -1 gives scale 0, turning every
		 * channel to 127.5.
		 */
		public ColorMatrix contrastMatrix(int contrast){
			
            float scale = contrast + 1.f;        
            float translate = (-.5f * scale + .5f) * 255.f;

            float[] matrix = new float[]{
                 scale, 0, 0, 0, translate,
                 0, scale, 0, 0, translate,
                 0, 0, scale, 0, translate,
                 0, 0, 0, 1, 0 };
            
            return new ColorMatrix(matrix);
		}
		
		
		/**
		 * 256 stands for normal saturation: 256 / 256 = 1 keeps the colors, 0 gives gray, and 512
		 * doubles saturation.
		 */
		public ColorMatrix saturationMatrix(int saturation){
			
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation((float) (saturation / 256.00));    		
            return matrix;
		}
		
		
		/**
		 * Draws templateFrame, with its paths and texts, into a transparent bitmap of the frame
		 * size; frameTask lays that bitmap over frameBitmap.
		 */
		private Bitmap captureLayout(int width, int height) {
			Bitmap layout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas layoutCanvas = new Canvas(layout);
			templateFrame.draw(layoutCanvas);
			return layout;
		}

		/**
		 * Adds two layers to templateFrame in order. The first is a DrawView with the image's
		 * paths. The second is a FrameLayout with one TextOverlay per saved text item, placed by
		 * its stored layout params and rotation. Controls are hidden after adding, so only the
		 * text is captured. An empty fontPath skips setTextFont, and a font that fails to load is
		 * ignored.
		 */
		private void addTextOverlays(int index, int width, int height, ArrayList<DrawPath> paths) {

			DrawView view = new DrawView(context, 0, width, height);
			view.setDrawingCacheEnabled(true);
			templateFrame.addView(view);
			view.setPathArr(paths);

			FrameLayout textLayer = new FrameLayout(context);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			textLayer.setLayoutParams(lp);

			// Add current text infos.
			templateFrame.addView(textLayer);
			if (textLayer != null) {
				textLayer.removeAllViews();
				if (AppUtils.editPackItems.get(index).textItems != null) {
					int count = AppUtils.editPackItems.get(index).textItems.size();
					for (int i = 0; i < count; i++) {
						TextOverlay textView = new TextOverlay(context, "Some Text Here...");
						textView.setupControls(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, AppUtils.dpToPx(24));
						textView.setText(AppUtils.editPackItems.get(index).textItems.get(i).text);
						textView.setTextColor(AppUtils.editPackItems.get(index).textItems.get(i).color);
						String fontPath = AppUtils.editPackItems.get(index).textItems.get(i).fontPath;
						if (!(fontPath.equals(""))) {
							try {
								textView.setTextFont(Typeface.createFromAsset(getAssets(), fontPath), fontPath);
							} catch (Exception e) {
							}
						}
						textView.setTextParams(AppUtils.editPackItems.get(index).textItems.get(i).layoutParams, AppUtils.editPackItems.get(index).textItems.get(i).rotation);
						textLayer.addView(textView);
						textView.hideControls();
					}
				}
			}
		}		
		
		
		/**
		 * Runs 120 ms after renderFrame. It captures templateFrame over frameBitmap, then passes
		 * on to the step chosen by isSaving, then isPreviewing, or otherwise to display.
		 */
		Runnable frameTask = new Runnable() {
			@Override
			public void run() {

				Bitmap bmp = captureLayout(frameWidth, frameHeight);
				// A first image that failed to load left no frame (and no canvas); the steps skip it.
				if(frameBitmap != null)
					canvas.drawBitmap(bmp, 0, 0, null);
				// Drops any other pending post of this runnable.
				handler.removeCallbacks(frameTask);
				if(isSaving){					
					advanceFrame();
					
				}else if(isPreviewing){					
					exportFrame();
					
				}else{					
					displayFrame();
				}
			}
		};		
		
		
		/**
		 * Runs after the last draft frame. In the background it copies frame_00001.jpg to
		 * frame_00000.jpg in storyFolder, then finishAndReturn runs on the UI thread. The result
		 * does not change what happens next, because onCoverWritten ignores it.
		 */
		class CoverFrameTask extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {

				return writeCoverFrame();
			}

			@Override
			protected void onPostExecute(Boolean result) {

				onCoverWritten(result);
			}

			// Copies the first frame to frame_00000.jpg
			protected Boolean writeCoverFrame(){

				boolean result = false;
				try {
					
					// If storyFolder is missing, frame stays null, so opening the stream throws
					// and the task returns true without writing.
					File dir = new File(storyFolder);
					File frame = null;
					if(dir.exists()){
						String formatStr = "frame_%05d.jpg";
						frame = new File(dir, String.format(Locale.US, formatStr, 0));
					}
					
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(frame);
					} catch (Exception e) {
						e.printStackTrace();
						result = true;
						return result;
					}

					try {

						// Re-encodes at JPEG quality 70, as the frames were written. A missing
						// frame_00001.jpg makes coverBitmap null and ends in the catch, which
						// still returns true.
						Bitmap coverBitmap = BitmapFactory.decodeFile((storyFolder + "/frame_00001.jpg"));
						coverBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
						outStream.flush();
						outStream.close();
						outStream = null;
						result = true;


					} catch (Exception e) {

						try {
							e.printStackTrace();	
							result = true;
							return result;
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
						return result;
					}
					
				} catch (Exception e) {

				}

				return result;
			}

			protected void onCoverWritten(Boolean result) {
				super.onPostExecute(result);

				finishAndReturn();
			}
		}
	}	
	
	
	/**
	 * The EditorListener callbacks below do nothing here; the TextOverlay views in this activity
	 * are only rendered with their controls hidden.
	 */
	@Override
	public void onTextSelected(TextOverlay arg0) {
		
	}


	@Override
	public void onEditorClosed() {
		
	}


	@Override
	public void onEditorOpened() {
		
	}


	@Override
	public void onDragStarted() {
		
	}


	@Override
	public void onTapListener(View arg0) {
		
	}


	@Override
	public boolean onSelectionChanged(boolean arg0) {
		return false;
	}


	@Override
	public void onLayoutChanged(FrameLayout.LayoutParams params) {
		
	}
}
