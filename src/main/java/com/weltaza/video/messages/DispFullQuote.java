/*
 * Shows one quote passed in the "selQuote" extra and lets the user copy it to the clipboard, by
 * long-press or the copy button, or share it through a system chooser. Each trigger first stores
 * the wanted action in the static action field and then calls performAction. performAction shows
 * the interstitial ad if one is loaded; otherwise it runs the action at once. When a shown ad is
 * closed, its listener requests the next ad and then runs the stored action. A banner ad is loaded
 * alongside.
 */
package com.weltaza.video.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DispFullQuote extends AppCompatActivity {
    Toolbar toolbar;
    // 1 = copy the quote, 2 = share it; run once the interstitial is closed or unavailable
    static int action = 1;
    TextView messageView;
    TextView copyView;
    TextView shareView;
    Activity activity;
    private InterstitialAd interstitialAd;
    /**
     * Holds the extra as received. shareQuote sends this value, while copyQuote reads the text
     * back from messageView; both carry the same text because onCreate puts quote into the view.
     * If the extra is absent, this becomes null.
     */
    String quote = "";
    /**
     * True whenever the activity has left the resumed state, through onPause, onStop or onDestroy,
     * and false again after onResume.
     */
    boolean paused = false;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disp_full_quote);

        messageView = (TextView) findViewById(R.id.tvFullMessage);
        copyView = (TextView) findViewById(R.id.tvCopy);
        shareView = (TextView) findViewById(R.id.tvShare);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Birthday Messages");
        activity = this;

        // Any failure while setting up ads is swallowed, so the screen still works without ads,
        // but interstitialAd may then be null when performAction runs.
        try {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // show() returns before the user dismisses the ad, so the copy or share is
                    // deferred to this callback. The next ad is requested first so that a later
                    // tap can show a fresh interstitial.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    if (action == 1)
                        copyQuote();
                    else
                        shareQuote();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLoaded() {
                }
            });
            final AdView bannerView = (AdView) findViewById(R.id.adView_banner_2);
            bannerView.loadAd(new AdRequest.Builder().build());
        } catch (Exception err) {

        }

        Typeface typeface = Typeface.createFromAsset(getApplication().getAssets(), "Caviar_Dreams_Bold.ttf");
        messageView.setTypeface(typeface);
        Intent intent = getIntent();
        quote = intent.getStringExtra("selQuote");

        messageView.setText(quote);

        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                action = 1;
                performAction();
                // Returning true consumes the long-press so no click or context menu follows it.
                return true;
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = 2;
                performAction();
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = 1;
                performAction();
            }
        });
    }

    /**
     * Either the ad is shown and the action waits for onAdClosed, or no ad is ready and the action
     * runs here. For example, copy tapped with no ad loaded sets action to 1 and copies
     * immediately; with an ad loaded, the copy happens only after the ad is closed.
     */
    public void performAction() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (action == 1)
                copyQuote();
            else
                shareQuote();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
    }

    void copyQuote() {
        ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "text" and holds whatever the message view currently shows.
        ClipData clip = ClipData.newPlainText("text", messageView.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(activity, "Quote Copied", Toast.LENGTH_SHORT).show();
    }

    public void shareQuote() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, quote);
        // createChooser makes the system ask which app to send to, rather than going straight to a
        // default app.
        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.application_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultVal = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                resultVal = true;
                break;
            default:
                resultVal = super.onOptionsItemSelected(item);
                break;
        }
        return resultVal;
    }

}
