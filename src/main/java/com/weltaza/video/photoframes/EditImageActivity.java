/*
 * Lets the user position a photo under a downloaded decorative frame, tint it, and save the
 * combined result. onCreate decodes the photo from the application's output Uri into imageView and
 * wires the touch, rotation, effect and save handlers. It then starts FramesLoadTask, which
 * fetches a JSON list of frame URLs and fills a thumbnail strip; tapping a thumbnail loads its
 * full image into frameImageView with Picasso. Touch and rotate handlers edit the shared
 * imageMatrix, and effect handlers set a color filter on imageView. Saving snapshots photoGallery
 * from its drawing cache, writes it as a PNG and opens PreviewActivity, either directly or after
 * an interstitial ad closes.
 */
package com.weltaza.video.photoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.util.AppConfig;
import com.weltaza.video.util.HueFilter;
import com.weltaza.video.util.HttpFetcher;
import com.weltaza.video.util.ImageUtils;
import com.weltaza.video.util.PrefsHelper;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The EFFECT_ constants double as row positions in EffectAdapter, so the effect dialog passes the
 * tapped position straight to applyEffect.
 */
public class EditImageActivity extends Activity {
	// effect type
	public static final int EFFECT_CLEAR = 0;
	public static final int EFFECT_GRAYSCALE = 1;
	public static final int EFFECT_SEPIA = 2;
	public static final int EFFECT_COLOR = 3;

	private LinearLayout framesLayout;
	ProgressDialog progressDialog;
	private FirebaseAnalytics analytics;
	private InterstitialAd interstitialAd;
	private View currentCell;
	private int screenHeight;
	private int screenWidth;
	private Uri imageUri;

	Context context;
	
	PreferenceManager app;
	Bitmap photoBitmap;
	Bitmap frameBitmap;
	
	/**
	 * Set true in onResume and onRestart and false in onPause, onStop and onDestroy; the OK button
	 * tries to show an ad only while it is true.
	 */
	private Boolean canShowAd = true;

	/**
	 * Copies the view's current drawing cache into a bitmap, then turns caching off for that view;
	 * the view must have caching enabled beforehand, as onCreate does for photoGallery.
	 */
	public static Bitmap captureView(View view) {
		Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return b;
	}

	/**
	 * Frame URLs in the order the JSON lists them; each thumbnail's tag holds its index into this
	 * list.
	 */
	ArrayList<String> frameUrls = new ArrayList<String>();

	HttpFetcher framesClient = new HttpFetcher();
	/**
	 * Raw response written by FramesLoadTask.doInBackground and read by onPostExecute; null leaves
	 * the strip empty.
	 */
	String framesJson;

	ImageView imageView;
	ImageView frameImageView;
	Button frameToggleButton;
	Button leftRotateButton;
	Button rightRotateButton;
	Button okButton;
	Button effectButton;
	LinearLayout effectLayout;
	SeekBar seekBar;
	ImageButton effectOkButton;

	EffectAdapter effectAdapter;
	Dialog effectDialog;
	/**
	 * Filter currently on imageView; null after Clear Effect.
	 */
	ColorFilter colorFilter;
	FrameLayout photoGallery;

	// matrix
	PointF midPoint = new PointF();
	/**
	 * imageMatrix is what imageView displays; savedMatrix snapshots it at the start of each drag
	 * or pinch so every move is applied from that base instead of piling up.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();

	// effect parameter
	int effectMode = 0;
	/**
	 * Last hue slider position, kept so the bar reopens where it was left; the other effects reset
	 * it to the neutral 255.
	 */
	int hueProgress = 255;

	// touch mode
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set by ACTION_DOWN and ACTION_POINTER_DOWN and cleared when any finger lifts; ACTION_MOVE
	 * acts only in DRAG or ZOOM.
	 */
	int touchMode = NONE;
	/**
	 * Finger spacing when the pinch began; the zoom scale is measured against it.
	 */
	float pinchDistance = 1f;

	/** show the effect bar */
	private void showEffectBar() {
		effectLayout.setVisibility(View.VISIBLE);
		// With max 510, progress 255 maps to a hue shift of 0, progress 0 to -255 and progress 510
		// to +255.
		seekBar.setMax(510);
		seekBar.setProgress(hueProgress);
		effectMode = EFFECT_COLOR;
	}

	/**
	 * apply the given effect
	 * 
	 * @param effect
	 *            the effect type
	 */
	private void applyEffect(int effect) {
		// The bar is shown for every choice; the three fixed effects hide it again, so only Color
		// Effect (position 3, the default branch) leaves it open for the slider to drive the hue
		// filter.
		showEffectBar();

		switch (effect) {
		case EFFECT_CLEAR:
			imageView.setColorFilter(null);
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			colorFilter = null;
			break;
		case EFFECT_GRAYSCALE:
			applyGrayscale();
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			break;
		case EFFECT_SEPIA:
			applySepia();
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			break;
		default:
			System.gc();
			break;
		}

	}

	/** apply grayscale effect */
	private void applyGrayscale() {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 reduces each pixel to its luminance.
		matrix.setSaturation(0);

		colorFilter = new ColorMatrixColorFilter(matrix);
		imageView.setColorFilter(colorFilter);
	}

	/** Sepia effect */
	private void applySepia() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrix matrixD = new ColorMatrix();
		// Green is scaled to 0.95 and blue to 0.82 while red stays full, giving a brown tint;
		// setConcat(matrixD, matrix) applies the grayscale first and this scale second.
		matrixD.setScale(1f, .95f, .82f, 1.0f);
		matrix.setConcat(matrixD, matrix);

		colorFilter = new ColorMatrixColorFilter(matrix);
		imageView.setColorFilter(colorFilter);
	}

	/** calculate the middle point of the finger */
	private void computeMidPoint(PointF point, MotionEvent event) {
		// If the event has fewer than two pointers the lookup throws; the exception is reported
		// and point keeps its previous value.
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception e) {
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	/** calculate the distance between two fingers */
	private float computeSpacing(MotionEvent event) {
		// The fallback of 1 is below the callers' 10-pixel threshold, so a failed read never
		// starts or updates a zoom.
		float spacing = 1f;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			spacing = (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
		return spacing;
	}

	/**
	 * load the image to memory
	 * 
	 * @param imageUri
	 *            Uri of image
	 */
	public void loadImage(Uri imageUri) {
		AssetFileDescriptor assetFD = null;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		try {
			assetFD = getContentResolver().openAssetFileDescriptor(imageUri, "r");
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Two passes: the first reads only the image dimensions, the second decodes with a
			// sample size that brings the bitmap near screen size.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(assetFD.getFileDescriptor(), null, option);

			int sourceWidth = option.outWidth;
			int sourceHeight = option.outHeight;
			// Sampling happens only when the image has more pixels than the screen. Example: a
			// 4000x3000 photo on a 1080x1920 screen (12,000,000 > 2,073,600) is landscape, so
			// inSampleSize = round(4000 / 1080) = round(3.70) = 4.
			if (sourceWidth * sourceHeight > width * height) {
				if (sourceWidth > sourceHeight) {
					option.inSampleSize = Math.round((float) sourceWidth / (float) width);
				} else {
					option.inSampleSize = Math.round((float) sourceHeight / (float) height);
				}
			}
			option.inJustDecodeBounds = false;
			photoBitmap = BitmapFactory.decodeFileDescriptor(assetFD.getFileDescriptor(), null, option);
			imageView.setImageBitmap(photoBitmap);
		} catch (Exception e) {
			FirebaseCrash.report(e);
			e.printStackTrace();
		} finally {
			// The descriptor is closed whether or not decoding succeeded.
			if (assetFD != null) {
				try {
					assetFD.close();
				} catch (IOException e) {
					FirebaseCrash.report(e);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.frame_edit_image);
		context = getApplicationContext();
		app = (PreferenceManager) getApplication();
		
		analytics = FirebaseAnalytics.getInstance(this);
		imageUri = app.getOutputUri();
		imageView = (ImageView) findViewById(R.id.image);
		frameImageView = (ImageView) findViewById(R.id.frameImage);
		leftRotateButton = (Button) findViewById(R.id.leftRotateBtn);
		rightRotateButton = (Button) findViewById(R.id.rightRotateBtn);
		okButton = (Button) findViewById(R.id.okBtn);
		effectButton = (Button) findViewById(R.id.effectBtn);
		effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		effectOkButton = (ImageButton) findViewById(R.id.effectOkBtn);
		frameToggleButton = (Button) findViewById(R.id.btn_hide_show_frames);
		effectLayout.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		photoGallery = (FrameLayout) findViewById(R.id.framePhotoGallery);
		photoGallery.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED and laying out at the measured size lets the drawing cache be
		// built before the window's first layout pass; captureView reads that cache when saving.
		photoGallery.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		photoGallery.layout(0, 0, photoGallery.getMeasuredWidth(), photoGallery.getMeasuredHeight());
		photoGallery.buildDrawingCache(true);

		loadImage(imageUri);
		Toast.makeText(context, "Use fingers to adjust photo(zoom in, zoom out)", Toast.LENGTH_LONG).show();
		
		
		PrefsHelper prefsHelper = new PrefsHelper(this);
		Boolean isunlockedPurchased = prefsHelper.getBooleanPref("unlockedad", false);

		// The interstitial is set up here only when the unlockedad preference is false.
		if(!isunlockedPurchased){
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
			interstitialAd.setAdListener(new FullScreenAdListener());
			loadAd();
		}
		
		
		effectAdapter = new EffectAdapter(context);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// The matrix is applied both before and after handling the event so imageView
				// always shows the current one.
				view.setImageMatrix(imageMatrix);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = NONE;
					startPoint.set(event.getX() + 600f, event.getY() + 600f);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					pinchDistance = computeSpacing(event);
					// Pinches with fingers 10 pixels apart or less are ignored, which keeps
					// pinchDistance from being tiny and the later scale ratio from jumping.
					if (pinchDistance > 10) {
						savedMatrix.set(imageMatrix);
						computeMidPoint(midPoint, event);
						touchMode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == DRAG) {
						imageMatrix.set(savedMatrix);
						// The translation is the total offset from the touch-down point, applied
						// to the snapshot. Example: down at (100,100) and now at (130,90) shifts
						// the photo by (30,-10).
						imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					} else if (touchMode == ZOOM) {
						float distance = computeSpacing(event);
						if (distance > 10) {
							imageMatrix.set(savedMatrix);
							// Example: fingers began 200 px apart and are now 300 px apart, so the
							// snapshot is scaled by 1.5 around the pinch midpoint.
							float scale = (distance / pinchDistance);
							imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				default:
					break;
				}

				view.setImageMatrix(imageMatrix);
				// Returning true consumes the gesture so the later MOVE and UP events keep
				// arriving.
				return true;
			}
		});

		leftRotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap turns the photo 5 degrees counterclockwise about the screen centre,
				// composed onto any drag or zoom already in the matrix.
				imageMatrix.postRotate(-5, screenWidth / 2, screenHeight / 2);
				imageView.setImageMatrix(imageMatrix);
			}
		});

		rightRotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imageMatrix.postRotate(5, screenWidth / 2, screenHeight / 2);
				imageView.setImageMatrix(imageMatrix);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// If an interstitial is loaded, the save is postponed and FullScreenAdListener.onAdClosed
				// performs it instead. Both paths contain the same save-and-finish code.
				if (canShowAd && interstitialAd != null && interstitialAd.isLoaded()) {
					showAd();
				} else {


					try {
						// The name is Birthday_ followed by the local date and time to the second.
						String fname = "Birthday_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

						// Snapshots photoGallery as currently moved and tinted and stores it as
						// PNG; the returned path is passed on to PreviewActivity.
						String file_path = ImageUtils.saveBitmap(captureView(photoGallery), fname, getContentResolver(), "png");

						Intent fullscreenIntent = new Intent(EditImageActivity.this, PreviewActivity.class);
						fullscreenIntent.putExtra("IMAGE_DATA", file_path);
						startActivity(fullscreenIntent);
						// Views are cleared before their bitmaps are recycled so neither draws a
						// recycled bitmap before finish takes effect.
						imageView.setImageBitmap(null);
						frameImageView.setImageBitmap(null);
						if (frameBitmap != null) {
							frameBitmap.recycle();
						}
						
						photoBitmap.recycle();
						finish();
					} catch (Exception e) {
						FirebaseCrash.report(e);
						e.printStackTrace();
						// On any failure the error is reported and the activity still closes.
						finish();
					}
				}
			}
		});

		effectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				effectDialog = new Dialog(EditImageActivity.this);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditImageActivity.this);
				dialogBuilder.setTitle("Choose Effect");

				ListView effectList = new ListView(EditImageActivity.this);
				effectList.setCacheColorHint(Color.TRANSPARENT);
				effectList.setDrawSelectorOnTop(true);
				effectList.setAdapter(effectAdapter);
				effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						effectDialog.dismiss();
						applyEffect(position);
					}
				});
				dialogBuilder.setView(effectList);
				effectDialog = dialogBuilder.create();
				effectDialog.show();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hueProgress = progress;
				// Also fires when showEffectBar calls setProgress with a different value. Example:
				// progress 300 gives a hue shift of +45.
				colorFilter = HueFilter.createHueFilter(progress - 255);
				imageView.setColorFilter(colorFilter);
			}
		});

		effectOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only hides the bar; the current hue filter stays on the image.
				effectLayout.setVisibility(View.GONE);
			}
		});

		frameToggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int sdk = android.os.Build.VERSION.SDK_INT;
				// INVISIBLE keeps the strip's space in the layout; any state other than INVISIBLE
				// switches to INVISIBLE.
				if (framesLayout.getVisibility() == View.INVISIBLE) {
					framesLayout.setVisibility(View.VISIBLE);
					// Both branches set the same drawable; the SDK check only picks which call is
					// used.
					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						frameToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_close));
					} else {
						frameToggleButton.setBackgroundResource(R.drawable.icon_close);
					}
				} else {

					framesLayout.setVisibility(View.INVISIBLE);
					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						frameToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_icon));
					} else {
						frameToggleButton.setBackgroundResource(R.drawable.frame_icon);
					}
				}
			}
		});

		// framesLayout is looked up after the listeners are attached; the toggle reads it only
		// when clicked, and loadFrames fills it later.
		framesLayout = (LinearLayout) findViewById(R.id.llframes);
		loadFrames();

	}

	/**
	 * Fetches the frame list off the UI thread, then builds the thumbnail strip on the UI thread;
	 * the progress dialog covers the whole fetch.
	 */
	private class FramesLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(EditImageActivity.this, "", "Getting Frames...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The response reaches onPostExecute through the shared framesJson field, not through
			// the task result.
			framesJson = framesClient.fetch(AppConfig.framesUrl);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {

				if (framesJson != null && framesJson != "") {

					// Expects an object whose frames array holds URL strings; the last URL, with
					// every "thumb" removed, is loaded as the initial full-size frame.
					JSONObject obj = new JSONObject(framesJson);
					JSONArray itemsArray = obj.getJSONArray("frames");
					for (int i = 0; i < itemsArray.length(); i++) {
						String imgName = itemsArray.getString(i);
						frameUrls.add(imgName);
					}

					// An empty array makes get(size - 1) throw; the catch below reports it and no
					// thumbnails are added.
					Picasso.with(getApplicationContext()).load(frameUrls.get(frameUrls.size() - 1).replace("thumb", "")).placeholder(R.drawable.loading)
							.into(frameImageView);

					for (int i = 0; i < frameUrls.size(); i++) {
						currentCell = getLayoutInflater().inflate(R.layout.cell, null);
						ImageView cellImage = (ImageView) currentCell.findViewById(R.id._image);

						cellImage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								String tag = cellImage.getTag().toString();
								String[] tagArray = tag.split("#");
								String imgUrl = frameUrls.get(Integer.parseInt(tagArray[1])).replace("thumb", "");

								Picasso.with(getApplicationContext()).load(imgUrl).placeholder(R.drawable.loading).into(frameImageView);
							}
						});

						// The tag stores the index, e.g. Image#3, which the click handler splits
						// on # to load frameUrls.get(3).
						cellImage.setTag("Image#" + i);

						Picasso.with(getApplicationContext()).load(Uri.parse(frameUrls.get(i))).placeholder(R.mipmap.ic_launcher).into(cellImage);
						// Inserting at index 0 puts each new cell first, so the strip shows the
						// URLs in reverse order.
						framesLayout.addView(currentCell, 0);
					}
				}

			} catch (Exception e) {
				FirebaseCrash.report(e);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				e.printStackTrace();
			}
			// Dismissed again here so the dialog closes after either path; the isShowing check
			// makes a repeat call do nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/** Adapter for effect list */
	public class EffectAdapter extends BaseAdapter {
		private Context context;
		private String[] effectNames = { "Clear Effect", "Grayscale Effect", "Sepia Effect", "Color Effect" };

		public EffectAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return effectNames.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// convertView is reused when the list offers one; effect_item is inflated only for new
			// rows.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.effect_item, null);
			}

			TextView textView = (TextView) view.findViewById(R.id.effectName);
			textView.setText(effectNames[position]);

			return view;
		}
	}

	/**
	 * Without a network connection the activity closes at once, because no frames can be listed.
	 */
	public void loadFrames() {
		if (AppConfig.isNetworkAvailable(getApplicationContext())) {
			FramesLoadTask frameLoadTask = new FramesLoadTask();
			frameLoadTask.execute();
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection!!!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		canShowAd=true;

		// Each resume builds a new interstitial and starts loading it, replacing any earlier one.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		interstitialAd.setAdListener(new FullScreenAdListener());

		loadAd();
	}
	
	
	
	/**
	 * Carries out the deferred save: onAdClosed runs the same capture, save, preview and finish
	 * steps as the OK button's no-ad path, and a click that leaves the app is logged to analytics.
	 */
	private class FullScreenAdListener extends com.google.android.gms.ads.AdListener {

		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int i) {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
			try {
				String fname = "Birthday_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

				String file_path = ImageUtils.saveBitmap(captureView(photoGallery), fname, getContentResolver(), "png");

				Intent fullscreenIntent = new Intent(EditImageActivity.this, PreviewActivity.class);
				fullscreenIntent.putExtra("IMAGE_DATA", file_path);
				startActivity(fullscreenIntent);
				imageView.setImageBitmap(null);
				frameImageView.setImageBitmap(null);
				if (frameBitmap != null) {
					frameBitmap.recycle();
				}
				
				photoBitmap.recycle();
				
				finish();
			} catch (Exception e) {
				FirebaseCrash.report(e);
				e.printStackTrace();
				finish();
			}
		}

		@Override
		public void onAdLeftApplication() {
			Bundle item = new Bundle();
			item.putString(FirebaseAnalytics.Param.ITEM_ID, "frameactivity_fullad_clicked");
			item.putString(FirebaseAnalytics.Param.ITEM_NAME, "frameactivity_fullad_clicked");
			item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AD");
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, item);
		}
	}

	public void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Does nothing if no ad has loaded; the OK button checks isLoaded first, so it defers the save
	 * only when this check also passes.
	 */
	public void showAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} 
	}

	@Override
	public void onRestart() {
		super.onRestart();
		canShowAd = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing canShowAd while paused or stopped keeps the OK path from trying to show an ad
		// at those times.
		canShowAd = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		canShowAd = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The frames dialog can still be up if the activity is destroyed during the fetch, so it
		// is dismissed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		canShowAd = false;
	}

}
