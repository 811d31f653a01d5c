/*
 * Shows the quotes for the category index passed in "cate_id". onCreate builds a QuoteDbHelper for
 * that index, makes sure the bundled database has been copied into place, opens it and reads every
 * quote. It then binds the quotes to the list through QuoteAdapter. Tapping a quote starts
 * DispFullQuote with that quote's text as the "selQuote" extra. A banner ad is loaded, and the
 * toolbar's up arrow goes back.
 */
package com.weltaza.video.messages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaza.video.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

public class MessageMainActivity extends AppCompatActivity {
    ListView quoteList;
    Toolbar toolbar;
    /**
     * Kept as a field because the click listener reads quotes.get(position). List positions match
     * indices here because the adapter is built from this same list.
     */
    ArrayList<Quote> quotes = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_list);

        this.quoteList = ((ListView) findViewById(R.id.lstQuotes));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Birthday Messages");

        final AdView bannerView = (AdView) findViewById(R.id.adView_banner_2);
        bannerView.loadAd(new AdRequest.Builder().build());

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, which would select the first category.
        int categoryId = bundle.getInt("cate_id");
        quotes = loadQuotes(categoryId);
        Log.e("TAGGG", "Side size> " + quotes.size());
        // With no quotes the adapter is never set, so the list stays empty and the click listener
        // below has no rows to fire on.
        if (quotes.size() != 0) {
            QuoteAdapter quoteAdapter = new QuoteAdapter(this, quotes);
            quoteList.setAdapter(quoteAdapter);
        }
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    Intent intent = new Intent(MessageMainActivity.this, DispFullQuote.class);
                    // Any exception while building or starting the intent is swallowed, so a
                    // failed tap leaves the list on screen.
                    intent.putExtra("selQuote", quotes.get(position).getText());
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Returns an empty list when the database cannot be opened. An IOException from ensureDatabase
     * is turned into an Error, which propagates out of onCreate.
     */
    private ArrayList<Quote> loadQuotes(int categoryId) {
        ArrayList<Quote> quotes = new ArrayList<Quote>();
        QuoteDbHelper dbHelper = new QuoteDbHelper(getApplicationContext(), categoryId);
        try {
            dbHelper.ensureDatabase();
        } catch (IOException ioe) {
            Log.e("TAGGG", "Side size IOException> " + ioe.getMessage(), ioe);
            throw new Error("Unable to create database");
        }

        // Each openDatabase call opens the file again and replaces the helper's stored handle. The
        // condition below does its own open and does not reuse this one.
        Log.e("TAGGG", "Side size Candy> " + dbHelper.openDatabase());

        if (dbHelper.openDatabase()) {

            // getQuotes reads through its own connection to the file, not through the handle that
            // openDatabase stored.
            quotes = dbHelper.getQuotes();
            Log.e("TAGGG", "Side size Quotes> " + quotes.size());
        }

        return quotes;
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
