/*
 * Shows a splash screen whose six dots light up one after another, while the device location is
 * fetched and sent to the server. If ServiceManager already reports started, it opens
 * TabMainActivity at once and skips the animation. Otherwise a background thread posts the dot
 * runnable to the main-thread handler 12 times at 150 ms intervals, then opens TabMainActivity and
 * keeps animating every 300 ms until this activity is finishing. On either path, a delayed task
 * finishes the activity after 6000 ms, and the location callback reports the coordinates on its
 * own thread.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyLocationManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.util.LogHelper;

public class SplashActivity extends Activity {
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	private ImageView dot6;
	/**
	 * Created on the main thread when the activity is built, so runnables posted from worker
	 * threads change the dot views on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * One animation step. It is assigned only in the not-started branch, and only
	 * showDataLoadingUI posts it.
	 */
	private Runnable runnable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.splash);
		
		// On this path no animation thread starts and this activity stays open until the 6000 ms
		// timer below finishes it.
		if(ServiceManager.isStarted()) {
			Intent intent = new Intent(this, TabMainActivity.class);
			startActivity(intent);
		}
		else {
			dot1 = (ImageView) findViewById(R.id.ImageView01);
			dot2 = (ImageView) findViewById(R.id.ImageView02);
			dot3 = (ImageView) findViewById(R.id.ImageView03);
			dot4 = (ImageView) findViewById(R.id.ImageView04);
			dot5 = (ImageView) findViewById(R.id.ImageView05);
			dot6 = (ImageView) findViewById(R.id.ImageView06);
			
			runnable = new Runnable() {
				// Step counter. At remainder 1 every dot is reset and the first is lit; remainders
				// 2 to 5, then 0, each light one more dot. Position 7 gives 7 % 6 = 1, so the
				// seventh step resets and the cycle starts over.
				private int position = 1;
				
				@Override
				public void run() {
					switch(position % 6) {
					case 0:
						dot6.setBackgroundResource(R.drawable.welcome_pressed_dot);
						break;
					case 1:
						dot1.setBackgroundResource(R.drawable.welcome_pressed_dot);
						dot2.setBackgroundResource(R.drawable.welcome_dot);
						dot3.setBackgroundResource(R.drawable.welcome_dot);
						dot4.setBackgroundResource(R.drawable.welcome_dot);
						dot5.setBackgroundResource(R.drawable.welcome_dot);
						dot6.setBackgroundResource(R.drawable.welcome_dot);
						break;
					case 2:
						dot2.setBackgroundResource(R.drawable.welcome_pressed_dot);
						break;
					case 3:
						dot3.setBackgroundResource(R.drawable.welcome_pressed_dot);
						break;
					case 4:
						dot4.setBackgroundResource(R.drawable.welcome_pressed_dot);
						break;
					case 5:
						dot5.setBackgroundResource(R.drawable.welcome_pressed_dot);
						break;
					default:
						break;
					}
					position++;
				}
			};
			
			showDataLoadingUI();
		}
		
		// Runs on both paths, so the splash closes after 6000 ms unless something has already
		// finished it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()) {
					finish();
				}
			}
		}, 6000);
		
		
		// 获取位置
		MyLocationManager.getInstance().getLoc(this, new MyLocationManager.LocationCallback() {
			@Override
			public void location(double lat, double lng) {
				// String concatenation turns the doubles into their decimal text for the query
				// string.
				sendUpdateLatLngRequest(lat + "", lng + "");
			}
		});
	}

	private void showDataLoadingUI() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Twelve steps at 150 ms take about 1.8 s, which is two full passes of the six
					// dots, before the main screen opens.
					for(int i=0; i<12; i++) {
						handler.post(runnable);
						Thread.sleep(150);
					}
					enterMainActivity();
					// enterMainActivity calls finish(), which makes isFinishing() true, so this
					// loop ends once that finish takes effect.
					while(!SplashActivity.this.isFinishing()) {
						handler.post(runnable);
						Thread.sleep(300);
					}
				} catch (InterruptedException e) { e.printStackTrace();	}
			}
		});
		t.start();
	}
	
	/**
	 * Runs on the animation thread, not the main thread.
	 */
	private void enterMainActivity() {
		Intent intent = new Intent(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 发送更新经纬度请求到服务器
	 * @param lat
	 * @param lng
	 */
	public void sendUpdateLatLngRequest(final String lat, final String lng) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = Constants.getUpdateLatLngUrl();
				// The latitude and longitude strings are appended to the query as they are,
				// without encoding.
				url += "?clientId=" + MainApplication.getClientSessionId() + "&lat=" + lat + "&lng=" + lng;
				
				HttpClientManager httpClientManager = new HttpClientManager();
				byte[] resp = httpClientManager.httpGet(url);
				if(resp != null) {
					String response = new String(resp);
					LogHelper.trace("url=" + url + ",response=" + response);
					// The reply is read as ';'-separated fields. The first field is a code, and
					// "0" means no error, matching how sendLoginRequest reads replies.
					String[] respResults = response.split(";");
					if(respResults.length > 1) {
						String codeStr = respResults[0];
						if(!codeStr.equals("0")) {
							String error = respResults[1];
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		AnalyticsDataManager.onResume(this);
	}
}
