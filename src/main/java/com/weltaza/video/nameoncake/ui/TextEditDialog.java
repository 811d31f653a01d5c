/*
 * Shows an AlertDialog holding one EditText filled with the text passed to newInstance. OK reports
 * the edited string to the hosting activity through TextEditListener, and Cancel only dismisses
 * the dialog.
 */
package com.weltaza.video.nameoncake.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Edits the text of the selected text entity; OK hands the new text to the activity, which
 * implements TextEditListener.
 */
public class TextEditDialog extends DialogFragment {

    public interface TextEditListener {
        void onTextChanged(String text);
    }

    private static final String ARG_TEXT = "text";

    /**
     * The text is kept in the fragment arguments, which the framework keeps when it recreates the
     * fragment, rather than in a field.
     */
    public static TextEditDialog newInstance(String text) {
        TextEditDialog dialog = new TextEditDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setText(getArguments().getString(ARG_TEXT));
        // Puts the cursor after the last character, so typing continues the existing text.
        editText.setSelection(editText.getText().length());
        // OK casts the host activity, so any activity that shows this dialog must implement
        // TextEditListener.
        return new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextEditListener) getActivity()).onTextChanged(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
