/*
 * Shows a two-column waterfall of images that CameraImageManager fetches page by page. It loads
 * more when the scroll view reaches the bottom and reloads from the start on a pull-down. Each
 * page is fetched on a worker thread with lastTime as the cursor, and the results are handed back
 * to the main thread through handler. There, addImageItem places each item in the shortest column
 * and FinalBitmap is asked to load its bitmap. imageStorageIndexMap, filled by addImageItem, is
 * how onLoadComplete finds the view for a finished bitmap, and it also keeps an id from being
 * placed twice. onCreate sizes the column state before initLayout starts the first load.
 */
package org.ixranex.tour.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixranex.tour.R;
import org.ixranex.tour.bitmap.FinalBitmap;
import org.ixranex.tour.flow.FlowView;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.CameraImageManager;
import org.ixranex.tour.model.ImageItem;
import org.ixranex.tour.model.ImageStorageIndex;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.widget.ProgressBar;
import org.ixranex.tour.widget.TryPullToRefreshScrollView;
import org.ixranex.tour.widget.TryRefreshableView;

public class ImageFlowActivity extends Activity implements FinalBitmap.ImageLoadCompleteListener,View.OnClickListener{
	private LinearLayout progressLayout = null;
	/**
	 * Datetime of the last item in the newest page, passed to loadImageList as a paging cursor; it
	 * is empty for the first page and refreshImageList clears it again.
	 */
	private String lastTime = "";
	private LinearLayout waterfall_container;
	private FinalBitmap finalBitmap;
	private TryPullToRefreshScrollView waterfall_scroll;
	private int scroll_height;
	private final String image_path = "images";
	private int item_width;
	/**
	 * Summed measured pixel heights of the items placed in each column, which GetMinValue uses to
	 * pick the shortest column; refreshImageList leaves these totals as they are.
	 */
	private int[] column_height;
	private ArrayList<LinearLayout> waterfall_items;
	private Handler handler = new Handler();
	private int column_count = 2;// 显示列数
	private int page_count = 100;// 每次加载的数量
	private int loaded_count = 0;// 累积加载的数量
	private Context context;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;
	private HashMap<Integer, Integer>[] pin_mark = null;
	/**
	 * Per-column index of the last placed item; starting at -1 makes the first item of a column
	 * get index 0.
	 */
	private int[] lineIndex;
	private int[] bottomIndex;
	/**
	 * Insertion positions for a pull-down refresh: they start at 0, and each inserted view moves
	 * its column's position down by one, so a refreshed page keeps its order at the top.
	 */
	private int[] topIndex;
	private int range;
	private ImageButton cameraBtn = null;
	private HashMap<String,ImageStorageIndex> imageStorageIndexMap = new HashMap<String,ImageStorageIndex>();
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	
	private TryRefreshableView rv;
	private static final int UPREFRESH = 2;
	private static final int DOWNREFRESH = 1;
	/**
	 * Read by the runnable that addImageItem posts, at the moment it runs rather than when it is
	 * posted, to choose between appending and inserting at the top.
	 */
	private int refreshType = UPREFRESH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_image_flow);
		
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each column gets an equal share of the screen width, e.g. 1080 px over 2 columns gives
		// item_width 540; integer division drops any remainder.
		item_width = dm.widthPixels/column_count;
		column_height = new int[column_count];
		context = this;
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		finalBitmap = new FinalBitmap(this).init();
		finalBitmap.setCompleteListener(this);
		
		cameraBtn = (ImageButton)findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(this);
		// initLayout starts the first page load, so item_width, the column arrays and finalBitmap
		// must already be set above.
		initLayout();
	}

	/**
	 * Fetches one page on a new thread and sends all UI work back through handler; an empty page
	 * or a failed fetch ends in a toast instead of placed items.
	 */
	private void loadImageListData() {
		showProgressLayout();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = "";
				boolean result = false;
				if(CameraImageManager.getInstance().loadImageList(lastTime)){
					imageItems = CameraImageManager.getInstance().getImageItems();
					if(imageItems.size() > 0){
						result = true;
					}else{
						msg = "搜索不到结果";
					}
				}else{
					msg = "网络无法链接，请检查网络。进行下拉操作重新加载";
				}
				
				// Called before the items are posted, so the spinner and the refresh indicator are
				// reset on both the success and the failure path.
				hiddenProgressLayout();
				
				if(result){
					// The items are placed on the main thread, so loads that overlap never change
					// the columns and imageStorageIndexMap at once.
					final List<ImageItem> items = imageItems;
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (ImageItem info:items) {
								addImageItem(info);
								finalBitmap.display(info);
							}
						}
					});

					// The cursor advances on the worker thread, so the next bottom-reached load
					// passes this page's last datetime.
					if(imageItems.size() > 0){
						lastTime = imageItems.get(imageItems.size()-1).getDatetime();
					}
				}else{
					toast(msg);
				}
			}
		}).start();
	}
	
	private void showProgressLayout(){
		// The spinner shows only while imageItems is empty, that is before the first successful
		// fetch or after one that returned nothing; loads at the bottom keep the existing images
		// on screen.
		if(imageItems.size()==0){
			// Clearing old children first stops repeated calls from stacking several progress
			// bars.
			progressLayout.removeAllViews();
			ProgressBar progressBar = new ProgressBar(getApplicationContext());
			progressBar.setText("加载中...");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                     LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);     
			progressBar.setLayoutParams(params);		
			progressLayout.addView(progressBar);	
			progressLayout.setGravity(Gravity.CENTER);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hiddenProgressLayout(){
		// Posted because it is called from the worker thread; returnInitState also ends the
		// pull-down or bottom-load state of the refresh view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				rv.returnInitState();
			}
		});
	}
	
	private void toast(final String msg){
		// Posted to the main thread because loadImageListData calls this from its worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ImageFlowActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void initLayout() {
		waterfall_scroll = (TryPullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onDownRefresh() {
				// A pull-down is ignored unless the refresh view reports state NORMAL.
				if(rv.mRefreshState != TryRefreshableView.NORMAL) return;
				
				// Set before loading, so the views from this load are inserted at the top of each
				// column.
				refreshType = DOWNREFRESH;
					refreshImageList();
			}
		});
		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {
			@Override
			public void onBottom() {
				// A bottom-reached event is ignored while the refresh view is in state REFRESHING.
				if(rv.mRefreshState == TryRefreshableView.REFRESHING) return;
				
				// Views from this load are appended below the existing items of each column.
				refreshType = UPREFRESH;
				showMoreImage();
			}
		});
		waterfall_scroll.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
			}
		});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_items = new ArrayList<LinearLayout>();
		// One vertical LinearLayout per column, item_width wide, placed side by side; addImageItem
		// adds views to these by column index.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(5, 0, 5, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		
		showMoreImage();
	}
	
	private void showMoreImage(){
		loadImageListData();
	}
	
	private void refreshImageList(){
		// Clearing the cursor requests the first page again, and zeroing topIndex makes new items
		// start at position 0 of each column; ids already in imageStorageIndexMap are skipped by
		// addImageItem.
		lastTime = "";
		topIndex = new int[column_count];
		loadImageListData();
	}

	// 自动获取长度最小的那一列
	private int GetMinValue(int[] array) {
		// Returns the index of the smallest value, with ties going to the lower index because the
		// compare is strict: {300, 300} gives 0 and {500, 200} gives 1. An empty array gives 0.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is reported as not handled, and Activity.onKeyDown is never called.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void addImageItem(final ImageItem info) {
		// An id that is already placed is skipped, so items repeated across pages or after a
		// refresh appear once; finalBitmap.display is still called for them, and the bitmap goes
		// to the existing view.
		if(imageStorageIndexMap.get(info.getId()) == null){
			final View convertView = LayoutInflater.from(context).inflate(R.layout.infos_list, null);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(layoutParams);
			// 设置图片参数
			final FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);
			TextView image_tips_view = (TextView) convertView.findViewById(R.id.image_tips_view);
			String tips = info.getSceneName();
			// The caption falls back from the scene name to the location remark, and the text view
			// is hidden when both are empty.
			if (TextUtils.isEmpty(tips)) {
				tips = info.getLocationRemark();
			}
			if (TextUtils.isEmpty(tips)) {
				image_tips_view.setVisibility(View.GONE);
		    } else {
		    	image_tips_view.setText(tips);
		    }
			
			// Scales the picture to the column width and keeps its aspect ratio: an 800x600 image
			// in a 540 px column gets 600*540/800 = 405 px. Multiplying first keeps integer
			// division from losing precision, and a width of 0 throws ArithmeticException.
			int layoutHeight = info.getHeight() * item_width / info.getWidth();
	    	RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(item_width, layoutHeight);
	    	picv.setImageItem(info);
	    	picv.setLayoutParams(picParams);
	    	int wspec = View.MeasureSpec.makeMeasureSpec(item_width, View.MeasureSpec.EXACTLY);
	    	// Width is fixed to the column and the height spec is UNSPECIFIED. The
	    	// result is the item's natural height, including the tips text.
	    	convertView.measure(wspec, View.MeasureSpec.UNSPECIFIED);
	    	int h = convertView.getMeasuredHeight();
	    	int w = convertView.getMeasuredWidth();
	    	Log.d("MainActivity", "w:" + w + ",h:" + h);
	    	// The item goes to the column with the smallest accumulated height; for example,
	    	// heights {900, 700} pick column 1, which then grows by h.
	    	final int columnIndex = GetMinValue(column_height);
	    	picv.setColumnIndex(columnIndex);
	    	lineIndex[columnIndex]++;
	    	column_height[columnIndex] += h;
	    	// Attaching the view is deferred until the whole page has been placed.
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					if(refreshType == UPREFRESH){
						waterfall_items.get(columnIndex).addView(convertView);
					}else{
						// On refresh the first new item of a column lands at position 0 and the
						// next at 1, above the older items.
						waterfall_items.get(columnIndex).addView(convertView, topIndex[columnIndex]++);
					}
				}
			});
	    	
	    	// The stored view lets onLoadComplete find this item's FlowView by id once its bitmap
	    	// is ready.
	    	ImageStorageIndex storageIndex = new ImageStorageIndex();
	    	storageIndex.setColumn(columnIndex);
	    	storageIndex.setView(convertView);
	    	int index = lineIndex[columnIndex];
	    	storageIndex.setIndex(index);
	    	imageStorageIndexMap.put(info.getId(), storageIndex);
	    	
	    	LogHelper.trace("*** put map, id="+info.getId()+", columnIndex="+ columnIndex+", index="+index);
	    	
	    	// bottomIndex follows lineIndex and holds the index of the column's last item.
	    	bottomIndex[columnIndex] = lineIndex[columnIndex];
		}
	}

	@Override
	public void onLoadComplete(final Bitmap bitmap, final ImageItem info) {
		// Posted so that setImageBitmap runs on the main thread; the loop calls addImageItem,
		// which puts the map entry, before it calls display for the same item.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageStorageIndex storageIndex = imageStorageIndexMap.get(info.getId());
				if(storageIndex != null){
					int columnIndex = storageIndex.getColumn();
					View view = storageIndex.getView();
					if(view != null){
						// The FlowView is found inside the stored item view, which may still be
						// waiting for its posted attach.
						FlowView flowView = (FlowView)view.findViewById(R.id.news_pic);
		                flowView.setImageBitmap(bitmap);
					}else{
						LogHelper.trace("*** conver view is null, id="+info.getId()+", columnIndex="+ columnIndex+", index="+storageIndex.getIndex());
					}
				}else{
					LogHelper.trace("*** storageIndex is null, id="+info.getId());
				}
           }
		});
	}

	@Override
	public void onClick(View v) {
		if(v == cameraBtn){
			Intent intent = new Intent(this, ImageUploadActivity.class);
    		startActivity(intent);
		}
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
