/*
 * Tests the quotes part of the app: the category list, the quote list read from a bundled SQLite
 * database, and the full-quote screen with copy and share. The category list passes the tapped row
 * position as the "cate_id" extra. The quote list passes the tapped quote's text as "selQuote",
 * which the full-quote screen then shows and acts on.
 */
package com.weltaza.video.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.weltaza.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void quotesComeFromTheAssetDatabaseAndATapOpensTheFullQuote() {
        // cate_id 5 is the category the last test opens from row 5; its title is "Birthday
        // Messages".
        MessageMainActivity activity = Robolectric.buildActivity(MessageMainActivity.class,
                new Intent().putExtra("cate_id", 5)).setup().get();
        assertEquals("Birthday Messages", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lstQuotes);

        // Every row of the copied database is listed.
        Context app = RuntimeEnvironment.getApplication();
        // Reads the database file the activity copied to the app's database path, opened read-only
        // so the test leaves it unchanged.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("birthday.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> stored = new ArrayList<>();
        android.database.Cursor cursor = db.rawQuery("SELECT * FROM quotes", null);
        while (cursor.moveToNext()) {
            // Column 1 of each quotes row holds the text the activity shows.
            stored.add(cursor.getString(1));
        }
        cursor.close();
        db.close();
        assertTrue(stored.size() > 0);
        List<String> shown = new ArrayList<>();
        for (Quote quote : activity.quotes) {
            shown.add(quote.getText());
        }
        // Compared as sets, so order and repeated texts don't matter; the count check below makes
        // sure no row is missing or doubled in the adapter.
        assertEquals(new HashSet<>(stored), new HashSet<>(shown));
        assertEquals(stored.size(), list.getAdapter().getCount());

        // Position 1 must map to index 1 of activity.quotes, whose text is passed as "selQuote".
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DispFullQuote.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.quotes.get(1).getText(), opened.getStringExtra("selQuote"));
    }

    @Test
    public void fullQuoteCopiesToTheClipboardAndShares() {
        String quote = "Happy birthday! Enjoy this year.";
        DispFullQuote activity = Robolectric.buildActivity(DispFullQuote.class,
                new Intent().putExtra("selQuote", quote)).setup().get();

        // Copying puts the quote into the first item of the primary clip and shows a toast.
        activity.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quote Copied", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tvShare).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT sends the quote as plain text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(quote, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryListOpensTheQuotesOfTheTappedRow() {
        MainCategories activity = Robolectric.buildActivity(MainCategories.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstStatus);
        // There are 42 categories; tapping row 5 must pass 5 as cate_id, which is the row position
        // itself.
        assertEquals(42, list.getAdapter().getCount());
        list.performItemClick(null, 5, 5);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("cate_id", -1));
    }
}
