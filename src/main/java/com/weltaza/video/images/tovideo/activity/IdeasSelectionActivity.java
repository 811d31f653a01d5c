/*
 * Shows a menu of story-idea cards and routes each tap. The weekend card opens WeekMovieActivity
 * inside this app, and each of the other cards opens another app by package name, or its store
 * page when that app is not installed. setupCard stores each card's index as a string tag, and
 * cardClickListener parses that tag back to pick the action, so the indexes passed to setupCard
 * and the branches of the listener must agree. Back always goes to MainActivity and closes this
 * screen.
 */
package com.weltaza.video.images.tovideo.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.ideas.WeekMovieActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;

import java.util.Iterator;

public class IdeasSelectionActivity extends AppCompatActivity {
    ImageButton backButton;
    ImageButton nextButton;
    CustomTextView titleView;
    LinearLayout birthdayLayout;
    LinearLayout loveLayout;
    LinearLayout weekLayout;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IdeasSelectionActivity.this.onBackPressed();
        }
    };
    View.OnClickListener cardClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the string set by setupCard, such as "2". A view without a numeric tag
            // would make parseInt throw.
            int tag = Integer.parseInt("" + v.getTag());
            // Only the in-app weekend card skips the network check; the cards for other apps show
            // a toast when offline.
            if (tag == 1) {
                IdeasSelectionActivity.this.startActivity(new Intent(IdeasSelectionActivity.this, WeekMovieActivity.class));
            } else if (tag == 2) {
                if (AppUtils.isNetworkAvailable(IdeasSelectionActivity.this)) {
                    IdeasSelectionActivity.this.openAppOrMarket("com.lovevideo.maker");
                } else {
                    Toast.makeText(IdeasSelectionActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
                }
            } else if (tag == 3) {
                if (AppUtils.isNetworkAvailable(IdeasSelectionActivity.this)) {
                    IdeasSelectionActivity.this.openAppOrMarket("com.birthdayvideo.maker");
                } else {
                    Toast.makeText(IdeasSelectionActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
                }
            } else if (tag != 4) {
            } else {
                if (AppUtils.isNetworkAvailable(IdeasSelectionActivity.this)) {
                    IdeasSelectionActivity.this.openAppOrMarket("br.com.dina.oauth.instagram");
                } else {
                    Toast.makeText(IdeasSelectionActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        setContentView(R.layout.activity_idea_selection);
        initViews();
    }

    private void initViews() {
        this.titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        this.titleView.setText("Story Ideas");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(this.backClickListener);
        this.nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        this.nextButton.setVisibility(View.GONE);
        this.weekLayout = (LinearLayout) findViewById(R.id.vWeekMovie);
        this.loveLayout = (LinearLayout) findViewById(R.id.vLoveMovie);
        this.birthdayLayout = (LinearLayout) findViewById(R.id.vBirthdayMovie);
        // Only indexes 1 to 3 are wired here, and the false argument is not read by setupCard.
        setupCard(this.weekLayout, 1, false);
        setupCard(this.loveLayout, 2, false);
        setupCard(this.birthdayLayout, 3, false);
    }

    /**
     * Lists every launcher activity on the device and launches the first one whose package
     * matches, ignoring case. If none matches, or the query throws, the store page for the package
     * is opened.
     */
    public void openAppOrMarket(String packageName) {
        try {
            boolean installed = false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The NO_ANIMATION flag on this query intent has no effect, because the intent is only
            // used for matching and never started.
            Iterator it = getPackageManager().queryIntentActivities(intent, 0).iterator();
            while (it.hasNext()) {
                ResolveInfo ri = (ResolveInfo) it.next();
                if (ri.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    installed = true;
                    // Launches the matched activity by its component name and not by a package
                    // lookup.
                    launchApp(ri.activityInfo.packageName, ri.activityInfo.name);
                    break;
                }
            }
            if (!installed) {
                openMarketPage(packageName);
            }
        } catch (Exception e) {
            openMarketPage(packageName);
        }
    }

    /**
     * Starts the given component as a launcher entry. If the start fails, the error is swallowed
     * and the user stays on this screen.
     */
    private void launchApp(String packageName, String activityName) {
        try {
            Intent activity = new Intent(Intent.ACTION_MAIN);
            activity.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.setComponent(new ComponentName(packageName, activityName));
            activity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(activity);
        } catch (ActivityNotFoundException anf) {
        } catch (Exception e) {
        }
    }

    /**
     * Without an app store to open the page, nothing happens.
     */
    private void openMarketPage(String packageName) {
        // Uses the market: scheme, which resolves to an installed app store's details page for the
        // package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
        }
    }

    /**
     * Tags the card with its index and sets its color, icon and title from that index. The card
     * must hold a LinearLayout whose first child is an ImageView and whose second is a
     * CustomTextView, or the casts fail.
     */
    private void setupCard(LinearLayout llMainMenuCard, int index, boolean isAnnivIntent) {
        llMainMenuCard.setTag("" + index);
        llMainMenuCard.setOnClickListener(this.cardClickListener);
        LinearLayout childLayout = (LinearLayout) llMainMenuCard.getChildAt(0);
        ImageView actionIcon = (ImageView) childLayout.getChildAt(0);
        CustomTextView actionTitle = (CustomTextView) childLayout.getChildAt(1);
        if (index == 1) {
            // Cards alternate between two light grays by index.
            llMainMenuCard.setBackgroundColor(Color.parseColor("#f1f0f0"));
            actionIcon.setBackgroundResource(R.drawable.ic_week_movie);
            actionTitle.setText("Weekend Movie");
        } else if (index == 2) {
            actionIcon.setBackgroundResource(R.drawable.ic_love_movie);
            actionTitle.setText("Love Movie");
            llMainMenuCard.setBackgroundColor(Color.parseColor("#ebebeb"));
        } else if (index == 3) {
            llMainMenuCard.setBackgroundColor(Color.parseColor("#f1f0f0"));
            actionTitle.setText("Birthday Movie");
        } else if (index == 4) {
            llMainMenuCard.setBackgroundColor(Color.parseColor("#ebebeb"));
            actionIcon.setBackgroundResource(R.drawable.ic_week_movie);
            actionTitle.setText("Anniversary Movie");
        }
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK plus finish means back never returns to the screen before this one but always
        // opens MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the lock-screen and cheek-press flags set in onCreate before the window is torn
        // down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        super.onDestroy();
    }
}
