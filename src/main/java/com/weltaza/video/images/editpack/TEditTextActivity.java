package com.weltaza.video.images.editpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltaza.video.R;

/**
 * Edits the text of a photo editor text overlay: opens with the extra "stringtext" and returns
 * the edited text as "stringtext" with its bounds at the typed size as "rectstring".
 */
public class TEditTextActivity extends Activity {

    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tedit_text);
        editText = (EditText) findViewById(R.id.et_text);
        // If the extra is absent, the field starts empty.
        editText.setText(getIntent().getStringExtra("stringtext"));
        // This puts the cursor after the existing text.
        editText.setSelection(editText.getText().length());
        Button done = (Button) findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newText = editText.getText().toString();
                Rect bounds = new Rect();
                // The bounds are measured with the edit field's paint, so they are at the size
                // typed here.
                editText.getPaint().getTextBounds(newText, 0, newText.length(), bounds);
                Intent data = new Intent();
                data.putExtra("stringtext", newText);
                // flattenToString writes "left top right bottom". Rect.unflattenFromString reads
                // that back.
                data.putExtra("rectstring", bounds.flattenToString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
