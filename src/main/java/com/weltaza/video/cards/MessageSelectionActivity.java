/*
 * Lets the user pick or type a text message and returns it to the activity that started this one.
 * A full-screen, untitled list shows a fixed set of birthday greetings. Tapping one copies its
 * text into the edit box, where it can still be changed. The continue button sends whatever the
 * box holds back as the "message" extra with RESULT_OK, then closes the screen.
 */
package com.weltaza.video.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.weltaza.video.R;

public class MessageSelectionActivity extends Activity{
	
	// Declare Variables  
	ListView  messageList;
    /**
     * The view fields stay null until onCreate looks them up after setContentView, so the
     * listeners rely on that order.
     */
    Button continueButton;
    EditText messageInput;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set on the window before any content is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must run before setContentView, or Android throws. The fullscreen flag above
		// has no such ordering rule.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.messageselection);
		messageList = (ListView) findViewById(R.id.listMessage);
		continueButton = (Button) findViewById(R.id.btnCustomMsgCont);
		messageInput   = (EditText) findViewById(R.id.edtEnterMessage);

		// Row order follows array order, so list position N shows messages[N].
		String[] messages = {
				 "May your every birthday is better than the last years. Celebrate everyday of your life with excitement, strength, smiles and laughter." ,
				 "Sun is rising 4 U; Flowers are blossoming 4 U: Birds are singing 4 U; Because I told Them to wish U A HAPPY HAPPY HAPPY.... BIRTHDAY!!! ",
				 "I wanted to buy a candle holder for you but the store hasn't was so i buy a cake for you",
				 "Many many happy returns of the day and May u Live lOng as Long as more Than Devil",
				 "May your birthday be filled with many happy hours and your life with many happy birthdays. HAPPY BIRTHDAY !!",
				 "Happy birthday! Enjoy this year and use it as a launchpad for your future!",
				 "Well, you are another year older and you haven't changed a bit. That's great because you are perfect just the way you are. Happy Birthday.",
				 "You are special and I hope that you float through the day with a big smile on your face. Happy Birthday!",
				 "Take a day off to celebrate you birthday. Take a year off and tell people you are younger. Happy Birthday.",
				 "Can you blow all those candles out or should we call the fire department? Happy Birthday.",
				 "Happy Birthday!!! I hope this is the begining of your greatest, most wonderful year ever!",
				 "When the world works right, good things happen to and for good people and you are definitely good people. Happy Birthday!",
				 "Wishing you a day that is as special in every way as you are. Happy Birthday.",
				 "Set the world on fire with your dreams and use the flame to light a birthday candle. HAPPY BIRTHDAY !!",
				 "Hope you love your new age. It loves you because it looks good on you. Happy Birthday.",
				 "You are a gift to the world. How is that for a reverse birthday wish. Happy Birthday.",
				 "Thinking of you on your birthday, and wishing you all the best! I hope it is as fantastic as you are, you deserve the best and nothing less." };
		
		// Each row inflates message_row and writes the string into its list_content TextView, so
		// that layout must contain that id.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.message_row,R.id.list_content,messages);

		// Binds the Adapter to the ListView
		messageList.setAdapter(adapter);
		
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The adapter wraps the messages array, so position indexes it directly: tapping row 0
            // puts the first greeting in the box. Any text already typed is replaced, not appended
            // to.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item text from ListView
                String selectedItem = (String) messageList.getItemAtPosition(position);
                messageInput.setText(selectedItem);
            }
        });
		
		
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
				
				Intent i = new Intent();
				// Surrounding whitespace is trimmed. An empty box yields an empty string, not
				// null, and the result is still RESULT_OK.
				i.putExtra("message", messageInput.getText().toString().trim());
				 
				setResult(RESULT_OK, i);
				// The caller receives the intent in onActivityResult only if it started this
				// activity with startActivityForResult.
				finish();
			}
		});
	}
}
