/*
 * Builds a birthday card on screen from a cropped oval photo, a chosen message, a theme background
 * with a matching divider and a background colour. It then renders the card layout to an image
 * file and offers it through a share chooser. The message and theme pickers return through
 * onActivityResult by request code, and the photo comes from the cropper library. When ads are not
 * unlocked, an interstitial loads at start; share shows it if it is ready, and the card is saved
 * and shared when it closes, otherwise saveCard runs at once. The resumed flag, kept by the
 * lifecycle callbacks, gates showing the ad.
 */
package com.weltaza.video.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.util.PrefsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CardActivity extends Activity  {
    /**
     * Request code for ThemeSelectionActivity. Its results carry a "themeid" string that indexes
     * cardImages and cardBorders.
     */
    private static final int REQUEST_THEME_SELECTION=6;
    RelativeLayout cardRoot;
    RelativeLayout cardContainer;
    /**
     * Monitor that saveCard holds while capturing and saving, in addition to the activity's own
     * lock.
     */
    Object lock;
    ImageView cardImage;
    ImageView divider;
    TextView messageView;
    /**
     * Scratch file that receives an image returned under request code 4 before cropping. It sits
     * on external storage when that is mounted, else in the internal files directory.
     */
    private File tempPhoto;
    private FirebaseAnalytics analytics;
    protected boolean enabled = true;
    /**
     * Theme backgrounds indexed by themeid. There are 15 entries, so valid ids run from 0 to 14.
     */
    int[] cardImages = {R.drawable.card1, R.drawable.card2, R.drawable.card3, R.drawable.card4, R.drawable.card5, R.drawable.card6, R.drawable.card7, R.drawable.card8, R.drawable.card9, R.drawable.card10, R.drawable.card11, R.drawable.card12, R.drawable.card13, R.drawable.card14, R.drawable.card15};
    /**
     * Divider image for each theme, indexed like cardImages. The three border drawables repeat in
     * a cycle, so index 3 uses cardborder1 again and index 14 uses cardborder3.
     */
    int[] cardBorders={R.drawable.cardborder1, R.drawable.cardborder2, R.drawable.cardborder3, R.drawable.cardborder1, R.drawable.cardborder2, R.drawable.cardborder3, R.drawable.cardborder1, R.drawable.cardborder2, R.drawable.cardborder3, R.drawable.cardborder1, R.drawable.cardborder2, R.drawable.cardborder3, R.drawable.cardborder1, R.drawable.cardborder2, R.drawable.cardborder3};

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, writing only bytesRead each
     * time so the final partial chunk carries no stale bytes. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_card_layout);
        cardRoot=(RelativeLayout)findViewById(R.id.rlCardRoot);
        cardContainer=(RelativeLayout)findViewById(R.id.rlCardContainer);
        messageView=(TextView)findViewById(R.id.tvmessage);
        lock =new Object();
        analytics = FirebaseAnalytics.getInstance(this);
        PrefsHelper prefs = new PrefsHelper(this);
        // The interstitial is created only when ads are not unlocked; otherwise interstitialAd
        // stays null, and the share handler checks for that.
        if (!prefs.getBooleanPref("unlockedad", false)) {
            interstitialAd = new PublisherInterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new InterstitialListener());
            loadInterstitialAd();
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhoto = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            tempPhoto = new File(getFilesDir(), "temp_photo.jpg");
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        final float screenWidth = dm.widthPixels; //screen size
        cardImage=(ImageView)findViewById(R.id.imageView1);
        divider=(ImageView)findViewById(R.id.ivdevider);

        // Makes the photo frame a square half the screen width, for example 540 by 540 pixels on a
        // 1080-pixel-wide screen.
        cardImage.getLayoutParams().width=(int)(screenWidth/2);
        cardImage.getLayoutParams().height=(int)(screenWidth/2);
        cardImage.requestLayout();
        findViewById(R.id.btnSelectMsg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),MessageSelectionActivity.class);
                // onActivityResult matches 1234567 to read the "message" extra into messageView.
                startActivityForResult(intent,1234567);
            }
        });
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),MessageSelectionActivity.class);
                startActivityForResult(intent,1234567);
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openCropper();
            }
        });
        cardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openCropper();
            }
        });
        findViewById(R.id.btnShareCard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is shown only when the activity is in the foreground and the ad is
                // loaded. The listener callback onAdClosed() then saves and shares, so the card is not
                // saved twice.
                if ((resumed) && (interstitialAd != null) && (interstitialAd.isLoaded()))
                    showInterstitialAd();
                else
                    saveCard();
            }
        });
        findViewById(R.id.btnTheme).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),ThemeSelectionActivity.class);
                startActivityForResult(intent,REQUEST_THEME_SELECTION);
            }
        });

        findViewById(R.id.btnSelectBG).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a colour picker. onOk stores the colour in bgColor and paints cardRoot, so
                // later captures include it; cancel leaves the background unchanged.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(CardActivity.this, 1, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {

                        bgColor = color;
                        cardRoot.setBackgroundColor(bgColor);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();

            }
        });
    }
    /**
     * Captures cardRoot as currently drawn, saves it and opens the share chooser, holding both
     * this activity's monitor and lock meanwhile.
     */
    private synchronized void saveCard(){

        synchronized (lock){
            RelativeLayout.LayoutParams layParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            saveBitmap(captureView(cardRoot),true);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves the card unchanged.
        if(resultCode==RESULT_OK) {
            if (requestCode == 1234567) {
                String message=intent.getStringExtra("message");
                messageView.setText(message);
            }
            else if(requestCode==REQUEST_THEME_SELECTION){
                // themeid arrives as a string and must parse to 0 through 14 to index both arrays.
                int themeId=Integer.parseInt(intent.getStringExtra("themeid"));
                // setBackground exists only from JELLY_BEAN (API 16), so older versions use
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    cardContainer.setBackgroundDrawable(getResources().getDrawable(cardImages[themeId]));
                else
                    cardContainer.setBackground(getResources().getDrawable(cardImages[themeId]));
                divider.setImageResource(cardBorders[themeId]);
            }
            else if(requestCode==4){
                if (intent != null) {
                    try {
                        // Copies the returned content URI into tempPhoto and then opens the
                        // cropper. Any failure is printed, and the card stays as it was.
                        InputStream is=getContentResolver().openInputStream(intent.getData());

                        FileOutputStream fos = new FileOutputStream(tempPhoto);

                        copyStream(is, fos);

                        fos.close();

                        is.close();
                        openCropper();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {

                    // Shows the cropped image from its result URI in the photo frame.
                    Uri resultUri = result.getUri();
                    cardImage.setImageURI(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
            }
        }
    }

    private void openCropper(){
        // Crops with guidelines, a 1:1 ratio and an oval shape so the photo fits the square frame.
        // The result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1,1).setCropShape(CropImageView.CropShape.OVAL).start(this);
    }

    public Bitmap captureView(View v)
    {
        // The bitmap takes the view's current laid-out size. A view with zero width or height
        // makes createBitmap throw, so this needs a view that has been laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // draw paints the view's background and all its children into the bitmap, so the capture
        // matches what is on screen.
        v.draw(c);
        return b;
    }

    public void saveBitmap(Bitmap bitmap,boolean showShare)
    {
        try
        {
            Calendar cal=Calendar.getInstance();
            // The current time in milliseconds gives each save a new name, so earlier cards are
            // not overwritten.
            String fileName=cal.getTimeInMillis()+".jpg";
            File file;
            // Uses a "birthday" folder on external storage when it is mounted, else under the
            // internal files directory. mkdir creates only that last folder level.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String sdcarddirectory = Environment.getExternalStorageDirectory().toString();
                File f = new File(sdcarddirectory+"/birthday");
                if (f.exists())
                    file=new File(sdcarddirectory+"/birthday",fileName);
                else
                {
                    f.mkdir();
                    file=new File(sdcarddirectory+"/birthday",fileName);
                }
            }
            else {
                String filesDir = getApplicationContext().getFilesDir().toString();
                File f = new File(filesDir+"/birthday");
                if (f.exists())
                    file=new File(filesDir+"/birthday",fileName);
                else
                {
                    f.mkdir();
                    file=new File(filesDir+"/birthday",fileName);
                }
            }

            FileOutputStream fos = new FileOutputStream(file);

            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            if (showShare) {
                String sharingText = "Download on " + AppUtils.storeUrl;

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Shares a content URI built by FileProvider with the authority from
                // R.string.file_provider_authority. getUriForFile throws IllegalArgumentException
                // if the file lies outside the paths that provider declares.
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file));
                share.putExtra(Intent.EXTRA_TEXT, sharingText);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Via"));
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Card could not be saved", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Card could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colour last chosen in the picker.
     */
    private int bgColor = Color.rgb(0, 162, 211);
    private PublisherInterstitialAd interstitialAd = null;
    /**
     * Ad callbacks: closing the ad saves and shares the card, which is the path taken when share
     * showed the ad. Leaving the app from the ad logs a SELECT_CONTENT analytics event.
     */
    private class InterstitialListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode){}
        @Override
        public void onAdLoaded(){}
        @Override
        public void onAdClosed() {
            // Captures the current card root and saves it with sharing, like saveCard but without
            // taking its locks.
            View v = findViewById(R.id.rlCardRoot);
            Bitmap b = captureView(v);
            saveBitmap(b, true);
        }
        @Override
        public void onAdOpened() {}

        @Override
        public void onAdLeftApplication() {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"cardactivity_fullad_clicked");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cardactivity_fullad_clicked");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AD");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    };
    /**
     * Builds an empty publisher request and starts loading. interstitialAd must be non-null here,
     * and onCreate calls this only right after creating it.
     */
    public void loadInterstitialAd() {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder builder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
        com.google.android.gms.ads.doubleclick.PublisherAdRequest request = builder.build();
        interstitialAd.loadAd(request);
    }
    public void showInterstitialAd() {
        // Does nothing if the ad has not finished loading.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Set false on pause, stop and destroy and true again in onRestart and onResume.
     */
    private boolean resumed = true;
    @Override
    public void onRestart() {
        super.onRestart();
        resumed = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cleared while paused, stopped or destroyed, so a share tap at those times saves directly
        // instead of showing the ad.
        resumed = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
    }
}
