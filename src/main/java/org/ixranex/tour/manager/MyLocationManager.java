/*
 * Obtains the device position through either the Baidu location client or the platform GPS and
 * network providers, and hands each fix to one stored LocationCallback. It also reverse-geocodes
 * coordinates to an address through the Google geocoding service, and converts Baidu coordinates
 * back to GPS ones through a Baidu conversion service. getLoc must run before any fix arrives.
 * Each call replaces the previous callback, so only the latest caller is notified.
 */
package org.ixranex.tour.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.ixranex.tour.geocode.GeocodeResult;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.MyBase64;

public class MyLocationManager {

	private static MyLocationManager instance = null;
	private LocationManager locationManager;
	private LocationListener gpsLocationListener;
	private LocationListener networkLocationListener;
	/**
	 * Written only by the platform-provider path: they stay 0.0 until its first fix, and the Baidu
	 * path never updates them.
	 */
	private double myLat, myLng;
	private LocationCallback callback;
	public final String URL="http://maps.google.com.hk/maps/api/geocode/json?sensor=false";
	private boolean USE_BAIDU_MAP = false;
	
	public static MyLocationManager getInstance() {
		if(instance == null) {
			instance = new MyLocationManager();
		}
		return instance;
	}
	
	private MyLocationManager() {
		initLocationListener();
	}

	/**
	 * Returns the first result's formatted address, or null when the request, JSON parse or result
	 * lookup throws, for example when the results list is empty.
	 */
	public String getAddress(String lat, String lng){
		String formatted_address=null;
		try {
			String url=URL+"&latlng="+lat+","+lng;
			System.out.println("url:"+url);
			HttpClientManager clientManager=new HttpClientManager();
			clientManager.addHead("Accept-Language: ", "zh-CN,zh;q=0.8");
			byte[]responseByte=clientManager.httpGet(url);
			String json=new String(responseByte,"UTF-8");
			System.out.println(json);
			Gson gson=new Gson();
			GeocodeResult bean=gson.fromJson(json, GeocodeResult.class);
			formatted_address=bean.getResults().get(0).getFormatted_address();
			// Drops everything from the postal-code label onward, so an address ending in that
			// label and a code keeps only the text before it.
			int index=formatted_address.indexOf("邮政编码");
			if(index!=-1)formatted_address=formatted_address.substring(0, index);
			System.out.println(bean.getResults().get(0).getFormatted_address());
		} catch (Exception e) {
			e.printStackTrace();
			formatted_address=null;
		}
		return formatted_address;
	}
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Baidu fixes go straight to the callback without updating myLat and myLng.
			if (location != null){
				LogHelper.trace("detect return, location.getLatitude()=" + location.getLatitude() + ", location.getLongitude()=" + location.getLongitude());
				if(callback != null) {
					callback.location(location.getLatitude(), location.getLongitude());
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	}
	
	public void getLoc(Context activity, LocationCallback callback) {
		this.callback = callback;
		
		if(USE_BAIDU_MAP) {
			mLocClient = new LocationClient(activity);
			mLocClient.registerLocationListener( myListener );      
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A 5000 ms scan span asks the client for periodic fixes, so the callback may fire
			// more than once.
			option.setScanSpan(5000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mLocClient.requestLocation();
			LogHelper.trace("start locClient to detect location....");
		} else {
			this.locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
	
			// Each provider is registered only if enabled, with a 500 ms minimum interval and no
			// minimum distance. If neither is enabled, the callback is never called.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, gpsLocationListener);
			}
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, networkLocationListener);
			}
		}
		
	}
	
	private void onMyLocationChanged(Location location) {
		String lat = Double.toString(location.getLatitude());
		String lng = Double.toString(location.getLongitude());
		LogHelper.trace("***** on gps location changed, lat=" + lat + ", lng=" + lng);
		myLat = location.getLatitude();
		myLng = location.getLongitude();
		LogHelper.trace("***** on gps location changed, myLat=" + myLat + ", myLng=" + myLng);

		// Both listeners are removed on the first fix from either provider, which makes this path
		// one-shot. Another position needs a fresh getLoc call.
		locationManager.removeUpdates(gpsLocationListener);
		locationManager.removeUpdates(networkLocationListener);

		if(callback != null) {
			callback.location(location.getLatitude(), location.getLongitude());
		}
	}
	
	private void initLocationListener() {
		this.gpsLocationListener = new LocationListener() {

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
				onMyLocationChanged(location);
			}
		};
		
		this.networkLocationListener = new LocationListener() {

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
				onMyLocationChanged(location);
			}
		};
	}

	/**
	 * Returns {lat, lon} in that order; any failure returns {0.0, 0.0}.
	 */
	public double[] convertBaiduToWgs84(double baiduLat, double baiduLon) {
		// remote service
		String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + baiduLon + "&y=" + baiduLat;
		HttpClientManager httpClientManager = new HttpClientManager();
		try {
			byte[] respBytes = httpClientManager.httpGet(url);
			String json = new String(respBytes);
			JSONObject object = new JSONObject(json);
			System.out.println(object);
			// The service answers with Base64-encoded x (longitude) and y (latitude), which are
			// decoded here to decimal text.
			double convertedLon = Double.parseDouble(new String(MyBase64.decode(object.getString("x").getBytes())));
			double convertedLat = Double.parseDouble(new String(MyBase64.decode(object.getString("y").getBytes())));
			System.out.println("111:" + convertedLat + "," + convertedLon);
			
			// If the service shifts a point by some offset d, doubling the input and subtracting
			// its output gives the input minus d. For example, lat 39.915 converted to 39.921
			// yields 39.909. This assumes the offset barely changes over that distance.
			double gpsLat = baiduLat * 2 - convertedLat;
			double gpsLon = baiduLon * 2 - convertedLon;
			System.out.println("222:" + gpsLat + "," + gpsLon);
			return new double[] { gpsLat, gpsLon };
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new double[] { 0.0, 0.0 };
	}
	
	public double getMyLat() {
		return myLat;
	}
	
	public double getMyLng() {
		return myLng;
	}
	
	/**
	 * Receives latitude first, then longitude, in degrees.
	 */
	public static interface LocationCallback {
		public void location(double lat, double lng);
	}

	
}
