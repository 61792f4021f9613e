/*
 * Shows a list of tourist scenes taken from one of three sources chosen by intent extras, and
 * re-sorts it by distance once a location fix arrives. onCreate starts the Baidu location client,
 * then either shows the manager's current list for a search or loads a label or image list on a
 * worker thread. Worker results reach the UI through Runnables posted to a main-thread Handler,
 * which swap the sceneInfos field and notify the adapter; the adapter reads that field on every
 * call. The location handler converts the fix, stops the client and starts a background distance
 * pass whose sorted copy also replaces the field. Tapping a row opens the detail screen with that
 * scene's id.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.SceneInfo;
import org.ixranex.tour.util.LatLngUtils;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.widget.ProgressBar;

public class SceneListActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private MainApplication app;

	private ListView listView;
	private ImageButton backBtn;

	private SceneListAdapter listAdapter;

	private DisplayImageOptions options;

	/**
	 * The adapter's data. It is replaced by assignment on the main thread rather than reordered in
	 * place, and may be the manager's own list object. It starts empty, so getCount returns 0
	 * before any load.
	 */
	private List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Non-null only when the caller passed a search term; the manager then already holds the
	 * results and no load thread runs.
	 */
	private String searchName;

	private LinearLayout progressLayout;

	/**
	 * Taken from the intent: 0 loads a label list titled by the label extra, 1 loads an image list
	 * titled by its first scene's name.
	 */
	private int sceneType = 0;

	private TextView sceneListTitleView;

	/**
	 * Created with the activity on the main thread, so Runnables posted to it from worker threads
	 * run there and may touch views.
	 */
	private Handler handler = new Handler();

	private boolean distanceSort = false;

	private LocationClient mLocationClient = null;

	/**
	 * Degrees from the location fix; 0.0 in either one makes calculateDistanceAndSort skip every
	 * distance.
	 */
	double myLat = 0.0;
	double myLng = 0.0;

	private int startIndex, endIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		app = (MainApplication) getApplication();
		app.initEngineManager(this);

		setContentView(R.layout.scene_list);

		// Started before the list loads, so the fix may arrive before or after the data; the label
		// path sorts again after loading to cover the first case.
		getLocation();

		// The same placeholder covers loading, empty URI and failure. A plain displayer is used
		// because AnimateFirstDisplayListener adds the fade only on first display.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory()
				.cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();

		sceneListTitleView = (TextView) findViewById(R.id.scene_list_title_view);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		listView = (ListView) findViewById(R.id.list_scenes);
		listAdapter = new SceneListAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		backBtn = (ImageButton) findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);

		searchName = getIntent().getStringExtra("searchName");
		String id = getIntent().getStringExtra("id");
		String label = getIntent().getStringExtra("label");
		sceneType = getIntent().getIntExtra("sceneType", 0);
		if (searchName != null) {
			// Search results are already in the manager, so they are shown directly, in manager
			// order, until a location fix triggers the sort.
			sceneInfos = TourSceneInfoManager.getInstance().getSceneInfos();
			sceneListTitleView.setText(searchName);
		} else {
			if (sceneType == 0) {
				getLabelSceneList(id);
				sceneListTitleView.setText(label);
			} else if (sceneType == 1) {
				getImageSceneList(id);
			}
		}

	}

	private void getLocation() {
		// The handler is registered before start so that the first fix message has a receiver.
		app.setHandler(new myLocHandler());
		mLocationClient = ((MainApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(15000);// 设置发起定位请求的间隔时间为15s
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000.0F); // poi查询距离
		option.setPriority(2); // 定位优先级

		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 在后台线程中计算各景点到当前位置的距离，并按距离升序排列列表
	 */
	private void calculateDistanceAndSort() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read once, so the loop and the copy below work on the one list, whatever the main
				// thread assigns to the field meanwhile.
				final List<SceneInfo> list = sceneInfos;
				for (int i = 0; i < list.size(); i++) {
					SceneInfo sceneInfo = list.get(i);
					String latlng = sceneInfo.getLatlng();
					// A null latlng, a string without a comma or a non-numeric part throws here;
					// the catch skips that scene, leaving its distance unchanged, and the loop
					// goes on.
					try {
						String[] latlngParts = latlng.split(",");
						double sceneLat = Double.parseDouble(latlngParts[0]);
						double sceneLng = Double.parseDouble(latlngParts[1]);

						LogHelper.trace("sceneLat:" + sceneLat + ", sceneLng=" + sceneLng
								+ ", myLat=" + myLat + ", myLng=" + myLng);
						// A zero in any coordinate counts as missing: with no fix yet (myLat 0.0),
						// every distance keeps its previous value.
						if (sceneLat != 0 && sceneLng != 0
								&& myLat != 0 && myLng != 0) {
							double distance = LatLngUtils.getDistance(sceneLat, sceneLng,
									myLat, myLng);
							LogHelper.trace("ddddddddddd:" + distance);
							sceneInfo.setDistance(distance);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Sorts a copy, so the list the adapter is showing is never reordered off the main
				// thread. Collections.sort is stable, so scenes with equal distances keep their
				// loaded order.
				final List<SceneInfo> newList = new ArrayList<SceneInfo>(list);
				Collections.sort(newList, new Comparator<SceneInfo>(){
					@Override
					public int compare(SceneInfo object1, SceneInfo object2) {
						// Ascending by distance: for 1.2 and 3.4 this returns -1, so the nearer
						// scene comes first.
						return object1.getDistance() > object2.getDistance() ? 1
								: object1.getDistance() < object2.getDistance() ? -1 : 0;
					}
				});

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Points the field at the sorted copy. The list it held before is left as it
						// is: it may be the manager's own, or one another sort is still reading.
						sceneInfos = newList;
						listAdapter.notifyDataSetChanged();
					}
				});

				// Set on the worker thread right after posting, possibly before the posted swap
				// has run.
				distanceSort = true;
			}
		}).start();
	}

	/**
	 * For image lists (type 1), the title comes from the first loaded scene's name; an empty list
	 * leaves the title unchanged.
	 */
	private void notifyDataChanged(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (sceneType == 1 && sceneInfos != null
						&& sceneInfos.size() > 0) {
					SceneInfo sceneInfo = sceneInfos.get(0);
					sceneListTitleView.setText(sceneInfo.getName());
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Must be called on the main thread, because it shows the progress view before the worker
	 * starts. The progress view is hidden on success and on failure; both error cases end in a
	 * toast.
	 */
	private void getLabelSceneList(final String id) {

		showProgressLayout();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = "";
				boolean success = false;
				// The manager reports success by its return value and stores the results itself.
				// An empty result gets its own message rather than counting as success.
				if (TourSceneInfoManager.getInstance().getLabelSceneList(id,
								MainApplication.getInstance().getCurrentCity())) {
					List<SceneInfo> sceneInfos = TourSceneInfoManager.getInstance().getSceneInfos();
					if (sceneInfos.size() > 0) {
						success = true;
					} else {
						errorMsg = "搜索不到结果";
					}
				} else {
					errorMsg = "搜索失败";
				}
				hiddenProgressLayout();
				if (success) {
					// Posted, so the adapter's list changes on the main thread, in the same message
					// as its notification.
					handler.post(new Runnable() {
						@Override
						public void run() {
							SceneListActivity.this.sceneInfos = TourSceneInfoManager.getInstance().getSceneInfos();
							listAdapter.notifyDataSetChanged();
							// A fix that arrived before loading sorted only the earlier list, so
							// this sort covers the loaded one. Without a fix, it changes no
							// distances and keeps the order.
							calculateDistanceAndSort();
							notifyDataChanged();
						}
					});
				} else {
					toast(errorMsg);
				}
			}
		}).start();
	}

	/**
	 * Same flow as the label load but without the city and without a sort after loading, so
	 * distances appear only when the location handler's sort runs.
	 */
	private void getImageSceneList(final String id) {

		showProgressLayout();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = "";
				boolean success = false;
				if (TourSceneInfoManager.getInstance().getImageSceneList(id)) {
					List<SceneInfo> sceneInfos = TourSceneInfoManager.getInstance().getSceneInfos();
					if (sceneInfos.size() > 0) {
						success = true;
					} else {
						errorMsg = "搜索不到结果";
					}
				} else {
					errorMsg = "搜索失败";
				}
				hiddenProgressLayout();
				if (success) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							SceneListActivity.this.sceneInfos = TourSceneInfoManager.getInstance().getSceneInfos();
							listAdapter.notifyDataSetChanged();
							notifyDataChanged();
						}
					});
				} else {
					toast(errorMsg);
				}
			}
		}).start();
	}

	/**
	 * Posts the toast, so worker threads can call this.
	 */
	private void toast(final String errorMsg){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SceneListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Touches views directly, so it must run on the main thread. Each call adds a fresh
	 * ProgressBar to the layout.
	 */
	private void showProgressLayout() {
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted, so it can be called from the load threads.
	 */
	private void hiddenProgressLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	/**
	 * Every method reads the activity's sceneInfos field at call time, so swapping the field and
	 * then notifying is enough to redraw with the new data.
	 */
	class SceneListAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return sceneInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return sceneInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and looks up child views only for new rows; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.scene_list_item, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			SceneInfo sceneInfo = sceneInfos.get(position);
			viewHolder.sceneNameView.setText(sceneInfo.getName());
			viewHolder.marketPriceView.setText(sceneInfo.getMarketPrice());

			// One decimal, then "km": a distance of 12.34 shows as "12.3km".
			String distance = new DecimalFormat("0.0").format(sceneInfo.getDistance());
			distance = distance + "km";
			viewHolder.distanceView.setText(distance);

			// Null or empty prices show a fixed placeholder instead of a blank field.
			String discountPrice = TextUtils.isEmpty(sceneInfo.getDiscountPrice()) ? "无" : sceneInfo.getDiscountPrice();
			viewHolder.discountPriceView.setText(discountPrice);
			String vipPrice = TextUtils.isEmpty(sceneInfo.getVipPrice()) ? "无" : sceneInfo.getVipPrice();
			viewHolder.vipPriceView.setText(vipPrice);
			viewHolder.sceneSpecialsView.setText(sceneInfo.getSpecials());

			LogHelper.trace("sceneInfo.getImg():" + sceneInfo.getImg());
			// Loads asynchronously into the recycled ImageView; the listener decides whether to
			// fade the image in.
			imageLoader.displayImage(sceneInfo.getImg(),
					viewHolder.sceneImgView, options, animateFirstListener);

			return convertView;
		}
	}

	class ViewHolder {
		ImageView sceneImgView;
		TextView sceneNameView, marketPriceView, openTimeView, addressView, discountPriceView, distanceView,
		vipPriceView, sceneSpecialsView;

		public ViewHolder(View convertView) {
			sceneImgView = (ImageView) convertView.findViewById(R.id.scene_img);
			sceneNameView = (TextView) convertView
					.findViewById(R.id.scene_name_view);
			marketPriceView = (TextView) convertView
					.findViewById(R.id.market_price_view);
			openTimeView = (TextView) convertView
					.findViewById(R.id.open_time_view);
			addressView = (TextView) convertView
					.findViewById(R.id.address_view);
			discountPriceView = (TextView) convertView.findViewById(R.id.discount_price_view);
			vipPriceView = (TextView) convertView.findViewById(R.id.vip_price_view);
			sceneSpecialsView = (TextView) convertView.findViewById(R.id.scene_specials_view);
			distanceView = (TextView) convertView.findViewById(R.id.distance_view);
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared across every adapter instance and outlives a single screen until
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only a successful load with a bitmap counts; failures do not mark the URI as shown.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms the first time it loads; later loads of the same URI,
				// such as rows scrolled back into view, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the next opening of this screen fades its images in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		// A screen closed before its first fix would otherwise keep the location client polling.
		mLocationClient.stop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the visible range, clamped to the last index: first 5, visible 4, total 8 gives
		// end 9, which becomes 7.
		startIndex = firstVisibleItem;
		endIndex = firstVisibleItem + visibleItemCount;
		if (endIndex >= totalItemCount) {
			endIndex = totalItemCount - 1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes the same field the adapter drew from, and both are read on the main
		// thread, so the tapped row and this scene match.
		SceneInfo sceneInfo = sceneInfos.get(position);
		Intent intent = new Intent(this, SceneDetailActivity.class);
		intent.putExtra("id", sceneInfo.getId());
		startActivity(intent);
	}

	public final class myLocHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Normal dispatch runs first; the switch then handles the fix message itself.
			super.dispatchMessage(msg);

			switch (msg.what) {
			case 1:// 定位结束
				// The fix arrives as integer millionths of a degree: arg1 39915000 becomes 39.915.
				myLat = msg.arg1 / 1E6;// 纬度
				myLng = msg.arg2 / 1E6;// 经度

				// Both zero means no usable fix; the sort that follows will leave every distance
				// unset.
				if (myLat == 0 && myLng == 0) {
					toast("无法获得位置信息，可能无法估算景点距离");
				}

				// Stops after the first fix, so each screen uses one position; otherwise the 15 s
				// scan span would keep repeating requests.
				mLocationClient.stop();
				calculateDistanceAndSort();

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics manager sees each visible period of this screen.
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}
}
