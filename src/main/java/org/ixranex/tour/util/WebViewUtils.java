/*
 * Prepares a WebView for the app's pages and routes its page events to one PageLoadingListener.
 * Every callback calls the listener directly, so it has to be non-null. Setting the clients before
 * a URL is loaded lets the first page's start event reach the listener.
 */
package org.ixranex.tour.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.ixranex.tour.Constants;
import org.ixranex.tour.listener.PageLoadingListener;

public class WebViewUtils {

	/**
	 * Enables JavaScript, adds the app's user agent, keeps links inside the WebView (a WebViewClient is set) and forwards
	 * page start, progress, finish and errors to the listener.
	 */
	public static void initMyWebView(Activity activity, WebView wv, final PageLoadingListener listener) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		// Appends to the WebView's own agent string, so the default text stays in front of
		// Constants.USERAGENT.
		settings.setUserAgentString(settings.getUserAgentString() + " " + Constants.USERAGENT);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// errorCode is one of WebViewClient's ERROR_ constants and is passed on unchanged.
				listener.onPageError(errorCode);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				listener.onPageProgress(newProgress);
			}
		});
	}
}
