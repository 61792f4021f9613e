/*
 * Web screen for one business page. onCreate reads the title and url extras and measures the
 * screen width. It loads the page into a WebView set up by WebViewUtils with this activity as its
 * PageLoadingListener. The started, progress and finished callbacks drive a bar whose width tracks
 * load progress, shown only when the _SETTING_SHOW_PROGRESS setting allows. Both the on-screen
 * back button and the hardware back key step back through page history before leaving the screen.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixranex.tour.R;
import org.ixranex.tour.listener.PageLoadingListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.WebViewUtils;

/**
 * Shows one business page (extras "title" and "url") in a WebView, with back through the page
 * history and the page-progress bar.
 */
public class BrowserBusinessActivity extends Activity implements View.OnClickListener, PageLoadingListener {
	private View backBtn;
	/**
	 * Read once in onCreate, so a change to the setting applies only to the next opening of the
	 * screen.
	 */
	private boolean showProgress;
	private LinearLayout progress_view;
	/**
	 * Full width of the bar at 100 percent progress.
	 */
	private int screenWidth;
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_browser_business);

		((TextView) findViewById(R.id.browser_title_view)).setText(getIntent().getStringExtra("title"));
		backBtn = findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Defaults to true when the setting was never stored.
		showProgress = SettingUtils.getSetting(this, "_SETTING_SHOW_PROGRESS", true);
		progress_view = (LinearLayout) findViewById(R.id.progress_view);

		wv = (WebView) findViewById(R.id.WebView);
		// This activity is passed as the listener, so the onPage callbacks below receive the
		// page-load events.
		WebViewUtils.initMyWebView(this, wv, this);
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key pops web history first; only with no history does the default handling
		// close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onPageStarted() {
		// Each new page shows the bar again, unless the setting turned it off.
		progress_view.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageFinished() {
		progress_view.setVisibility(View.GONE);
	}

	@Override
	public void onPageProgress(int newProgress) {
		// Multiplying before dividing keeps integer precision: a 1080-pixel screen at 45 percent
		// gives 1080 * 45 / 100 = 486 pixels.
		int progressWidth = (screenWidth * newProgress) / 100;
		progress_view.setLayoutParams(new LinearLayout.LayoutParams(progressWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onPageError(int errorCode) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any page still loading once the screen is gone.
		wv.stopLoading();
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
