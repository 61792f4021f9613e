/*
 * Lists scenic spots near the coordinates passed as the "lat" and "lng" double extras and returns
 * the one the user taps to the caller. A background thread queries TourSceneInfoManager, widening
 * the search argument from "5" to "10" to "15" until something is found. It posts the result to
 * the UI thread through a handler created with the activity. The adapter reads the sceneInfos
 * field, which is replaced only on the UI thread right before notifyDataSetChanged. The location
 * callback runs one narrower search the same way.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.MyLocationManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.SceneInfo;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.widget.ProgressBar;

public class SceneNearbyActivity extends Activity implements
		View.OnClickListener, MyLocationManager.LocationCallback, AdapterView.OnItemClickListener {

	private LinearLayout progressLayout;
	private ListView listView;
	private SceneListAdapter listAdapter;
	/**
	 * Starts empty so the list shows no rows before the first search; notifyDataChanged replaces
	 * it rather than modifying it.
	 */
	private List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
	/**
	 * Created on the UI thread with the activity, so runnables posted from worker threads run
	 * there.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//编辑布局
		setContentView(R.layout.scene_nearby);
		
		//加载进度对话框
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		//搜索结果列表
		listView = (ListView) findViewById(R.id.list_scenes);
		//景点列表内容适配器
		listAdapter = new SceneListAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		
		//查询附近的景点
		loadSceneNearbyData();
	}
	
	/**
	 * 显示加载进度对话框
	 */
	private void showProgressLayout() {
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		// Each call adds another progress bar to the layout.
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载附近景点列表
	 */
	private void loadSceneNearbyData() {
		//显示加载进度对话框
		showProgressLayout();
		//获取经纬度参数
		Intent intent = getIntent();
		// Missing extras default to 0.0, which becomes the string "0.0".
		final String latStr = String.valueOf(intent.getDoubleExtra("lat", 0.0));
		final String lngStr = String.valueOf(intent.getDoubleExtra("lng", 0.0));
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<SceneInfo> sceneInfos = TourSceneInfoManager.getInstance().searchScenes(latStr, lngStr, "5", null);
				// A null or empty answer retries with a wider argument; after "15" whatever came
				// back is used, even if it is empty.
				if (sceneInfos==null || sceneInfos.size()==0) {
					sceneInfos = TourSceneInfoManager.getInstance().searchScenes(latStr, lngStr, "10", null);
				}
				if (sceneInfos==null || sceneInfos.size()==0) {
					sceneInfos = TourSceneInfoManager.getInstance().searchScenes(latStr, lngStr, "15", null);
				}
				//更新景点列表
				notifyDataChanged(sceneInfos);
				//隐藏进度对话框
				hiddenProgressLayout();
			}
		}).start();
	}

	/**
	 * 隐藏加载进度对话框
	 */
	private void hiddenProgressLayout() {
		// Posted after notifyDataChanged's runnable, so the handler's queue updates the list
		// before the progress view is hidden.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		LogHelper.trace("v.getId():"+v.getId());
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}
	
	/**
	 * 通知景点列表内容适配器更新视图列表内容
	 * @param _sceneInfos
	 */
	private void notifyDataChanged(final List<SceneInfo> _sceneInfos) {
		// A null result posts nothing and leaves the current list in place; an empty list does
		// replace it and clears the rows.
		if (_sceneInfos != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The swap happens on the UI thread, so the adapter does not see the list
					// change between its reads.
					sceneInfos = _sceneInfos;
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 定位结果的回调方法
	 */
	@Override
	public void location(double lat, double lng) {
		final String latStr = String.valueOf(lat);
		final String lngStr = String.valueOf(lng);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike the initial load, only the "5" query is made, with no wider retry.
				List<SceneInfo> sceneInfos = TourSceneInfoManager.getInstance().searchScenes(latStr, lngStr, "5", null);
				//更新景点列表
				notifyDataChanged(sceneInfos);
				//隐藏进度对话框
				hiddenProgressLayout();
			}
		}).start();

	}

	/**
	 * 景点列表内容适配器
	 */
	class SceneListAdapter extends BaseAdapter {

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
			// A holder is inflated and tagged only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.scene_nearby_list_item, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			SceneInfo sceneInfo = sceneInfos.get(position);
			holder.scene_name_view.setText(sceneInfo.getName());
			LogHelper.trace("sceneInfo.getName()="+sceneInfo.getName());
			return convertView;
		}
		
	}
	
	/**
	 * 视图元素类
	 */
	class ViewHolder {
		TextView scene_name_view;
		public ViewHolder(View convertView) {
			scene_name_view = (TextView) convertView.findViewById(R.id.scene_name_view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter shows; the name and id go back to the
		// caller as "sceneName" and "sceneId".
		SceneInfo sceneInfo = sceneInfos.get(position);
		Intent data = new Intent();
		data.putExtra("sceneName", sceneInfo.getName());
		data.putExtra("sceneId", sceneInfo.getId());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();		
		//数据统计
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//数据统计
		AnalyticsDataManager.onResume(this);
	}
	
}
