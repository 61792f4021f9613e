/*
 * Shows a map centred on a destination passed in the "latlng" extra and plans a route to it from
 * the device's position, using the Baidu map, location and search SDKs. Location fixes reach the
 * inner handler registered with the application. The first fix centres the map and starts a
 * driving search, and later fixes only move the location marker. The bus, drive and walk buttons
 * start new searches between the shared point and the destination, and each result callback
 * redraws the route overlay and rewrites routePlanSb and the title. The info button hands that
 * title and text to SceneRoutePlanInfoActivity.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.geocode.OverlayShow;
import org.ixranex.tour.manager.AnalyticsDataManager;

public class SceneMapAcitivity extends Activity implements
		MKSearchListener, View.OnClickListener {

	MapView mMapView = null;

	private ImageButton mButtonBack;
	private ImageButton mInfoButton;

	private LinearLayout mBusButton;
	private LinearLayout mDriveButton;
	private LinearLayout mOnFootButton;
	private ImageView mBusPic;
	private ImageView mDrivePic;
	private ImageView mOnFootPic;
	private TextView mTitle;

	private BMapManager mBMapManager = null;
	private LocationClient mLocationClient = null;

	private MapController mMapController = null;
	private MyLocationOverlay myLocationOverlay;
	private ZoomControls mZoomControls = null;
	MainApplication app;
	/**
	 * Reused for every fix: the handler overwrites its coordinates, in degrees, before handing it
	 * to the location overlay.
	 */
	private LocationData locData;

	private MKSearch mMKSearch = null;
	/**
	 * Start point for every search. initMap sets it to the destination, and each location fix
	 * overwrites it with the device's position, so until the first fix it still holds the
	 * destination.
	 */
	private GeoPoint point;

	private MKMapViewListener mapViewListener = null;
	private OverlayShow itemOverlay = null;
	
	/**
	 * True until the first location fix arrives; that fix alone recentres the map, starts the
	 * initial driving search and reveals the info button.
	 */
	boolean once = true;

	/**
	 * Destination in microdegrees (degrees times 1E6), the integer form GeoPoint takes; parsed
	 * once in onCreate and not changed afterwards.
	 */
	private int lat = 0;
	private int lng = 0;

	/**
	 * Text of the latest successful route result, shared by the three result callbacks (each
	 * clears it before refilling) and read by the info button; it stays empty until a search
	 * succeeds.
	 */
	StringBuilder routePlanSb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		app = (MainApplication) this.getApplication();
		// The engine is initialised and its manager fetched before the layout is inflated;
		// initMap, the search module and the lifecycle methods all use this manager.
		app.initEngineManager(this);
		mBMapManager = app.getmBMapManager();

		// 编辑布局
		setContentView(R.layout.scene_map);

		// 解析Intent传入的经纬度
		String[] latlng = getIntent().getStringExtra("latlng").split(",");
		Log.e("latlng", "" + latlng[0]);
		// The extra is "lat,lng" in degrees; for example "30.5,120.25" gives lat 30500000 and lng
		// 120250000, and the int cast truncates any finer fraction.
		lat = (int) (Double.parseDouble(latlng[0]) * 1E6);
		lng = (int) (Double.parseDouble(latlng[1]) * 1E6);

		// initMap runs first because it builds point and the search module. The handler it
		// registers is created on this UI thread, so its messages are dispatched only after
		// onCreate returns, by which time initView has found the views the handler uses.
		initMap();

		initView();

	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.scene_list_title_view);
		mButtonBack = (ImageButton) findViewById(R.id.button_back);
		mInfoButton = (ImageButton) findViewById(R.id.scene_info_btn);
		mBusButton = (LinearLayout) findViewById(R.id.map_button_bus);
		mDriveButton = (LinearLayout) findViewById(R.id.map_button_taxi);
		mOnFootButton = (LinearLayout) findViewById(R.id.map_button_people);
		mBusPic = (ImageView) findViewById(R.id.map_pic_bus);
		mDrivePic = (ImageView) findViewById(R.id.map_pic_taxi);
		mOnFootPic = (ImageView) findViewById(R.id.map_pic_people);

		// Driving is the default mode, matching the driving search that the first location fix
		// starts.
		mTitle.setText("驾车");

		mButtonBack.setOnClickListener(SceneMapAcitivity.this);
		mInfoButton.setOnClickListener(SceneMapAcitivity.this);
		mBusButton.setOnClickListener(SceneMapAcitivity.this);
		mDriveButton.setOnClickListener(SceneMapAcitivity.this);
		mOnFootButton.setOnClickListener(SceneMapAcitivity.this);

	}

	private void initMap() {

		// Registers the handler that receives location fixes as messages; see myMapHandler for the
		// message layout.
		app.setHandler(new myMapHandler());

		mLocationClient = ((MainApplication) this.getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//设置是否开启Gps定位
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(15000);//设置发起定位请求的间隔时间为15000ms
        option.setPoiNumber(5);    //最多返回POI个数   
        option.setPoiDistance(1000); //poi查询距离        
        option.setPriority(2);//设置定位优先级
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
		
		mLocationClient.setLocOption(option);
		// Starts periodic location requests on the application's shared client; onDestroy stops
		// it.
		mLocationClient.start();

		mMapView = (MapView) findViewById(R.id.scene_map_view);
		mMapView.setTraffic(true);
		mMapView.setBuiltInZoomControls(true);

		mZoomControls = (ZoomControls) mMapView.getChildAt(2);

		mMapController = mMapView.getController();

		// The map starts centred on the destination, and point keeps that value until a fix
		// replaces it.
		point = new GeoPoint(lat, lng);

		mMapController.enableClick(true);
		mMapController.setZoom(15);
		mMapView.setDoubleClickZooming(true);
		mMapController.setCenter(point);
		mMapView.regMapViewListener(mBMapManager, mapViewListener);

		// The marker overlay is created here but is added to the map only when a fix arrives.
		myLocationOverlay = new MyLocationOverlay(mMapView);

		locData = new LocationData();

		// 初始化地图搜索模块，注册事件监听
		mMKSearch = new MKSearch();
		// Registers this activity as the listener, so every search started below reports back
		// through the onGet...Result callbacks.
		mMKSearch.init(mBMapManager, this);

	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult res, int error) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		// On an error code or a missing result only a toast is shown; the previous overlay, title
		// and routePlanSb stay as they were.
		if (error != 0 || res == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}

				// Only the first plan's first route is used, both for the text and for the
				// overlay.
				MKRoute route = res.getPlan(0).getRoute(0);
				int distance = route.getDistance(); // 行车总距离
				
				
				// Converts metres to a kilometre string with three decimals: 12345 gives "12.345"
				// and 5 gives "0.005", because %03d pads the remainder.
				String distanceKm = distance/1000 + "." + String.format("%03d", distance%1000);
				
				// Cleared first so the text describes only this result; the steps are then
				// numbered from 1.
				routePlanSb.delete(0, routePlanSb.length());
				routePlanSb.append("距离:"+distanceKm+"公里").append("\n");
				for (int j = 0; j < route.getNumSteps(); j++) {
					MKStep step = route.getStep(j);// 驾车路线关键点

					routePlanSb.append((j+1) + ": " + step.getContent()).append("\n");
					
				}
				mTitle.setText("驾车");
				// 将路线添加到图层当中
				RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// Clearing removes every overlay, including the location marker; the handler
				// re-adds the marker on the next fix because it checks whether the list still
				// contains it.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();

				// 移动地图到起点
				 mMapView.getController().animateTo(res.getStart().pt);
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		if (error != 0 || res == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		
			// Builds numbered steps from the first plan: the first route's tip, then each line's
			// tip, then the last route's tip; with two lines that gives steps 1 to 4.
			MKTransitRoutePlan routePlan = res.getPlan(0);
			routePlanSb.delete(0, routePlanSb.length());
			routePlanSb.append("1: " + routePlan.getRoute(0).getTip()).append("\n");
			int k = 1;
			for (int i = 0; i < routePlan.getNumLines(); i++) {
				k++;
				routePlanSb.append(k + ": " + routePlan.getLine(i).getTip()).append("\n");
				
			}
			int num = routePlan.getNumRoute();
			Log.e("num", "route"+routePlan.getNumRoute() +"  line"+routePlan.getNumLines());

			k++;
			routePlanSb.append(k + ": " + routePlan.getRoute(num-1).getTip()).append("\n");
			mTitle.setText("公交");
			// 将路线添加到图层当中
			TransitOverlay routeOverlay = new TransitOverlay(this, mMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0));
			// As in the driving callback, this replaces whatever route was drawn before.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();

			// 移动地图到起点
			mMapView.getController().animateTo(res.getStart().pt);
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		if (error != 0 || res == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		
			MKRoute route = res.getPlan(0).getRoute(0);
			int distance = route.getDistance(); // 步行总距离
			
			// Same kilometre formatting and step numbering as the driving result, applied to the
			// walking route.
			String distanceKm = distance/1000 + "." + String.format("%03d", distance%1000);
			
			routePlanSb.delete(0, routePlanSb.length());
			routePlanSb.append("距离:"+distanceKm+"公里").append("\n");
			for (int i = 0; i < route.getNumSteps(); i++) {
				MKStep step = route.getStep(i);// 路线关键点

				routePlanSb.append((i+1) + ": " + step.getContent()).append("\n");
				

			}
			mTitle.setText("步行");
			// 将路线添加到图层当中
			RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();

			// 移动地图到起点
			mMapView.getController().animateTo(res.getStart().pt);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map manager is destroyed and released.
		mLocationClient.stop();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses the map view, stops the manager and turns off the compass; onResume undoes each
		// of these.
		mMapView.onPause();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		myLocationOverlay.disableCompass();
		super.onPause();
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		myLocationOverlay.enableCompass();
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}

	/**
	 * Runs on the UI thread it was created on, so it may touch views directly. A what==1 message
	 * carries a fix in microdegrees, latitude in arg1 and longitude in arg2; other codes are
	 * ignored.
	 */
	public final class myMapHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case 1:
				point.setLatitudeE6(msg.arg1);
				point.setLongitudeE6(msg.arg2);
				// Converted back to degrees for the overlay, so 30500000 becomes 30.5; the
				// direction is a fixed 2.0.
				locData.latitude = point.getLatitudeE6() / 1E6;
				locData.longitude = point.getLongitudeE6() / 1E6;
				locData.direction = 2.0f;
				
				myLocationOverlay.setData(locData);
				// 更新图层数据执行刷新后生效
				if (!mMapView.getOverlays().contains(myLocationOverlay)) {
					mMapView.getOverlays().add(myLocationOverlay);
				}
				// The refresh makes the new marker data visible.
				mMapView.refresh();
				
				// Only the first fix centres the map and plans a route; afterwards the user picks
				// a mode with the buttons.
				if(once){
					mMapController.setCenter(point);
					// 移动地图到点
					mMapView.getController().animateTo(point);
					
					MKPlanNode start = new MKPlanNode();
					start.pt = point;
					
					MKPlanNode end = new MKPlanNode();
					end.pt = new GeoPoint(lat, lng);
					mMKSearch.setDrivingPolicy(0);
					// The result arrives later in onGetDrivingRouteResult.
					mMKSearch.drivingSearch(null, start, null, end);
					
					once= false;
					// The info button is shown once a search has been requested, though its text
					// stays empty until a result succeeds.
					mInfoButton.setVisibility(View.VISIBLE);
				}
				

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Back finishes and info opens the text of the latest route. Each mode button highlights
	 * itself, dims the other two and searches from the current point to the destination.
	 */
	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			finish();
		}else if(v == mInfoButton){
			Intent intent = new Intent(this, SceneRoutePlanInfoActivity.class);
			// Title and route text travel as the extras "title" and "routeplan", which
			// SceneRoutePlanInfoActivity reads.
			intent.putExtra("title", mTitle.getText().toString());
			intent.putExtra("routeplan", routePlanSb.toString());
			startActivity(intent);
		}

		else if (v == mBusButton) {
			mOnFootButton.setBackgroundResource(R.drawable.right_bg);
			mDriveButton.setBackgroundResource(R.drawable.left_bg);
			mBusButton.setBackgroundResource(R.drawable.middle_bg_h);

			mOnFootPic.setBackgroundResource(R.drawable.walk_nor);
			mDrivePic.setBackgroundResource(R.drawable.drive_nor);
			mBusPic.setBackgroundResource(R.drawable.bus);
			
			MKPlanNode start = new MKPlanNode();
			start.pt = point;
			
			MKPlanNode end = new MKPlanNode();
			end.pt = new GeoPoint(lat, lng);
			
			// The transit search takes the city from the application; its result arrives in
			// onGetTransitRouteResult.
			mMKSearch.transitSearch(app.getCurrentCity(), start, end);
			
		} else if (v == mDriveButton) {
			mOnFootButton.setBackgroundResource(R.drawable.right_bg);
			mDriveButton.setBackgroundResource(R.drawable.left_bg_pressed);
			mBusButton.setBackgroundResource(R.drawable.middle_bg);

			mOnFootPic.setBackgroundResource(R.drawable.walk_nor);
			mDrivePic.setBackgroundResource(R.drawable.drive);
			mBusPic.setBackgroundResource(R.drawable.bus_nor);

			
			
			MKPlanNode start = new MKPlanNode();
			start.pt = point;
			
			MKPlanNode end = new MKPlanNode();
			end.pt = new GeoPoint(lat, lng);
			
			mMKSearch.setDrivingPolicy(0);
			mMKSearch.drivingSearch(null, start, null, end);
			
		} else if (v == mOnFootButton) {
			
			mOnFootPic.setBackgroundResource(R.drawable.walk);
			mDrivePic.setBackgroundResource(R.drawable.drive_nor);
			mBusPic.setBackgroundResource(R.drawable.bus_nor);
			mOnFootButton.setBackgroundResource(R.drawable.right_bg_pressed);
			mDriveButton.setBackgroundResource(R.drawable.left_bg);
			mBusButton.setBackgroundResource(R.drawable.middle_bg);

			
			MKPlanNode start = new MKPlanNode();
			start.pt = point;
			
			MKPlanNode end = new MKPlanNode();
			end.pt = new GeoPoint(lat, lng);
			
			
			// The result arrives in onGetWalkingRouteResult.
			mMKSearch.walkingSearch(null, start, null, end);
			
		}

	}

}
