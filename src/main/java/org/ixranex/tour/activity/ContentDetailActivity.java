/*
 * Portrait screen that shows the title and content extras in two text views. Back finishes, and
 * analytics hooks run on pause and resume.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * The whole text of one scene section (extras "title" and "content").
 */
public class ContentDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// setContentView must come first, or the findViewById calls below return null; a missing
		// extra shows as empty text.
		setContentView(R.layout.content_detail);

		((TextView) findViewById(R.id.title_view)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.info_content_view)).setText(getIntent().getStringExtra("content"));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}
}
