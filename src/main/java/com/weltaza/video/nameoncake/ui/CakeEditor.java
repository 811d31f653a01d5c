/*
 * Runs the cake card editor screen. A MotionView holds a fixed background cake plus movable text
 * and image entities that the user adds from the options menu, styles with the edit panel, and
 * renders to a PNG for saving or sharing. Cake and sticker lists are fetched as JSON by two
 * AsyncTasks that share the responseBody field; each then starts a selection activity, and
 * onActivityResult loads the picked image with Glide and adds it to the view. Exit, delete, the
 * general share and one package-targeted share store a code in the static pendingAction and show
 * the interstitial, and the ad listener's onAdClosed() runs the deferred step for that code; with
 * no loaded ad the step runs at once. Text edits come back through the TextEditListener callback
 * onTextChanged().
 */
package com.weltaza.video.nameoncake.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.nameoncake.model.EntityOptions;
import com.weltaza.video.nameoncake.model.TextLayer;
import com.weltaza.video.nameoncake.model.TextStyle;
import com.weltaza.video.nameoncake.ui.adapter.FontListAdapter;
import com.weltaza.video.nameoncake.widget.MotionView;
import com.weltaza.video.nameoncake.widget.entity.ImageEntity;
import com.weltaza.video.nameoncake.widget.entity.MotionEntity;
import com.weltaza.video.nameoncake.widget.entity.TextEntity;
import com.weltaza.video.util.AppConfig;
import com.weltaza.video.util.FontManager;
import com.weltaza.video.util.HttpFetcher;
import com.weltaza.video.util.ImageUtils;
import com.weltaza.video.util.PrefsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements TextEditDialog.TextEditListener so the dialog opened by editSelectedText() reports
 * the new text to onTextChanged(), which applies it to whatever text entity is selected at that
 * moment.
 */
public class CakeEditor extends AppCompatActivity implements TextEditDialog.TextEditListener {


    /**
     * Copies the view's drawing cache into a new bitmap. The only view passed here is motionView,
     * whose drawing cache onCreate enables. If getDrawingCache() returns null or the copy throws,
     * the exception is logged and null is returned, and saveImageToFile passes that null on to
     * ImageUtils.saveBitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        // bitmap that will be used to copy the view's drawingCache
        Bitmap blockBitmap = null;

        try {
            // copy the view's drawingCache into the bitmap
            blockBitmap = Bitmap.createBitmap(view.getDrawingCache());
        } catch (Exception e) {
            Log.e("TAGGG", "Side size Exception > " + e.getMessage(), e);
        }

        return blockBitmap;

    }
    /**
     * Shows the interstitial only when interstitialAd is non-null and interstitialAd.isLoaded() is true.
     * This is the same test the callers make before they set pendingAction.
     */
    public void showAdIfLoaded()
    {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Single interstitial instance created in loadInterstitialAd(). It stays null if creation
     * throws, and every caller checks for null and isLoaded() before showing it.
     */
    private InterstitialAd interstitialAd;


    // what to do once the interstitial ad is closed
    private static int pendingAction = 0;
    /**
     * Creates the interstitial, starts its first load and attaches the listener whose onAdClosed()
     * carries out the step the user asked for before the ad was shown. Any exception during setup
     * is caught and ignored, so interstitialAd may end up null or unloaded; callers then do the
     * step directly.
     */
    private void loadInterstitialAd() {

        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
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
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Reads the static pendingAction. Code 1 exits, 2 deletes the selected entity,
                    // 3 saves and opens the general share chooser, and 4 saves and shares to a
                    // fixed package. Code 0 or any other value does nothing.
                    if (pendingAction == 1) {
                        finish();
                    } else if (pendingAction == 2) {
                        // The size check skips deletion when the view holds no entities at all.
                        if (motionView != null && motionView.getEntities().size() > 0) {
                            motionView.deleteSelectedEntity();
                        }
                        // Only this branch requests a fresh ad after the ad closes. The other
                        // codes either finish the activity or leave the shown ad object without a
                        // new load.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);

                    } else if (pendingAction == 3) {
                        // Saving runs only after the ad closes. A null or blank path ends this
                        // step without sharing and without a message.
                        String path = saveImageToFile();
                        if (path != null && !path.trim().equalsIgnoreCase("")) {
                            shareImage("image/*", path, "");
                        }
                    } else if (pendingAction == 4) {
                        String path = saveImageToFile();
                        if (path != null && !path.trim().equalsIgnoreCase("")) {
                            shareImage("image/*", path, "com.whatsapp");
                        }
                    }
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Canvas holding the background, text and sticker entities. It is both the source of the saved
     * image and the holder of the current selection that every text-edit action reads.
     */
    protected MotionView motionView;
    /**
     * Text styling controls. They are visible only while a text entity is selected; see
     * motionViewCallback.
     */
    protected View editPanel;
    /**
     * Text given to entities created by addDefaultTextEntity(). The entity added at menu creation
     * uses defaultText instead.
     */
    public String initialText = "HAPPY BIRTHDAY ::)";
    /**
     * Null until StickerListLoader finishes. Once it holds at least one URL, the sticker menu item
     * opens the picker without fetching again.
     */
    private ArrayList<String> stickerUrls;
    /**
     * Raw body of the last fetch. Whichever loader ran last writes it on the background thread,
     * and that loader's onPostExecute parses it.
     */
    String responseBody;
    private FontManager fontManager;
    /**
     * Shows the edit panel when a text entity is selected. For any other entity it hides the panel
     * with INVISIBLE, which keeps its layout space. A double tap opens the text editor, which acts
     * only when the selection is a text entity.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onEntitySelected(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                //do text elements
                editPanel.setVisibility(View.VISIBLE);
            } else {
                //sticker panel
                editPanel.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onEntityDoubleTap(MotionEntity entity) {
            editSelectedText();
        }
    };

    /**
     * Starting colour offered by the background colour picker. Each confirmed pick replaces it and
     * is applied to motionView.
     */
    int backgroundColor = 0xFFFFFF;
    boolean hasPendingSave = false;
    Uri imageUri = null;
    /**
     * True only during the programmatic call to onOptionsItemSelected made by onCreateOptionsMenu.
     * The add-text branch uses it to tell that call apart from a user tap.
     */
    private boolean menuInflating = false;

    PrefsHelper prefs;

    /**
     * Looks only at grantResults[0] and ignores requestCode. A denial on API 23+ asks for
     * READ_EXTERNAL_STORAGE again while it is still not granted, unless the user chose not to be
     * asked again.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the platform delivers when a request is interrupted,
        // is treated as a denial.
        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(CakeEditor.this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Uses request code 0 again, so its result comes back to this same method.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                }, 0);
            }
        }
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cake_editor_activity);
        fontManager = new FontManager(getResources());

        Intent intent = getIntent();

        // defaultText already holds its field initializer value here. An optional name from the
        // launching intent is appended after a line break, so "Happy Birthday:))" becomes two
        // lines with the name on the second.
        if(intent.getStringExtra("selected_name")!= null) {
            defaultText = defaultText + "\n" + intent.getStringExtra("selected_name");
        }

        motionView = (MotionView) findViewById(R.id.main_motion_view);
        // Required by getBitmapFromView(), which reads motionView's drawing cache when saving.
        motionView.setDrawingCacheEnabled(true);
        prefs = new PrefsHelper(this);

        final AdView bannerView = (AdView) findViewById(R.id.adView_banner_2);
        bannerView.loadAd(new AdRequest.Builder().build());

        // Runs before any button can be pressed, because the exit, delete and share paths all read
        // interstitialAd.
        loadInterstitialAd();
        editPanel = findViewById(R.id.main_motion_text_entity_edit_panel);

        motionView.setMotionViewCallback(motionViewCallback);

        // The answer is handled in onRequestPermissionsResult(); the setup below continues without
        // waiting for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            }, 0);
        }
        // addBackgroundEntity() queues its work through motionView.post(), so the default cake is
        // added after this method returns.
        addBackgroundEntity(R.drawable.default_cake);
        setupFontButtons();
        setupShareButtons();

    }

    /**
     * Wires the five share buttons. Save shows the resulting path in a dialog. The general share
     * and one package share go through the interstitial when one is loaded, while the other two
     * package shares save and share directly.
     */
    private void setupShareButtons() {
        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = saveImageToFile();
                // A null or blank path counts as a failed save and produces the toast below.
                if (path != null && !path.trim().equalsIgnoreCase("")) {
                    new AlertDialog.Builder(CakeEditor.this)
                            .setIcon(android.R.drawable.ic_menu_save)
                            .setTitle("Successfully Saved").setMessage("PATH: "+path)
                            .setNegativeButton("Close", null)
                            .show();

                } else {
                    Toast.makeText(CakeEditor.this, "Unable to Save!! Please try Again", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.fabShareNetwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, the save and share are deferred to onAdClosed() via code 3;
                // without one they run at once.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    pendingAction = 3;
                    showAdIfLoaded();
                } else {
                    String path = saveImageToFile();
                    if (path != null && !path.trim().equalsIgnoreCase("")) {
                        shareImage("image/*", path, "");
                    }

                }
            }
        });
        // Saves and shares to a fixed package without the ad. shareImage falls back to the full
        // chooser when that package is not installed.
        findViewById(R.id.fabFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = saveImageToFile();
                if (path != null && !path.trim().equalsIgnoreCase("")) {
                    shareImage("image/*", path, "com.facebook.orca");
                }
            }
        });
        findViewById(R.id.fabInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = saveImageToFile();
                if (path != null && !path.trim().equalsIgnoreCase("")) {
                    shareImage("image/*", path, "com.instagram.android");
                }
            }
        });
        findViewById(R.id.fabWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // Code 4 makes onAdClosed() repeat this same save and targeted share.
                    pendingAction = 4;
                    showAdIfLoaded();
                } else {
                    String path = saveImageToFile();
                    if (path != null && !path.trim().equalsIgnoreCase("")) {
                        shareImage("image/*", path, "com.whatsapp");
                    }
                }
            }
        });
    }

    /**
     * Opens a colour picker seeded with the current background colour. Cancel leaves everything
     * unchanged. OK stores the colour, so the next pick starts from it.
     */
    private void pickBackgroundColor() {
        int initialColor = backgroundColor;

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int pickerColor) {
                backgroundColor = pickerColor;
                motionView.setBackgroundColor(backgroundColor);
            }
        });
        dialog.show();
    }

    /**
     * Adds a movable image sized against motionView's width and height. Posting queues the work on
     * the view's UI-thread message queue, so the size is read when the runnable runs, not when
     * this method is called from a Glide callback.
     */
    private void addStickerEntity(final Bitmap bitmap) {

        motionView.post(new Runnable() {
            @Override
            public void run() {
                EntityOptions entityOptions = new EntityOptions();
                entityOptions.setMovable(true);
                ImageEntity imageEntity = new ImageEntity(entityOptions, bitmap, motionView.getWidth(), motionView.getHeight());
                motionView.addEntityAndPosition(imageEntity);
            }
        });
    }

    /**
     * Decodes a drawable resource and sets it as the background entity, both not movable and not
     * selectable. The work is posted, so it runs after onCreate has returned.
     */
    private void addBackgroundEntity(final int resourceId) {

        motionView.post(new Runnable() {
            @Override
            public void run() {
                EntityOptions entityOptions = new EntityOptions();
                entityOptions.setMovable(false);
                Bitmap entityBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                ImageEntity imageEntity = new ImageEntity(entityOptions,
                        entityBitmap,
                        motionView.getWidth(),
                        motionView.getHeight());
                imageEntity.setSelectable(false);
                motionView.setBackgroundEntity(imageEntity);
            }
        });
    }

    /**
     * Same as addBackgroundEntity() but for a downloaded bitmap. removeBackgroundEntity() is
     * called before the new background is set.
     */
    private void addCakeEntity(final Bitmap cakeBitmap) {

        motionView.post(new Runnable() {
            @Override
            public void run() {
                motionView.removeBackgroundEntity();
                EntityOptions entityOptions = new EntityOptions();
                entityOptions.setMovable(false);
                ImageEntity imageEntity = new ImageEntity(entityOptions,
                        cakeBitmap,
                        motionView.getWidth(),
                        motionView.getHeight());
                imageEntity.setSelectable(false);
                motionView.setBackgroundEntity(imageEntity);
            }
        });

    }

    /**
     * Connects the edit panel's five buttons. Each acts on the currently selected text entity and
     * does nothing when the selection is not text.
     */
    private void setupFontButtons() {
        // Font Size Increase
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseFontSize();
            }
        });

        // Font Size decrease
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseFontSize();
            }
        });
        // Change Font Color
        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTextColor();
            }
        });

        // Change Font Face
        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFont();
            }
        });

        // Edit Text
        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSelectedText();
            }
        });
    }


    /**
     * Changes the style size by a fixed step of 0.008. Afterwards updateEntity() is called so the
     * entity reflects the changed style, and invalidate() schedules the redraw; pickTextColor and
     * pickFont follow the same two steps after their changes.
     */
    private void increaseFontSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getStyle().increaseSize(0.008f);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Mirror of increaseFontSize() with the same 0.008 step in the other direction.
     */
    private void decreaseFontSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getStyle().decreaseSize(0.008f);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }


    /**
     * Seeds the picker with the selected text's colour. No dialog opens when no text entity is
     * selected.
     */
    private void pickTextColor() {
        final TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            int initialColor = textEntity.getLayer().getStyle().getColor();

            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int pickerColor) {
                    // The selection is read again on OK instead of reusing the entity captured
                    // above. The colour therefore goes to whatever text entity is selected when
                    // the dialog closes, or nowhere if none is.
                    final TextEntity textEntity = getSelectedTextEntity();
                    if (textEntity != null) {
                        textEntity.getLayer().getStyle().setColor(pickerColor);
                        textEntity.updateEntity();
                        motionView.invalidate();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The same fontNames list backs the adapter and the click handler, so the clicked position
     * indexes straight into it.
     */
    private void pickFont() {
        final List<String> fontNames = fontManager.getFontNames();
        FontListAdapter fontListAdapter = new FontListAdapter(this, fontNames, fontManager);


        new AlertDialog.Builder(this)
                .setTitle(R.string.select_font)
                .setAdapter(fontListAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextEntity textEntity = getSelectedTextEntity();
                        if (textEntity != null) {
                            // which is the adapter position; tapping the third row applies
                            // fontNames.get(2).
                            textEntity.getLayer().getStyle().setFontName(fontNames.get(which));
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens TextEditDialog with the current text. The edited text returns through onTextChanged(),
     * not here.
     */
    private void editSelectedText() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            TextEditDialog textEditDialog = TextEditDialog.newInstance(textEntity.getLayer().getText());
            textEditDialog.show(getFragmentManager(), TextEditDialog.class.getName());
        }
    }

    /**
     * Returns null when motionView is null, nothing is selected, or the selection is not a
     * TextEntity, so callers need only one null check.
     */
    private TextEntity getSelectedTextEntity() {
        MotionEntity selectedEntity = motionView != null ? motionView.getSelectedEntity() : null;
        if (selectedEntity instanceof TextEntity) {
            return (TextEntity) selectedEntity;
        } else {
            return null;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cake_editor_menu, menu);
        // Passes the item at index 4 of the inflated menu once through onOptionsItemSelected with
        // menuInflating set. If that item is the add-text entry, a text entity holding defaultText
        // is placed when the menu is first created. The flag is cleared straight after, so later
        // taps take the normal path.
        menuInflating = true;
        onOptionsItemSelected(menu.getItem(4));
        menuInflating = false;
        return true;
    }

    /**
     * The sticker and cake branches return true without calling super. Every other branch falls
     * through to super.onOptionsItemSelected().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;


        if (item.getItemId() == R.id.main_add_sticker) {
            // Check if already sticker are downloaded

            if (stickerUrls != null && stickerUrls.size() > 0) {
                // The first tap fetches the list and StickerListLoader then opens the picker
                // itself. Later taps reuse stickerUrls. Request code 123 is matched in
                // onActivityResult.
                Intent intent = new Intent(this, StickerSelectActivity.class);
                intent.putExtra("stickers", stickerUrls);
                startActivityForResult(intent, 123);
            } else {
                new StickerListLoader().execute();
            }

            return response;
        } else if (item.getItemId() == R.id.main_add_text) {
            // Both paths open the editor. A user tap uses initialText, while the menu-creation
            // call uses defaultText, which may carry the name from the intent.
            if (!menuInflating) {
                addDefaultTextEntity();
            } else {
                addTextEntity(defaultText);
            }
        } else if (item.getItemId() == R.id.main_delete) {
            // Show Ad and Delete on the background
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // With a loaded ad, deletion is deferred to onAdClosed() via code 2. Otherwise the
                // selected entity is deleted at once, provided the view has any entities.
                pendingAction = 2;
                showAdIfLoaded();
            } else {
                if (motionView != null && motionView.getEntities().size() > 0) {
                    motionView.deleteSelectedEntity();
                }
            }
        } else if (item.getItemId() == R.id.main_add_cake) {
            // Check if already cakes are downloaded

            if (cakeUrls != null && cakeUrls.size() > 0) {
                // Same caching as for stickers. cakeUrls is filled by CakeListLoader, and request
                // code 456 routes the picked cake to addCakeEntity().
                Intent intent = new Intent(this, CakeSelectActivity.class);
                intent.putExtra("cakes", cakeUrls);
                startActivityForResult(intent, 456);
            } else {
                new CakeListLoader().execute();
            }

            return response;
        } else if (item.getItemId() == R.id.main_add_image) {
            // start cropping activity
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(1, 1)
                    .start(CakeEditor.this);

        } else if (item.getItemId() == R.id.main_change_bg) {
            pickBackgroundColor();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Its initializer runs before onCreate, which may append a line with the name. Only the
     * menu-creation path reads it.
     */
    private String defaultText = "Happy Birthday:))";

    /**
     * Places a new text entity, then halves the y of its centre, so a centre at y=800 ends at
     * y=400. It then calls editSelectedText(), which opens the editor only if the selection is a
     * text entity at that point.
     */
    protected void addDefaultTextEntity() {
        TextLayer textLayer = createDefaultTextLayer();
        TextEntity textEntity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontManager);
        motionView.addEntityAndPosition(textEntity);
        PointF center = textEntity.getAbsoluteCenter();
        center.y = center.y * 0.5f;
        textEntity.moveCenterTo(center);
        motionView.invalidate();

        // immediately show editor
        editSelectedText();
    }

    /**
     * Same as addDefaultTextEntity() but with caller-supplied text. The centre stays where
     * addEntityAndPosition() put it, since center.y is assigned to itself.
     */
    protected void addTextEntity(final String defaultText) {
        TextLayer textLayer = createTextLayer(defaultText);
        TextEntity textEntity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontManager);
        motionView.addEntityAndPosition(textEntity);
        PointF center = textEntity.getAbsoluteCenter();
        center.y = center.y;
        textEntity.moveCenterTo(center);
        motionView.invalidate();

        // immediately show editor
        editSelectedText();
    }


    /**
     * Builds black text at size 0.075 in the font manager's default font, holding initialText.
     * createTextLayer() builds the same style with the given text.
     */
    private TextLayer createDefaultTextLayer() {
        TextLayer textLayer = new TextLayer();
        textLayer.setMovable(true);
        TextStyle textStyle = new TextStyle();
        textStyle.setColor(Color.BLACK);
        textStyle.setSize(0.075f);
        textStyle.setFontName(fontManager.getDefaultFontName());
        textLayer.setStyle(textStyle);
        textLayer.setText(initialText);

        return textLayer;
    }

    private TextLayer createTextLayer(String defaultText) {
        TextLayer textLayer = new TextLayer();
        textLayer.setMovable(true);
        TextStyle textStyle = new TextStyle();
        textStyle.setColor(Color.BLACK);
        textStyle.setSize(0.075f);
        textStyle.setFontName(fontManager.getDefaultFontName());
        textLayer.setStyle(textStyle);
        textLayer.setText(defaultText);

        return textLayer;
    }

    /**
     * Every branch needs RESULT_OK, so cancelled pickers add nothing. Each result is loaded as a
     * bitmap by Glide on the application context, and the target callback hands it to an add
     * method that posts to motionView.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == 123) {
                if (data != null) {
                    // The picker returns the chosen URL under this extra; a missing extra is
                    // ignored.
                    String imagePath = data.getStringExtra("extra_sticker_url");

                    if (imagePath != null) {
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        addStickerEntity(resource);
                                    }
                                });
                    }
                }
            } else if (requestCode == 456) {
                if (data != null) {
                    // The picked cake replaces the background through addCakeEntity().
                    String imagePath = data.getStringExtra("extra_cake_url");

                    if (imagePath != null) {

                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        addCakeEntity(resource);
                                    }
                                });
                    }
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = result.getUri();

                    if (resultUri != null) {
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(resultUri)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The loaded image is cut to an oval, its edges are faded
                                        // by ImageUtils, and the result is added as a movable
                                        // sticker.
                                        Bitmap cropedBitmap = CropImage.toOvalBitmap(resource);
                                        Bitmap fadedImageBitmap = ImageUtils.fadeEdges(cropedBitmap);
                                        addStickerEntity(fadedImageBitmap);
                                    }
                                });
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }

            }


        }

    }

    /**
     * Called by TextEditDialog. The text must be non-null, since equals is called on it. The
     * equality check skips the update and redraw when the text is unchanged.
     */
    @Override public void onTextChanged(String text) {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            if (!text.equals(textLayer.getText())) {
                textLayer.setText(text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * @return Returns the path to the saved image
     */
    private String saveImageToFile() {
        // deselect all entities
        motionView.unselectEntity();

        // The selection is cleared just above, so the snapshot is taken with no entity selected.
        // The name is Birthday_ followed by the date and the time to the second, so two saves
        // within the same second pass the same name.
        String name = "Birthday_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The path returned here is what every caller checks for null or blank before showing or
        // sharing it.
        return ImageUtils.saveBitmap(getBitmapFromView(motionView), name,
                getContentResolver(), "png");
    }

    /**
     * Shares the file as a content URI from FileProvider, using the authority in
     * file_provider_authority, together with a store link as text. A non-blank package narrows the
     * intent to that app only when it is installed. Otherwise the chooser lists every app that
     * accepts the type.
     */
    private void shareImage(String mimeType, String filePath, String packageType) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        String shareBody = "Download on " + AppUtils.storeUrl;
        File mediaFile = new File(filePath);
        Log.e("TAGGG", "media File Check  " + mediaFile.getAbsolutePath());
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), mediaFile));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        if (packageType != null && !packageType.trim().equalsIgnoreCase("")) {
            if (isPackageInstalled(packageType)) {
                shareIntent.setPackage(packageType);
            }
        }
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back only asks for confirmation. With an ad ready, finish() is put off
                        // until the listener's onAdClosed() callback through pendingAction 1.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            pendingAction = 1;
                            showAdIfLoaded();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton("No",null)
                .show();

    }

    /**
     * Cached cake image URLs. The field is null until the first fetch, and each fetch resets it to
     * a fresh list, so a failed parse leaves it empty and the next menu tap fetches again.
     */
    private ArrayList<String> cakeUrls;
    /**
     * Fetches the cake list off the UI thread behind a progress dialog. It then parses the body on
     * the UI thread and opens CakeSelectActivity with request code 456.
     */
    private class CakeListLoader extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CakeEditor.this);
            progressDialog.setMessage("Getting Cakes....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String cakeUrl = AppConfig.cakeUrl;
            HttpFetcher httpFetcher = new HttpFetcher();
            // Stored in the shared responseBody field, which StickerListLoader also writes.
            responseBody = httpFetcher.fetch(cakeUrl);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            cakeUrls = new ArrayList<>();
            JSONObject reader;
            try {
                // Expects a JSON object whose data array holds the URLs as strings. Any failure,
                // including a failed fetch, is caught and logged, and no picker opens.
                reader = new JSONObject(responseBody);
                JSONArray array = reader.getJSONArray("data");
                Log.d("Data=", array.toString());
                for (int i = 0; i < array.length(); i++) {
                    String temp = array.getString(i);
                    cakeUrls.add(temp);
                }
                // Opened from here on the first fetch; later menu taps open it directly from
                // cakeUrls.
                Intent intent = new Intent(getApplicationContext(), CakeSelectActivity.class);
                intent.putExtra("cakes", cakeUrls);
                startActivityForResult(intent, 456);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Same flow as CakeListLoader for stickers, opening StickerSelectActivity with request code
     * 123. Parse failures are caught without logging, and no picker opens.
     */
    private class StickerListLoader extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CakeEditor.this);
            progressDialog.setMessage("Getting Stickers....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String stickerUrl = AppConfig.stickerUrl;
            HttpFetcher httpFetcher = new HttpFetcher();
            responseBody = httpFetcher.fetch(stickerUrl);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            stickerUrls = new ArrayList<>();
            JSONObject reader;
            try {
                reader = new JSONObject(responseBody);
                JSONArray array = reader.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    String temp = array.getString(i);
                    stickerUrls.add(temp);
                }
                Intent intent = new Intent(getApplicationContext(), StickerSelectActivity.class);
                intent.putExtra("stickers", stickerUrls);
                startActivityForResult(intent, 123);
            } catch (Exception e) {
            }


        }
    }

}
