/*
 * Hosts a single-page ViewPager of music lists and, when launched with a nonzero "mindex", a
 * search menu. Text typed into that search is sent on every change as a local "searchmusic"
 * broadcast, with the text under "message", to whatever in the pages listens for it. The same
 * index goes to TypePagerAdapter, and back always closes the screen with RESULT_CANCELED.
 */
package com.weltaza.video.images.tovideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.TypePagerAdapter;

public class AudioSelectActivity extends AppCompatActivity {

    Context context;
    ImageButton backButton;
    Toolbar toolbar;
    ViewPager viewPager;
    TypePagerAdapter pagerAdapter;
    /**
     * Number of pages handed to TypePagerAdapter.
     */
    int pageCount = 1;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES );
        setContentView(R.layout.activity_music_list);
        context = AudioSelectActivity.this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The SearchView is styled and given its listener each time the search item is
                // clicked; the outer listener returns true, so every menu click counts as handled.
                if (item.getItemId() == R.id.action_search1) {
                    SearchView sv = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search1));
                    // search_src_text and search_plate are the support SearchView's own inner
                    // views, found by id to recolor the text, hint and background.
                    SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) sv.findViewById(R.id.search_src_text);
                    searchAutoComplete.setHintTextColor(Color.WHITE);
                    searchAutoComplete.setTextColor(Color.WHITE);

                    View searchPlate = sv.findViewById(R.id.search_plate);
                    searchPlate.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    sv.setQueryHint("Search Music");
                    // Returning false from the query listener leaves submit handling to
                    // SearchView; each change of the text is sent to the list as "searchmusic".
                    sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            Intent intent = new Intent("searchmusic");
                            intent.putExtra("message", newText);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            return true;
                        }
                    });
                }
                return true;
            }
        });
        initBackButton();
        int index = getIntent().getIntExtra("mindex", 0);
        // The menu is cleared before inflating, so a repeated inflate cannot add items twice; with
        // an index of 0 the toolbar is left with no menu, so search is unavailable.
        if (index != 0) {
            if(toolbar.getMenu() != null){
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.select_music);
        } else {
            if(toolbar.getMenu() != null ){
                toolbar.getMenu().clear();
            }
        }
        setupViewPager(index);

    }

    private void initBackButton() {
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
    }

    private void setupViewPager(int index) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager gets pageCount and the same index, but it always opens on page 0.
        pagerAdapter = new TypePagerAdapter(getSupportFragmentManager(), pageCount, context, index);
        viewPager.setAdapter(pagerAdapter);
        // The pager always opens on the first page, whatever index was passed in.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the caller always receives RESULT_CANCELED from back, and the
        // activity is finished directly.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES );
        super.onDestroy();
    }
}
