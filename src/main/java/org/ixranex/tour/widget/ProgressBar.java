/*
 * Inflates the progress_bar layout into itself and keeps its text view, so setText changes the
 * line under the spinner.
 */
package org.ixranex.tour.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixranex.tour.R;

/**
 * The loading view the screens add to their progress layouts: a spinner with a line of text.
 */
public class ProgressBar extends LinearLayout {

	private TextView textView;

	public ProgressBar(Context context) {
		super(context);
		// Passing this as the root attaches the layout's views directly under this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.progress_bar, this);
		textView = (TextView) findViewById(R.id.ProgressTextView);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
