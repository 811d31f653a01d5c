/*
 * Shows the image saved by EditImageActivity, whose path arrives in the IMAGE_DATA extra, sized to
 * the screen height with its aspect ratio kept. If the file cannot be decoded, the activity says
 * so and closes. The delete button asks for confirmation, then removes the file and closes. The
 * share button sends the file to other apps through a FileProvider content Uri.
 */
package com.weltaza.video.photoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import java.io.File;

public class PreviewActivity extends Activity {
	PreferenceManager app;
	String imagePath;
	ImageView imageView;
	Bitmap previewBitmap;
	ImageButton shareButton;
	ImageButton deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_frames);
		app = (PreferenceManager) getApplication();
		imageView = (ImageView) findViewById(R.id.image);
		deleteButton = (ImageButton) findViewById(R.id.deleteBtn);
		shareButton = (ImageButton) findViewById(R.id.shareBtn);
		imagePath = getIntent().getStringExtra("IMAGE_DATA");

		Toast.makeText(PreviewActivity.this, "Successfully Saved...", Toast.LENGTH_LONG).show();
		System.gc();

		int height;
		try {
			previewBitmap = BitmapFactory.decodeFile(imagePath);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;

			// decodeFile returns null instead of throwing when a file is missing or cannot be
			// decoded, so that case and a thrown exception both end the activity the same way.
			if (previewBitmap == null) {
				Toast.makeText(PreviewActivity.this, "Failed to load image!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (Exception ex) {
			Toast.makeText(PreviewActivity.this, "Failed to load image!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Width follows the aspect ratio at full screen height, multiplying first to keep integer
		// precision. Example: a 1000x2000 image on a 1920-pixel-high screen gets width 1000 * 1920
		// / 2000 = 960.
		int width = (previewBitmap.getWidth() * height) / previewBitmap.getHeight();
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		imageView.setImageBitmap(previewBitmap);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
					builder.setTitle("Confirm delete").setMessage("Are you sure you want to delete this photo?").setCancelable(false)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// After Yes the file is deleted and the preview closes; No
									// only cancels the dialog.
									new File(imagePath).delete();
									finish();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception ex) {
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/jpeg");

					String appDetails = "Download on " + AppUtils.storeUrl;

					// FileProvider turns the path into a content Uri under the app's authority so
					// receiving apps can read it; the file must lie in a path the provider is
					// configured to share.
					i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PreviewActivity.this,
							getString(R.string.file_provider_authority), new File(imagePath)));
					i.putExtra(Intent.EXTRA_SUBJECT, "Check out Birthday Video Maker");
					i.putExtra(Intent.EXTRA_TEXT, appDetails);
					startActivity(i);
				} catch (Exception es) {
					es.printStackTrace();
				}
			}
		});
	}
}
