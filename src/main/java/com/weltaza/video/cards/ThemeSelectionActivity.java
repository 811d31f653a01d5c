/*
 * Shows a list of fifteen theme labels and returns the tapped row's position to the caller. The
 * index, not the label, goes back as the "themeid" string extra with RESULT_OK, and the activity
 * then finishes.
 */
package com.weltaza.video.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltaza.video.R;

public class ThemeSelectionActivity extends Activity{
	
	// Declare Variables  
	ListView  themeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.themselection);
		// The themselection layout reuses the listMessage id, and rows use the same message_row
		// layout as the message list.
		themeList = (ListView) findViewById(R.id.listMessage);
	 

		
		// Some labels carry trailing spaces, but only the position is returned, so they never
		// reach the caller.
		String[] themes = {"Theme-1" ,
	    		 "Theme-2 ",
	    		 "Theme-3",
	    		 "Theme-4 ",
	    		 "Theme-5",
	    		 "Theme-6 ",
	    		 "Theme-7",
	    		 "Theme-8 ",
	    		 "Theme-9",
	    		 "Theme-10",
	    		 "Theme-11",
	    		 "Theme-12",
	    		 "Theme-13",
	    		 "Theme-14 ",
	    		 "Theme-15"
	    		};
		

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.message_row,R.id.list_content,themes);

		// Binds the Adapter to the ListView
		themeList.setAdapter(adapter);
		
		themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	Intent i = new Intent();
				// The position is zero-based and sent as a decimal string, so Theme-1 gives "0"
				// and Theme-15 gives "14".
				i.putExtra("themeid", "" + position);
            	setResult(RESULT_OK, i);
				finish();

            }
        });
	}
}
