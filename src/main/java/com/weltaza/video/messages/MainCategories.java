/*
 * Lists the category labels in a ListView through CategoryAdapter and loads a banner ad. Tapping a
 * row opens MessageMainActivity with the tapped position as the "cate_id" extra. Only the index is
 * passed on, so the order of categoryNames has to stay aligned with the categoryKeys array in
 * QuoteDbHelper, which has the same order and length. The toolbar's up arrow returns to the
 * previous screen.
 */
package com.weltaza.video.messages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaza.video.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainCategories extends AppCompatActivity {
    ListView categoryList;
    int selectedIndex = 0;
    Toolbar toolbar;
    ArrayList<Quote> items = null;
    /**
     * Labels in list order; the 42 entries match QuoteDbHelper.categoryKeys position for position.
     * For example, tapping "BIRTHDAY MESSAGES" at index 5 sends cate_id 5, and categoryKeys[5] is
     * "BIRTHDAY". Reordering or inserting a label here shifts every later index.
     */
    String[] categoryNames = {"ADVICE QUOTES", "ANGRY QUOTES", "ANNIVERSARY MESSAGES", "APRIL FOOL SMS", "BHAI DOOJ MESSAGES",
            "BIRTHDAY MESSAGES", "BROKEN HEART QUOTES", "CHILDREN'S DAY QUOTES", "CHRISTMAS QUOTES", "CONDOLENCE QUOTES",
            "DAUGHTERS DAY QUOTES", "DHANTERAS MESSAGES", "DIWALI MESSAGES", "HOLI QUOTES", "INDEPENDENCE DAY QUOTES",
            "INSPIRATIONAL QUOTES", "KARWA CHAUTH QUOTES", "LIFE QUOTES", "ONAM QUOTES", "RELATIONSHIP QUOTES",
            "REPUBLIC DAY QUOTES", "SISTERS DAY QUOTES", "THANKSGIVING QUOTES", "GOOD LUCK QUOTES", "LOVE QUOTES",
            "SMILE QUOTES", "TAKE CARE QUOTES", "DREAM QUOTES", "DURGA PUJA MESSAGES", "DUSSEHRA MESSAGES", "EASTER QUOTES",
            "EID MESSAGES", "ENCOURAGEMENT QUOTES", "FATHERS DAY MESSAGES", "FRIENDSHIP MESSAGES", "GANDHI JAYANTI QUOTES",
            "GANESH CHATURTHI MESSAGES", "GET WELL SOON QUOTES", "GOD BLESS QUOTES", "GOOD LUCK QUOTES",
            "GOOD MORNING QUOTES", "GOOD NIGHT QUOTES"};

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_categories);
        categoryList = (ListView) findViewById(R.id.lstStatus);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle("Birthday Messages");
        final AdView bannerView = (AdView) findViewById(R.id.adView_banner_main);
        bannerView.loadAd(new AdRequest.Builder().build());

        // The adapter uses this array directly, so the list shows categoryNames.length rows.
        CategoryAdapter adapter = new CategoryAdapter(this, categoryNames);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Any exception from building or starting the intent is swallowed, which leaves
                // the user on this list when a tap fails.
                try {
                    Intent intent = new Intent(MainCategories.this, MessageMainActivity.class);
                    intent.putExtra("cate_id", position);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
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
            // The up arrow acts like the back key; any other item goes to the default handling.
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
