/*
 * Shows a single story-idea card whose text and action depend on the "msg" extra. When that extra
 * is "weekend", the card opens WeekMovieActivity. Any other value needs a network, and the card
 * then opens InstaMovieMakerActivity with type "conditional" and the start and end of last month.
 * For values other than "weekend", setupTexts writes a title and a subtitle ending in last month's
 * name, drawn in red; "fbmovie" changes only the wording. msgType is read once in onCreate, and
 * the click listener and setupTexts both compare it with equals.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.ideas.InstaMovieMakerActivity;
import com.weltaza.video.images.tovideo.ideas.WeekMovieActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;

import java.util.Calendar;

public class NotificationIdeasActivity extends Activity {
    ImageButton backButton;
    ImageButton nextButton;
    LinearLayout contentLayout;
    String msgType;
    CustomTextView toolbarTitle;
    CustomTextView subtitleView;
    CustomTextView titleView;

    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the exact, case-sensitive value "weekend" takes this branch; every other msg
            // value goes to the network check.
            if (NotificationIdeasActivity.this.msgType.equals("weekend")) {
                NotificationIdeasActivity.this.startActivity(new Intent(NotificationIdeasActivity.this, WeekMovieActivity.class));
            } else if (AppUtils.isNetworkAvailable(NotificationIdeasActivity.this)) {
                Intent intent = new Intent(NotificationIdeasActivity.this, InstaMovieMakerActivity.class);
                intent.putExtra("type", "conditional");
                // Builds the range of the previous month, the one the subtitle names, in local
                // time. The start is day 1 at 00:00:00, and the end is the last day at 23:59:59.
                // Both are passed as strings of epoch milliseconds. Milliseconds are not reset, so
                // both values keep the current millisecond.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // add clamps the day, so from the 31st it lands on the last day of a shorter
                // previous month. Setting DAY_OF_MONTH to 1 right after makes that clamping
                // harmless.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                intent.putExtra("sdate", "" + cal.getTimeInMillis());
                // getActualMaximum gives the real length of the month that cal now holds, such as
                // 28, 29, 30 or 31 for February's cases and the others.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                intent.putExtra("edate", "" + cal.getTimeInMillis());
                NotificationIdeasActivity.this.startActivity(intent);
            } else {
                Toast.makeText(NotificationIdeasActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotificationIdeasActivity.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        setContentView(R.layout.activity_notifcation_idea);
        // The intent is expected to carry a "msg" extra, since both setupTexts and the click
        // listener call equals on this value.
        this.msgType = getIntent().getStringExtra("msg");
        initViews();
        // initViews must run first, because setupTexts writes into titleView and subtitleView
        // found there.
        setupTexts();
    }

    private void initViews() {
        this.toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText("Story Ideas");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(this.backClickListener);
        this.nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        this.nextButton.setVisibility(View.GONE);
        this.contentLayout = (LinearLayout) findViewById(R.id.llHSView);
        // The whole content layout is the clickable card, and it is the only click target besides
        // the back button.
        this.contentLayout.setOnClickListener(this.cardClickListener);
        this.titleView = (CustomTextView) findViewById(R.id.tvTitle);
        this.subtitleView = (CustomTextView) findViewById(R.id.tvSubTitle);
    }

    private void setupTexts() {
        String month;
        if (this.msgType.equals("weekend")) {
            this.titleView.setText("CREATE WEEKEND STORY NOW");
            this.subtitleView.setText("Tell this week video story to the world!");
            return;
        }
        int pos;
        if (this.msgType.equals("fbmovie")) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.MONTH, -1);
            // Calendar.MONTH runs from 0 for January to 11 for December, so it indexes the array
            // directly. One month back from January wraps to December of the year before.
            month = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}[cal.get(Calendar.MONTH)] + "!";
            this.titleView.setText("CREATE FACEBOOK STORY NOW");
            String desc = "Enjoy Video Story from facebook photos of \n";
            // SPANNABLE makes the TextView keep a Spannable buffer, so the cast below can add a
            // color span to the text already set.
            this.subtitleView.setText(desc + month, TextView.BufferType.SPANNABLE);
            pos = desc.length();
            ((Spannable) this.subtitleView.getText()).setSpan(new ForegroundColorSpan(Color.parseColor("#e84f3c")), pos, month.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        // Reached for any msg value other than "weekend" and "fbmovie", with the same month logic
        // as the branch above.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MONTH, -1);
        month = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}[cal.get(Calendar.MONTH)] + "!";
        this.titleView.setText("CREATE INSTAGRAM STORY NOW");
        String desc = "Enjoy Video Story from instagram photos of \n";
        this.subtitleView.setText(desc + month, TextView.BufferType.SPANNABLE);
        pos = desc.length();
        ((Spannable) this.subtitleView.getText()).setSpan(new ForegroundColorSpan(Color.parseColor("#e84f3c")), pos, month.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // This activity is neither finished nor passed to super, so it stays in the back stack
        // under the new MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removes the window flags added in onCreate before the activity is destroyed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        super.onDestroy();
    }
}
