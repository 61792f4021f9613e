/*
 * Shows a pull-to-refresh list of tour invites fetched through TourInviteManager, under a header
 * that shows either a login button or the signed-in user's photo and name. loadInviteListData runs
 * the fetch on a worker thread and reports back through Handler posts. notifyDataChanged copies
 * the manager's list into the list the adapter reads, and the show and hidden helpers switch among
 * the progress, content and network-error layouts. lastTime is the paging cursor: it is cleared
 * for a header refresh or after publishing, and set to the last row's create time for a footer
 * refresh. The service listener is registered in onCreate and removed in onDestroy.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.R;
import org.ixranex.tour.listener.TourServiceListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourInviteManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.TourInvite;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.DialogUtils;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.Utils;
import org.ixranex.tour.widget.ProgressBar;
import org.ixranex.tour.widget.pulltorefresh.PullToRefreshBase;
import org.ixranex.tour.widget.pulltorefresh.PullToRefreshListView;

/**
 * The activity itself is the click, scroll and item-click listener for its views, so onClick tells
 * its sources apart by view identity.
 */
public class TourInviteActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

	private ListView listView;
	/**
	 * Reads straight from the tourInvites field, so it shows whichever list notifyDataChanged last
	 * installed.
	 */
	private InviteListAdapter listAdapter;
	
	/**
	 * Only replaced on the main thread, in notifyDataChanged, so the adapter never sees the list
	 * swapped mid-layout.
	 */
	private List<TourInvite> tourInvites = new ArrayList<TourInvite>();
	private Handler handler = new Handler();
	
	private LinearLayout contentLayout;
	private LinearLayout progressLayout;
	private LinearLayout netErrorLayout;
	private TextView reloadTextView;
	
	/**
	 * Cursor passed to loadInviteList: the empty string asks for the newest invites, otherwise it
	 * holds the create time string of the last listed invite.
	 */
	private String lastTime = "";
	
	private Button loginBtn;
	private LinearLayout userInfoLayout;
	private ImageView myPhotoView;
	private TextView displayNameView;
	private ImageButton invite_edit_btn;
	
	/**
	 * Request codes that onActivityResult matches to tell a login result from a publish result.
	 */
	private final static int LOGIN_REQUEST_CODE = 1;
	private final static int PUBLISH_REQUEST_CODE = 2;
	
	/**
	 * Decides whether a load ends by hiding the full-screen progress layout (first load) or by
	 * ending the pull-to-refresh animation (later loads).
	 */
	private boolean firstLoad = true;
	
	/**
	 * After a failed load this stays false, so the next load shows the progress layout again even
	 * though it is no longer the first one.
	 */
	private boolean loadSucceed = false;
	
	private PullToRefreshListView pullToRefreshListView;
	
	class InviteListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tourInvites.size();
		}

		@Override
		public Object getItem(int position) {
			return tourInvites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id names a row slot, not an invite, and points to a
			// different invite once the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only new rows are inflated and given a ViewHolder; recycled rows reuse the holder
			// from their tag, so child lookups happen once per row view.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.invite_list_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder)convertView.getTag();
			
			//get the tourInvite;
			final TourInvite tourInvite = tourInvites.get(position);
			
			//set the userName
			String displayName = Utils.formatDisplayName(tourInvite.getUserId(), tourInvite.getDisplayName(), tourInvite.getUsername());
			viewHolder.user_name_view.setText(displayName);
			
			//set the com_count
			viewHolder.reply_count_view.setText(tourInvite.getCommentCount());
			
			//set the invite_content
			viewHolder.invite_content_view.setText(tourInvite.getContent());

			//set the datetime, falling back to now when the create time is not a number
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long dateLong = System.currentTimeMillis();
			try{
				dateLong = Long.parseLong(tourInvite.getCreateTime());
			}catch(Exception e){
				
			}
			// java.sql.Date extends java.util.Date, so the formatter prints the epoch milliseconds
			// in local time; for example 0 prints as 1970-01-01 00:00:00 shifted by the device's
			// zone offset.
			Date date = new Date(dateLong);
			String creatTime = dateformat.format(date);
			viewHolder.invite_datetime_view.setText(creatTime);
			
			//set the photo
			String tag = tourInvite.getTag();
			// An empty tag means there is no photo to fetch, so the default head image is set
			// directly; otherwise UserPhotoManager receives the same default drawable together
			// with the user image and tag.
			if(TextUtils.isEmpty(tag)){
				viewHolder.invite_head_img.setImageDrawable(getResources().getDrawable(R.drawable.default_invite_photo_head));
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
				UserPhotoManager.getInstance().setPhoto(tourInvite.getUserId(), viewHolder.invite_head_img, drawable, tourInvite.getUserImg(),tourInvite.getTag(), true);
			}
			// A fresh listener is attached on every bind so a recycled row opens the profile of
			// the invite it currently shows, captured through the final tourInvite.
			viewHolder.invite_head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TourInviteActivity.this, PersonalCenterActivity.class);
					intent.putExtra("id", tourInvite.getUserId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Holds the row's child views so getView can skip findViewById when it rebinds a recycled row.
	 */
	class ViewHolder{
		ImageView invite_head_img;
		TextView user_name_view;
		TextView reply_count_view;
		TextView invite_datetime_view;
		TextView invite_content_view;
		
		public ViewHolder(View convertView){
			invite_head_img = (ImageView)convertView.findViewById(R.id.invite_head_img);
			user_name_view = (TextView)convertView.findViewById(R.id.user_name_view);
			reply_count_view =(TextView)convertView.findViewById(R.id.reply_count_view);
			invite_datetime_view = (TextView)convertView.findViewById(R.id.invite_datetime_view);
			invite_content_view = (TextView)convertView.findViewById(R.id.invite_content_view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_tour_invite);
		
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		userInfoLayout = (LinearLayout)findViewById(R.id.userinfo_layout);
		myPhotoView = (ImageView)findViewById(R.id.my_photo_view);
		myPhotoView.setOnClickListener(this);
		displayNameView = (TextView)findViewById(R.id.display_name_view);
		
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		netErrorLayout = (LinearLayout)findViewById(R.id.network_error_layout);
		reloadTextView = (TextView)findViewById(R.id.reload_tv);
		reloadTextView.setOnClickListener(this);
		
		invite_edit_btn = (ImageButton)findViewById(R.id.invite_edit_btn);
		invite_edit_btn.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list_invites);
		// Both header and footer pulls go to onRefreshListener, which sets lastTime before it
		// loads.
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		listView = pullToRefreshListView.getRefreshableView();
		
		listAdapter = new InviteListAdapter();
		
		//set the adapter
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		// Balanced by removeListener in onDestroy.
		TourServiceCallbackManager.getInstance().addListener(tourServiceListener);
	}
	
	/**
	 * Runs on every onResume, so the header picks up a login finished in LoginActivity; the
	 * LOGIN_REQUEST_CODE branch of onActivityResult does nothing by itself.
	 */
	private void updateUserLoginStatus(){
		if (ServiceManager.isLogined()) {
			UserInfo userInfo = MyUserInfoManager.getInstance().get();
			loginBtn.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.VISIBLE);
			//set the photo
			Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
			UserPhotoManager.getInstance().setPhoto(userInfo.getId(), myPhotoView, defaultDrawable, userInfo.getPhoto(), userInfo.getTag(), false);
			
			String displayName = Utils.formatDisplayName(userInfo.getId(), userInfo.getDisplayName(),userInfo.getUsername());
			displayNameView.setText(displayName);
		}else{
			loginBtn.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Static flag that other screens can set; the next onResume of this activity reloads once and
	 * clears it.
	 */
	public static boolean shouldUpdate = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
		// Reloads only when nothing has been shown yet or a reload was requested, so coming back
		// from a detail screen keeps the current rows.
		if(tourInvites.size() == 0 || shouldUpdate){
			Log.e("updat","updat");
			loadInviteListData();
			shouldUpdate = false;
		}
		updateUserLoginStatus();
	}

	/**
	 * Flow: the progress layout is shown on the calling thread, then a worker calls
	 * loadInviteList(lastTime). A successful call that returns rows posts notifyDataChanged; any
	 * other outcome posts a toast. The error layout is shown on failure and hidden on success, and
	 * the run ends by hiding progress or completing the refresh.
	 */
	private void loadInviteListData(){
		if(firstLoad || !loadSucceed){
			showProgressLayout();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				String message = "";
				if(TourInviteManager.getInstance().loadInviteList(lastTime)){
					// This local shadows the field on purpose. The field is replaced only on the
					// main thread, in notifyDataChanged.
					List<TourInvite> tourInvites = TourInviteManager.getInstance().getTourInvites();
					// A successful call that returns no rows still counts as loaded: loadSucceed
					// becomes true and the error layout is hidden, but the adapter keeps its
					// previous rows and a toast is shown.
					if(tourInvites.size() > 0){
						result = true;
					}else{
						message = "获取不到数据";
					}
					loadSucceed = true;
				}else{
					message = "网络无法链接，请检查网络。";
					loadSucceed = false;
					showNetErrorLayout();
				}
				
				if(result){
					notifyDataChanged();
				}else{
					toast(message);
				}
				
				if(loadSucceed){
					hiddenNetErrorLayout();
				}
				// firstLoad is read and cleared here on the worker thread, so only the first
				// completed load takes the hiddenProgressLayout branch.
				if( firstLoad ) {
					hiddenProgressLayout();
				}else {
					onRefreshComplete();
				}
				firstLoad = false;
			}
		}).start();
	}
	
	private void notifyDataChanged(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Copies the manager's list, so later changes to it reach the adapter only through
				// the next notifyDataChanged.
				tourInvites = new ArrayList<TourInvite>(TourInviteManager.getInstance().getTourInvites());
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The worker thread calls this, so the toast is posted to the main thread's Handler.
	 */
	private void toast(final String message){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TourInviteActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Not posted, so it must run on the main thread; loadInviteListData calls it before starting
	 * the worker. Each call builds a new ProgressBar and replaces any earlier child.
	 */
	private void showProgressLayout(){
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressLayout.removeAllViews();
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
		netErrorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps only progress for content and leaves the error layout as showNetErrorLayout set it.
	 */
	private void hiddenProgressLayout(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void hiddenNetErrorLayout(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				netErrorLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void showNetErrorLayout(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				netErrorLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * On any user photo update, clears the cached photo of every listed user and rebinds the list,
	 * so getView asks UserPhotoManager for each photo again.
	 */
	private TourServiceListener tourServiceListener = new TourServiceListener() {
		@Override
		public void userPhotoUpdate(String userId, String tag, byte[] data) {
			LogHelper.trace("********** userPhotoUpdate ******");
			for(TourInvite tourInvite : tourInvites){
				UserPhotoManager.getInstance().removeCache(tourInvite.getUserId());
			}
			notifyDataChanged();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//jump to TourInviteDetailActivity
		TourInvite tourInvite = tourInvites.get(position);
		
		Intent intent = new Intent(this, TourInviteDetailActivity.class);
		intent.putExtra("id", tourInvite.getId());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogHelper.trace("resultCode=" + resultCode + ", requestCode=" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == LOGIN_REQUEST_CODE) {

			}else if(requestCode == PUBLISH_REQUEST_CODE){
				//reload the data from the server after a TourInvite was published
				lastTime = "";
				// lastTime was cleared just above, so the load starts from the newest invites and
				// the just-published one can appear.
				loadInviteListData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginBtn) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else if (v == invite_edit_btn) {
			if (!ServiceManager.isLogined()) {
				showLoginConfirmDialog();
			} else {
				Intent intent = new Intent(this,TourInvitePublishActivity.class);
				startActivityForResult(intent, PUBLISH_REQUEST_CODE);
			}
		} else if(v == myPhotoView ){
			//Jump to the PersonalCenterActivity
			Intent intent = new Intent(TourInviteActivity.this, PersonalCenterActivity.class);
			UserInfo userInfo = MyUserInfoManager.getInstance().get();
			// With no stored user info the profile screen is started without an id extra.
			if(userInfo != null){
				intent.putExtra("id", userInfo.getId());
			}
			startActivity(intent);
		}else if(v == reloadTextView){
			loadInviteListData();
		}
	}
	
	private void showLoginConfirmDialog() {
		AlertDialog alert = DialogUtils.buildLoginConfirmDialog(this);
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skips Activity's default key handling and reports every key as unhandled.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TourServiceCallbackManager.getInstance().removeListener(tourServiceListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsDataManager.onPause(this);
	}

	/**
	 * A header pull reloads from the newest invites; a footer pull pages on from the create time
	 * of the last row.
	 */
	private final PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		
		@Override
		public void onHeaderRefresh() {
			lastTime = "";
			loadInviteListData();
		}

		@Override
		public void onFooterRefresh() {
			// With an empty list lastTime keeps its previous value, so the footer pull repeats the
			// last cursor.
			if(tourInvites != null && tourInvites.size() > 0){
				lastTime = tourInvites.get(tourInvites.size() - 1).getCreateTime();
			}
			loadInviteListData();
		}
	};

	/**
	 * Posted because the worker thread in loadInviteListData calls it, and the view must be
	 * updated on the main thread.
	 */
	private void onRefreshComplete(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}
}
