/*
 * Shows a web guide page in a portrait WebView with its own back button, refresh button and
 * load-progress bar. onCreate wires the views, hands the WebView to WebViewUtils with this
 * activity as the PageLoadingListener, and then loads the page. The page-load callbacks drive the
 * UI. onPageStarted shows the bar, onPageProgress resizes it, and onPageFinished hides it and
 * recomputes isFirstLevel. That flag then decides whether the back button and the back key move
 * the WebView back.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.listener.PageLoadingListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.WebViewUtils;

public class TouristGuiderActivity extends Activity implements View.OnClickListener,PageLoadingListener {
	private ImageButton backBtn;
	private Button refreshBtn;
	/**
	 * Read once in onCreate, so a changed setting only takes effect the next time this activity is
	 * created.
	 */
	private boolean showProgress;
	private LinearLayout progressLayout;
	private LinearLayout webViewLayout;
	private LinearLayout progress_view;

	private int screenWidth;

	private WebView wv = null;
	/**
	 * Set once showBrowser has run; until then the refresh button does nothing.
	 */
	private boolean browserHaveShow = false;
	/**
	 * True while the WebView's original URL contains recommend.do, search.do or verification.do.
	 * It starts true, so back navigation stays off until a page has loaded.
	 */
	private boolean isFirstLevel =true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_tourist_guider);

		backBtn = (ImageButton) findViewById(R.id.button_back);
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		refreshBtn = (Button) findViewById(R.id.button_refresh);
		refreshBtn.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		showProgress = SettingUtils.getSetting(this, "_SETTING_SHOW_PROGRESS", true);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		webViewLayout = (LinearLayout) findViewById(R.id.webView_layout);
		progress_view = (LinearLayout) findViewById(R.id.progress_view);

		wv = (WebView) findViewById(R.id.WebView);
		WebViewUtils.initMyWebView(this, wv, this);
		showBrowser();

	}
	/**
	 * Also used by refresh, so refresh reloads the start URL rather than the page currently shown.
	 */
	private void showBrowser(){
		progressLayout.setVisibility(View.GONE);
		webViewLayout.setVisibility(View.VISIBLE);
		
		String loadUrl = Constants.getTouristGuiderUrl();
		// The client session id is appended with '&', so the base URL from Constants must already
		// carry a query string.
		loadUrl += ("&clientId=" + MainApplication.getClientSessionId());
		wv.loadUrl(loadUrl);
		browserHaveShow = true;
	}
	private void hiddenBrowserControl(){
		backBtn.setVisibility(View.GONE);
		refreshBtn.setVisibility(View.GONE);
	}
	/**
	 * Hides the back button on first-level pages and shows it on any other page.
	 */
	private void showBrowserControl(){
		isFirstLevel = wv.getOriginalUrl().contains("recommend.do")||
				wv.getOriginalUrl().contains("search.do")||
				wv.getOriginalUrl().contains("verification.do");
		if (!isFirstLevel) {
			backBtn.setVisibility(View.VISIBLE);
		}else{
			backBtn.setVisibility(View.GONE);
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 当点击虚拟返回键的处理
	 * WebView回到上一个页面，而不是退出当前的Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFirstLevel) {
			wv.goBack();
			handled = true;
		}
		return handled;
	}


	private void showPageLoadProgress() {
		if (showProgress) {
			progress_view.setVisibility(View.VISIBLE);
		}else {
			progress_view.setVisibility(View.GONE);
		}
	}

	private void hiddenPageLoadProgress() {
		progress_view.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv.stopLoading();
		wv.destroy();
	}
	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			if (!isFirstLevel) {
				wv.goBack();
			}
		} else if (v == refreshBtn) {
			if (browserHaveShow ) {
				showBrowser();
			}
		}
	}

	@Override
	public void onPageStarted() {
		showPageLoadProgress();
		// Skips the control update while the WebView has no URL yet.
		if (wv.getUrl() != null) {
			showBrowserControl();
		}
	}

	@Override
	public void onPageFinished() {
		hiddenPageLoadProgress();
		showBrowserControl();
	}

	@Override
	public void onPageProgress(int newProgress) {
		// The bar covers the same fraction of the screen width as the load progress. For example,
		// on a 1080-pixel screen a progress of 45 gives 1080*45/100 = 486 pixels. Multiplying
		// before dividing keeps the integer division from truncating to 0.
		int progressWidth = (screenWidth * newProgress) / 100;
		progress_view.setLayoutParams(new LinearLayout.LayoutParams(progressWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onPageError(int errorCode) {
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
