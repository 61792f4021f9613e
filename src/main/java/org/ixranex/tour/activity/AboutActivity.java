/*
 * Portrait about screen. It picks the about string by Constants.CLIENT_TYPE, adds "V" plus the
 * version name, and reports the screen to analytics on pause and resume.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * The about text of the client type and the app's version name.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about);

		// Any CLIENT_TYPE other than 2 or 3 falls back to the wyt text.
		int about = R.string.wyt_about_content;
		if (Constants.CLIENT_TYPE == 2) {
			about = R.string.lxt_about_content;
		} else if (Constants.CLIENT_TYPE == 3) {
			about = R.string.rwy_about_content;
		}
		((TextView) findViewById(R.id.about_content)).setText(about);
		// A failed version lookup is only logged, and the version view keeps whatever text the
		// layout gives it.
		try {
			((TextView) findViewById(R.id.app_version_tv)).setText("V" + MainApplication.getInstance().getAppVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Back just finishes, returning to the previous screen.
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
