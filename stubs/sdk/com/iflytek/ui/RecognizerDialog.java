// Stand-in for the iFlytek speech SDK's RecognizerDialog: a plain dialog with a text field in place of
// the microphone. OK hands the typed text to the listener as one result, then ends.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends AlertDialog {

	private RecognizerDialogListener listener;
	private EditText input;

	public RecognizerDialog(Context context, String params) {
		super(context);
		input = new EditText(context);
		setView(input);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecognizerResult result = new RecognizerResult();
				result.text = input.getText().toString();
				input.setText(null);
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				// All text arrives as one result with isLast true, while the SDK's dialog may send
				// partial results first.
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setEngine(String engine, String params, String grammarId) {
	}
}
