/*
 * Runs a home screen with a six-entry icon grid and a built-in web panel that share one layout,
 * switching between them through showHomeLayout and showBrowserLayout with inHomeMode tracking
 * which is visible. Grid taps open other activities, open a browsing activity with a URL, or ask
 * before exiting the process. The back key and the back and home buttons step through WebView
 * history first and fall back to the home panel. Page-loading callbacks show, hide and widen a
 * custom progress bar.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.listener.PageLoadingListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.WebViewUtils;

public class HomeActivity extends Activity implements View.OnClickListener, PageLoadingListener{
	
	/** 首页元素 */
	private int[] icon_ids = {R.drawable.home_icon0, R.drawable.home_icon1, R.drawable.home_icon2, R.drawable.home_icon3, R.drawable.home_icon4, R.drawable.home_icon_exit};
	/**
	 * Runs parallel to icon_ids: grid position i takes its icon and label from index i, and the
	 * position branches in itemClickListener assume this order.
	 */
	private String[] icon_names = {"个人中心", "VIP专区", "度假", "酒店", "设置", "退出"};
	/**
	 * -1 means no column has been chosen; only positions 1 to 3 ever set it.
	 */
	private int columnSelected = -1;	//当前栏目
	/**
	 * Read by onKeyDown to decide whether the back key is handled here.
	 */
	private boolean inHomeMode = true;	//首页显示模式
	private LinearLayout homeLayout;
	
	/** 浏览页元素 */
	private LinearLayout browserLayout;
	private ImageButton backBtn;
	private Button homeBtn;
	private TextView columnTitle;
	private LinearLayout progress_view;	//自定义加载进度条布局
	private WebView wv = null;
	private WebSettings ws = null;
	/**
	 * Read once in initBrowserComponent and scaled by onPageProgress.
	 */
	private int screenWidth;
	private boolean showProgress;
	private String clientSessionId = null;
	private ImageView pageErrorImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
		// Must come before the findViewById calls below, which search this layout.
		setContentView(R.layout.home);
		homeLayout = (LinearLayout)findViewById(R.id.home_layout);
		browserLayout = (LinearLayout)findViewById(R.id.browser_layout);
		initHomeComponent();
		initBrowserComponent();
		// Starts on the home panel so the web panel is hidden at launch.
		showHomeLayout();
	}
	
	private void initHomeComponent() {
		//gridView
		GridView gridview = (GridView) findViewById(R.id.gridview);
		//新建List
		List<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Loops over icon_ids, so icon_names must be at least as long.
		for(int i = 0; i < icon_ids.length; i++ ){
			//生成Map列表项
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These keys must match the from-array given to SimpleAdapter, or the item views stay
			// empty.
			map.put("ItemImage", icon_ids[i]);
			map.put("ItemText", icon_names[i]);
			lstImageItem.add(map);
		}
		//数据源  
		//生成适配器的Item和动态数组对应的 
		SimpleAdapter saImageItems = new SimpleAdapter(this,  
		        lstImageItem, // 数据源 
		        R.layout.home_item, // ListItem的XML实现 
		        //动态数组与ImageItem对应的子项          
		        new String[] {"ItemImage","ItemText"},  
		        //ImageItem的XML文件里面的一个ImageView,两个TextView ID
		        new int[] {R.id.ItemImage,R.id.ItemText});
		//添加并且显示
		gridview.setAdapter(saImageItems);
		//添加消息处理
		gridview.setOnItemClickListener(itemClickListener);
	}
	
	private void initBrowserComponent() {
		//检查显示模式
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Falls back to true when the setting has never been stored.
		this.showProgress = SettingUtils.getSetting(this, "_SETTING_SHOW_PROGRESS", true);
		clientSessionId = MainApplication.getClientSessionId();
		backBtn = (ImageButton)findViewById(R.id.button_back);
		homeBtn = (Button)findViewById(R.id.button_home);
		columnTitle = (TextView)findViewById(R.id.column_title);
		progress_view = (LinearLayout) findViewById(R.id.progress_view);
		wv = (WebView)this.findViewById(R.id.WebView);
		pageErrorImage = (ImageView)findViewById(R.id.page_error_image);
		// The activity goes in both arguments; as a PageLoadingListener its onPage methods below
		// drive the progress bar.
		WebViewUtils.initMyWebView(this, wv, this);
	}
	
	private void showHomeLayout(){
		homeLayout.setVisibility(View.VISIBLE);
		browserLayout.setVisibility(View.GONE);
		this.inHomeMode = true;
	}
	
	private void showBrowserLayout(){
		homeLayout.setVisibility(View.GONE);
		browserLayout.setVisibility(View.VISIBLE);
		this.inHomeMode = false;
		// Guards the lookup, since index -1 would throw.
		if(columnSelected!=-1){
			columnTitle.setText(icon_names[columnSelected]);
		}
	}
	
	private void showPageErrorImage(int errorCode){
		pageErrorImage.setImageDrawable(getResources().getDrawable(R.drawable.not_found_404));
		pageErrorImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Positions 0, 4 and 5 act at once and return; only 1 to 3 fall through to the URL check.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			String loadUrl = null;
			String columnName = "";
			if(position == 0){	//个人中心
				Intent personalCenterIntent = new Intent(HomeActivity.this, PersonalCenterActivity.class);
				personalCenterIntent.putExtra("type", "myPersonalInfo");
				HomeActivity.this.startActivity(personalCenterIntent);
				return;
			}else if(position == 1){	//VIP专区
				loadUrl = Constants.getVipCenterUrl();
				columnName = "VIP专区";
			}else if(position == 2){	//度假
				loadUrl = Constants.getTourLineUrl();
				columnName = "度假";
			}else if(position == 3){	//酒店
				loadUrl = Constants.getHotelUrl();
				columnName = "酒店";
			}else if(position == 4){	//更多
				Intent moreIntent = new Intent(HomeActivity.this, MoreActivity.class);
				HomeActivity.this.startActivity(moreIntent);
				return;
			}else if(position == 5){ //退出
				 //退出提示框
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				builder.setTitle("退出");
				String appName = HomeActivity.this.getResources().getString(R.string.app_name);
				builder.setMessage("是否退出" + appName + "？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Killing the process ends it at once, so the service stop and finish must
						// come first.
						ServiceManager.stop();	
						HomeActivity.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("否", null);
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
			// Recorded even when the URL is rejected below.
			columnSelected = position;	//点击栏目
			//进入到栏目处理
			if(loadUrl==null || loadUrl.trim().length()==0 || !URLUtil.isNetworkUrl(loadUrl)){
				Toast.makeText(HomeActivity.this, "无效的地址", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(HomeActivity.this, BrowserBusinessActivity.class);
				intent.putExtra("title", columnName);
				intent.putExtra("url", loadUrl);
				HomeActivity.this.startActivity(intent);
			}
		}
	};
	
	 /**
     * 重载按键事件
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In home mode this returns false, leaving the back key to default handling.
		if(!inHomeMode){
			// Back first walks WebView history and returns to the home panel only when there is
			// none.
			if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
				wv.goBack(); // goBack()表示返回WebView的上一页面
				return true; // true表示返回
			}else if(keyCode == KeyEvent.KEYCODE_BACK){
				showHomeLayout();
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load before destroying the WebView, which is unusable afterwards.
		wv.stopLoading();
		wv.destroy();
	}
	
	/**
     * 显示页面进度条
     */
    private void showPageLoadProgress()
    {
        // With the setting off, the bar is hidden again each time a page starts.
        if (showProgress)
        {
            progress_view.setVisibility(View.VISIBLE);
        }
        else
        {
            progress_view.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏页面进度条
     */
    private void hiddenPageLoadProgress()
    {
        progress_view.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		// Compares view references, so only these two stored buttons are matched.
		if(v==backBtn){
			if (wv.canGoBack()) {
				wv.goBack();
			}else{
				showHomeLayout();
			}
		}else if(v==homeBtn){
			showHomeLayout();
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
	public void onPageProgress(int newProgress) {
		// Multiplies before dividing so integer math keeps precision: with screenWidth 1080 and
		// progress 45, 1080*45/100 gives 486 pixels, while 45/100 first would give 0.
		int width = screenWidth*newProgress/100;
		// Replaces the layout params on every update; height stays WRAP_CONTENT.
		progress_view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onPageError(int errorCode) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so analytics sees each visible period.
		AnalyticsDataManager.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}
	
}
