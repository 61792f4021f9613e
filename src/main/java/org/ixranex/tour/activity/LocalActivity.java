/*
 * Shows a progress screen until the device reports a location, then sends the latitude and
 * longitude to the server and loads a local web page in a WebView. onStart requests location
 * updates from whichever of the GPS and network providers is enabled. onStop removes them, and
 * getLocationFinish removes them again after a fix. The first fix opens the page; later fixes,
 * after a stop and restart, only resend the coordinates. The PageLoadingListener callbacks drive a
 * thin progress bar whose width follows the load percentage.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.listener.PageLoadingListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.WebViewUtils;
import org.ixranex.tour.widget.ProgressBar;

public class LocalActivity extends Activity implements View.OnClickListener, PageLoadingListener{
	private WebView wv = null;
	private ImageButton backBtn = null;
	private Button refreshBtn = null;
	/**
	 * Set when the page is first loaded; it keeps later fixes from reloading the page and lets the
	 * refresh button act.
	 */
	private boolean browserHaveShow = false;
	private LinearLayout progress_view;
	private LinearLayout webViewLayout;
	private LinearLayout progressLayout = null;
	private int screenWidth;
	/**
	 * Read from the _SETTING_SHOW_PROGRESS setting, which defaults to true when unset.
	 */
	private boolean showProgress = false;
	
	private LocationManager locationManager = null;
	private LocationListener gpsLocationListener = null;
	private LocationListener networkLocationListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_local);
		
		backBtn = (ImageButton)findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);
		refreshBtn = (Button)findViewById(R.id.button_refresh);
		refreshBtn.setOnClickListener(this);
		
		// The listeners must exist before onStart hands them to the LocationManager.
		initLocationListener();
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; 
		
		showProgress = SettingUtils.getSetting(this, "_SETTING_SHOW_PROGRESS", true);
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		webViewLayout = (LinearLayout)findViewById(R.id.webView_layout);
		progress_view = (LinearLayout)findViewById(R.id.progress_view);
		wv = (WebView)findViewById(R.id.WebView);
		WebViewUtils.initMyWebView(this, wv, this);
		
		// Hides the web view and both buttons until a location arrives.
		showLocationDetectProgress();
		
		//提示开启GPS
		openGPSSettings();
	}
	
	private void showLocationDetectProgress(){
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("正在获取GPS信息");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);     
		progressBar.setLayoutParams(params);		
		progressLayout.addView(progressBar);	
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
		webViewLayout.setVisibility(View.GONE);
		hiddenBrowserControl();
	}
	
	private void showBrowserInLocal(){
		progressLayout.setVisibility(View.GONE);
		webViewLayout.setVisibility(View.VISIBLE);
		String loadUrl = Constants.getLocalUrl();
		// The client session id is joined to the local URL with '&' as a further query parameter.
		loadUrl = loadUrl + "&clientId=" + MainApplication.getClientSessionId();
		wv.loadUrl(loadUrl);
		browserHaveShow = true;
		showBrowserControl();
	}

	private void hiddenBrowserControl(){
		backBtn.setVisibility(View.GONE);  
		refreshBtn.setVisibility(View.GONE);
	}
	
	private void showBrowserControl(){
		// Both buttons hidden by hiddenBrowserControl are shown again.
		backBtn.setVisibility(View.VISIBLE);  
		refreshBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Looked up on every start and kept in the field, because onStop and getLocationFinish
		// both call removeUpdates on it.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);     
        // 已开启的GPS和网络定位请求位置更新
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {     
			// Asks for updates at most every 500 ms with no minimum distance. A provider that is
			// off gets no listener, so with both off no fix arrives and the progress screen stays.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, gpsLocationListener);     
        }
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {     
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500L, 0.0F, networkLocationListener);     
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart registers them again
		locationManager.removeUpdates(gpsLocationListener);
		locationManager.removeUpdates(networkLocationListener);
	}
	
	@SuppressWarnings("deprecation")
	private void openGPSSettings() {       
		LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);     
        // When GPS is already on, only a toast is shown. Otherwise a dialog offers the location
        // settings, and "否" simply dismisses it.
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {     
            Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();          
            return;     
        }     
      
        AlertDialog.Builder builder = new AlertDialog.Builder(this);      
        builder.setTitle("消息");      
        builder.setMessage("为了更精确的定位，是否打开GPS？");      
        builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {      
                      
            public void onClick(DialogInterface dialog, int which) {      
                Toast.makeText(LocalActivity.this, "请开启GPS！", Toast.LENGTH_SHORT).show();      
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);      
                // Coming back from the settings screen runs onStart again, which registers GPS if
                // it is now enabled.
                startActivityForResult(intent,0); // 此为设置完成后返回到获取界面           
            }      
        }).setNegativeButton("否", null);      
        AlertDialog alert = builder.create();      
        alert.show();      
   }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first. Otherwise the superclass handles the key, so back
		// leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();// 返回前一个页面
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void showPageLoadProgress(){
		// The setting decides whether the load bar appears; onPageFinished always hides it.
		if(showProgress){
			progress_view.setVisibility(View.VISIBLE);	
		}else{
			progress_view.setVisibility(View.GONE);	
		}
	}
	
	private void hiddenPageLoadProgress(){
		progress_view.setVisibility(View.GONE);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv.stopLoading();
		// Loading is stopped before the WebView is destroyed.
		wv.destroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v == backBtn){
			// The on-screen back button does nothing when the web view has no history.
			if(wv.canGoBack()){wv.goBack();}
		}
		else if(v == refreshBtn){
			// Refresh rebuilds and reloads the local URL with the current session id; before the
			// first fix it does nothing.
			if(browserHaveShow){ showBrowserInLocal();}
		}
	}
	
	@Override
	public void onPageStarted() {
		showPageLoadProgress();
	}

	@Override
	public void onPageFinished() {
		hiddenPageLoadProgress();
	}

	@Override
	public void onPageError(int errorCode) {
	}

	@Override
	public void onPageProgress(int newProgress) {
		// The bar's width is the load percentage of the screen width: 1080 px at 45% gives
		// 1080*45/100 = 486 px. Multiplying first stops small percentages from truncating to 0.
		int progressWidth = screenWidth * newProgress/100;
		progress_view.setLayoutParams(new LinearLayout.LayoutParams(progressWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private void initLocationListener(){
		//监听GPS定位信号
		gpsLocationListener = new LocationListener(){  
            @Override  
            public void onStatusChanged(String provider, int status, Bundle extras) {  
            }  
            @Override  
            public void onProviderEnabled(String provider) {  
            }  
            @Override  
            public void onProviderDisabled(String provider) {  
            }  
            @Override  
            public void onLocationChanged(Location location) {  
                //监视地理位置变化  
                  
                String lat = Double.toString(location.getLatitude());
                String lng = Double.toString(location.getLongitude());
                
                LogHelper.trace("***** on gps location changed, lat="+lat+", lng="+lng);
                getLocationFinish(lat, lng);
            } 
        };
        
        //监听网络定位信号
        networkLocationListener = new LocationListener(){  
            @Override  
            public void onStatusChanged(String provider, int status, Bundle extras) {  
            }  
            @Override  
            public void onProviderEnabled(String provider) {  
            }  
            @Override  
            public void onProviderDisabled(String provider) {  
            }  
            @Override  
            public void onLocationChanged(Location location) {  
                //监视地理位置变化  
                  
                String lat = Double.toString(location.getLatitude());
                String lng = Double.toString(location.getLongitude());
                
                LogHelper.trace("***** on network location changed, lat="+lat+", lng="+lng);
                getLocationFinish(lat, lng);
            } 
        };
	}
	
	// 接受到新位置后,处理数据
	public void getLocationFinish(String lat, String lng){
		//移除监听
		locationManager.removeUpdates(gpsLocationListener); 
		locationManager.removeUpdates(networkLocationListener); 
		
		// 上传lat和lng
		sendUpdateLatLngRequest(lat, lng);
		
		// The page opens on the first fix only, while every fix that gets here is still uploaded.
		if(!browserHaveShow) showBrowserInLocal();
	}
	
	public void sendUpdateLatLngRequest(final String lat , final String lng){
		// The GET runs on a new thread, away from the main thread; a null response is ignored, and
		// the bytes are decoded with the platform default charset.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Constants.getUpdateLatLngUrl();
				// clientId, lat and lng are sent as query parameters after '?'.
				url += "?clientId=" + MainApplication.getClientSessionId() + "&lat=" + lat + "&lng=" + lng;
				HttpClientManager httpClientManager = new HttpClientManager();
				byte[] resp = httpClientManager.httpGet(url);
				if (resp != null) {
					String response = new String(resp);
					LogHelper.trace("url="+url+",response="+response);
					String[] respResults = response.split(";");
					if(respResults.length>1){
						if(!respResults[0].equals("0")){
							String msg = respResults[1];
						}
					}
				}
			}
			
		}).start();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with this screen's onPause and onResume.
        AnalyticsDataManager.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataManager.onResume(this);
    }
	
}
