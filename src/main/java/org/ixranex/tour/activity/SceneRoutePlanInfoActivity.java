/*
 * Shows the route text built by the map screen: the "title" extra names the travel mode in the
 * heading, and the "routeplan" extra fills the body. The back button only finishes the screen.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * 景点路线规划详细信息查看界面
 */
public class SceneRoutePlanInfoActivity extends Activity implements View.OnClickListener {

	private ImageButton mButtonBack;
	private TextView mTitle;
	private TextView mRoutePlanInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scene_routeplan);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		
		mTitle = (TextView) findViewById(R.id.scene_list_title_view);
		mButtonBack = (ImageButton) findViewById(R.id.button_back);
		mRoutePlanInfo = (TextView) findViewById(R.id.scene_route_plan_info);
		
		// A title of "驾车" produces "查看驾车路线"; a missing title would appear as "null".
		mTitle.setText("查看"+title+"路线");
		mRoutePlanInfo.setText(intent.getStringExtra("routeplan"));
		
		mButtonBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mButtonBack){
			finish();
		}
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
