/*
 * Shows a user's profile screen with a header (name, gender icon, signature, avatar), an info tab
 * (birthday, mobile, email) and a photo timeline grouped into per-day blocks. onCreate decides
 * whose profile to show, either the signed-in user's when the intent extra "type" is
 * "myPersonalInfo" or the one named by the "id" extra, and sends a signed-out owner to login
 * first. loadData and loadMorePhoto fetch on worker threads and merge pages into the shared
 * imageDivs list, then post every view change through handler. Scrolling to the end pages further
 * using the last image's datetime as the cursor. Login and edit results come back through
 * onActivityResult, which reloads the data.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.listener.TourServiceListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.CameraImageManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.ImageDiv;
import org.ixranex.tour.model.ImageUserUpload;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.AsyncImageLoader;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.Utils;
import org.ixranex.tour.widget.MyScrollView;
import org.ixranex.tour.widget.ProgressBar;

public class PersonalCenterActivity extends Activity implements OnClickListener{
	private LinearLayout progressLayout ;
	private ProgressDialog progressDialog;
	private LinearLayout contentView ;
	
	private TextView user_name_view;
	private ImageView user_gender_vew;
	private TextView signature_view ;
	private ImageView user_photo_vew;
	
	private MyScrollView photo_scroll_view;
	private LinearLayout photo_content_layout ;
	private LinearLayout userinfo_content_layout ;
	/**
	 * Day blocks gathered so far, each a date string and its uploads; only mergerImageDiv changes
	 * it and updatePhotoContentViews reads it, both synchronized on this activity.
	 */
	private List<ImageDiv> imageDivs = new ArrayList<ImageDiv>();
	private boolean isFirstLoad;
	/**
	 * Id of the profile on screen; comparing it with the server user id decides whether the logout
	 * button, edit button and camera tile appear.
	 */
	private String id;
	/**
	 * Set from the login result; when true, loadData opens the edit screen once the first load
	 * finishes.
	 */
	private boolean registerNewUser = false;
	private AsyncImageLoader imageLoader = AsyncImageLoader.getInstance(); 
	
	private Handler handler = new Handler();
	
	private static final int INFO_EDIT_REQUEST_CODE = 1001; 
	private static final int LOGIN_REQUEST_CODE = 1002; 

	/**
	 * Volatile because worker threads write it and the scroll listener reads it on the main
	 * thread; while true, end-of-scroll events start no second page load.
	 */
	private volatile boolean isRefresh;
	/**
	 * Paging cursor, the datetime of the last image shown; beforeLastTime keeps the previous value
	 * so an unchanged cursor can be read as "no more photos".
	 */
	private String lastTime;
	private String beforeLastTime;
	private ImageView personal_edit_btn;
	private UserInfo userInfo;
	private Button logoutBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_personal_center);
		progressLayout = (LinearLayout)this.findViewById(R.id.progress_layout);
		progressDialog= new ProgressDialog(this);		
		contentView =(LinearLayout)this.findViewById(R.id.content_layout);
		user_name_view = (TextView)this.findViewById(R.id.user_name_view);
		user_gender_vew = (ImageView)this.findViewById(R.id.user_gender_vew);
		signature_view = (TextView)this.findViewById(R.id.signature_view);
		user_photo_vew= (ImageView)this.findViewById(R.id.user_photo_vew);
		
		photo_scroll_view = (MyScrollView)this.findViewById(R.id.photo_scrollview);
		photo_scroll_view.setOnScrollListener(onScrollListener);
		photo_content_layout = (LinearLayout)this.findViewById(R.id.photo_content_layout);
		userinfo_content_layout = (LinearLayout)this.findViewById(R.id.userinfo_content_layout);
		
		personal_edit_btn = (ImageView)findViewById(R.id.personal_edit_btn);
		personal_edit_btn.setOnClickListener(this);
		
		// Needs both content layouts assigned above; it makes the photo tab the default one.
		showPhotoContent();
		logoutBtn = (Button)this.findViewById(R.id.button_logout);
		String type = this.getIntent().getStringExtra("type");
		if("myPersonalInfo".equals(type)){
			id = MainApplication.getServerUserId();
			LogHelper.trace("on create ServiceManager.isLogined()" + ServiceManager.isLogined());
			// A signed-out owner goes to login; loading then happens in onActivityResult on
			// RESULT_OK, and on RESULT_CANCELED this screen finishes.
			if(!ServiceManager.isLogined()){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent,LOGIN_REQUEST_CODE);
			}else{			
				loadUserData();
			}		
			// Shows the locally held user info right away; updateUserinfo posts its work, so it
			// runs after onCreate returns.
			userInfo = MyUserInfoManager.getInstance().get();
			updateUserinfo();
		}else{
			id = this.getIntent().getStringExtra("id");
			loadUserData();
		}
		
		String myUserId = MainApplication.getServerUserId();
		// Own profile only: the button reads "退出" when signed in and "登录" otherwise, and editing
		// is offered only when signed in.
		if(!TextUtils.isEmpty(myUserId) && myUserId.equals(id)){
			logoutBtn.setVisibility(View.VISIBLE);
			if(ServiceManager.isLogined()){
				logoutBtn.setText("退出");
				personal_edit_btn.setVisibility(View.VISIBLE);
			}else{
				logoutBtn.setText("登录");
				personal_edit_btn.setVisibility(View.GONE);
			}
		}else{
			logoutBtn.setVisibility(View.GONE);
			personal_edit_btn.setVisibility(View.GONE);
		}

		// Placeholder name from the id alone; any posted updateUserinfo runs later and overwrites
		// it with the full display name.
		String disName = Utils.formatDisplayName(id, null, null);
		user_name_view.setText(disName);
		isRefresh = false;
		// Starts the cursor as an empty string so the first equals check in the scroll listener
		// has a non-null value to call on.
		lastTime = "";
	}
	
	/**
	 * Starts a fresh first-page load (null cursor) for id, hiding the edit button when id is not
	 * the signed-in user's.
	 */
	private void loadUserData(){
		String myId = MainApplication.getServerUserId();
		isFirstLoad = true;	
		if (!myId.equals(id)) {
			personal_edit_btn.setVisibility(View.GONE);
		}
		loadData(id, null);			
	}
	
	/**
	 * Callable from any thread: the view work is posted to handler, which was created with the
	 * activity on the main thread. The runnable reads userInfo when it runs, not when posted, so
	 * the newest fetched value is drawn. A null userInfo, or one with no username, shows the
	 * signed-out state; mobile and email read "未公开" unless their open flag is "1".
	 */
	private void updateUserinfo(){
		LogHelper.trace("*** updateUserinfo *** userInfo="+userInfo);
		handler.post(new Runnable() {
			public void run() {
				String birthday = "", email = "", mobile = "";
				if(userInfo != null) {
					LogHelper.trace("userInfo.getUsername()="+userInfo.getUsername());
					if(TextUtils.isEmpty(userInfo.getUsername())){
						personal_edit_btn.setVisibility(View.GONE);
						logoutBtn.setText("登录");
					}					
					String userName = Utils.formatDisplayName(userInfo.getId(), userInfo.getDisplayName(), userInfo.getUsername());
					user_name_view.setText(userName);
					if (userInfo.getGender().equals("1")) {
						user_gender_vew.setImageDrawable(getResources().getDrawable(R.drawable.gender_male_icon));
					} else {
						user_gender_vew.setImageDrawable(getResources().getDrawable(R.drawable.gender_female_icon));
					}
					signature_view.setText(userInfo.getSignature());
					//图像显示
					Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
	                UserPhotoManager.getInstance().setPhoto(userInfo.getId(), user_photo_vew, defaultDrawable, userInfo.getPhoto(), userInfo.getTag(), false);
	                
	                birthday = userInfo.getBirthday();
	                mobile = userInfo.getMobile();
	                if(!userInfo.getMobileOpen().equals("1")){
	               	 mobile = "未公开";
	                }
	                email = userInfo.getEmail();
	                if(!userInfo.getEmailOpen().equals("1")){
	               	 email = "未公开";
	                }
				}else{
					personal_edit_btn.setVisibility(View.GONE);
					logoutBtn.setText("登录");
				}
				// Clears the old rows first so repeated calls do not stack duplicate birthday,
				// mobile and email rows.
				userinfo_content_layout.removeAllViews();
				addInfoItem("出生日期", birthday);
				addInfoItem("手机号码", mobile);
				addInfoItem("邮箱", email);
			}
		});
	}
	
	/**
	 * Inflates one label/value row and appends it to the info tab; it must run on the main thread,
	 * which updateUserinfo ensures.
	 */
	private void addInfoItem(String label, String value) {
		LogHelper.trace("*** label="+label+", value="+value);
		View userInfoItem = getLayoutInflater().inflate(R.layout.user_info_list_item, null);
		TextView label_view = (TextView)userInfoItem.findViewById(R.id.label_view);
		TextView value_view = (TextView)userInfoItem.findViewById(R.id.value_view);
		label_view.setText(label);
		value_view.setText(value);
		userinfo_content_layout.addView(userInfoItem);
	}
	
	/**
	 * Runs on the main thread up to the thread start, since showProgressLayout touches views
	 * directly. The worker fetches user info, then asks CameraImageManager for the page after
	 * lastTime and reads the result back through getImageDivs; an empty page is not merged. After
	 * hiding the progress layout it posts a rebuild of the photo views, and it opens the edit
	 * screen when registerNewUser was set by a login result.
	 */
	private void loadData(final String id, final String lastTime) {
		showProgressLayout();
		isRefresh = false;
		new Thread(new Runnable() {
			public void run() {
					userInfo = MyUserInfoManager.getInstance().getUserInfoById(id);
					updateUserinfo();
					if (CameraImageManager.getInstance().loadUserImages(id,lastTime)) {
						List<ImageDiv> imageDivs = CameraImageManager.getInstance().getImageDivs();
						if(imageDivs.size() > 0 )
							mergerImageDiv(imageDivs);
					}
				hiddenProgressLayout();
				updateViewsInMainThread();
				if(registerNewUser){
					Intent intent = new Intent(PersonalCenterActivity.this,PersonalInfoEditActivity.class);
					PersonalCenterActivity.this.startActivityForResult(intent, INFO_EDIT_REQUEST_CODE);
				}
			}
		}).start();
	}
	
	/**
	 * Set before the thread starts so further end-of-scroll events are ignored until this page is
	 * merged; afterwards the flag is cleared and the dialog shown by the scroll listener is
	 * dismissed.
	 */
	private void loadMorePhoto(final String id, final String lastTime) {
		System.out.println("aaaaa");
		isFirstLoad = false;
		isRefresh = true;
		new Thread(new Runnable() {
			public void run() {
				if (CameraImageManager.getInstance().loadUserImages(id,lastTime)) {
					
					List<ImageDiv> imageDivs = CameraImageManager.getInstance().getImageDivs();
						System.out.println("bbbbb");
					if(imageDivs.size() > 0 )
						mergerImageDiv(imageDivs);
				}
				isRefresh = false;
				hiddenProgressDialog();
				updateViewsInMainThread();
			}
		}).start();
	}

	
	/**
	 * For the owner's first merge, a block dated today holding one empty upload is inserted first;
	 * getImageDivShowView draws that upload as the camera tile. Each incoming block whose date
	 * matches a held block has its images appended there, so a day split across two pages stays
	 * one block. The rest are queued and added at the end in arrival order. For example, with A
	 * and B held and B (3 images) plus C incoming, B gains 3 images and the list becomes A, B, C.
	 * Two incoming blocks with the same date are not matched against each other, because the queue
	 * is only added after the loop.
	 */
	private synchronized void mergerImageDiv(List<ImageDiv> _imageDivs){
		String userId = MainApplication.getServerUserId();
		if(userId.equals(id) && imageDivs.size() == 0){//自己第一次使用，最上面显示快速拍照块
			ImageDiv imageDiv = new ImageDiv();
			SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd"); 
			// Today's images from a later page join this block after the empty upload, which keeps
			// the camera tile first.
			imageDiv.setDate(dateformat.format(new Date()));
			List<ImageUserUpload> uploads = new ArrayList<ImageUserUpload>();
			uploads.add(new ImageUserUpload());//空对象，为了显示图片块
			imageDiv.setImages(uploads);
			imageDivs.add(imageDiv);
		}
		//表示要增加的对象
		List<ImageDiv> readyToAdd = new ArrayList<ImageDiv>();
		for(int i=0;i<_imageDivs.size();i++){
			ImageDiv target = _imageDivs.get(i);
			boolean addOk = false;
			for(int j=0;j<imageDivs.size();j++){
				ImageDiv imageDiv =  imageDivs.get(j);
				//日期匹配，表示增加
				if(imageDiv.getDate().equals(target.getDate())){
					imageDiv.getImages().addAll(target.getImages());				
					addOk = true;
					break;
				}
			}
			if(!addOk){
				readyToAdd.add(target);
			}
		}
		imageDivs.addAll(readyToAdd);
	}
	
	/**
	 * Lets worker threads ask for a redraw; the rebuild itself must run on the main thread.
	 */
	private void updateViewsInMainThread() {

		handler.post(new Runnable() {
			public void run() {
				updatePhotoContentViews();	
			}
		});
	}

	/**
	 * Synchronized with mergerImageDiv so a worker cannot change the list mid-rebuild. It rebuilds
	 * every block from scratch on each call, not only the new ones, and flags index 0 so only that
	 * block can hold the camera tile.
	 */
	private synchronized void updatePhotoContentViews(){
		if (imageDivs.size() == 0) {
			View none_photo_tip_layout = findViewById(R.id.none_photo_tip_layout);
			none_photo_tip_layout.setVisibility(View.VISIBLE);
		} else {
			photo_content_layout.removeAllViews();
			for (int i=0;i<imageDivs.size();i++) {
				ImageDiv imageDiv = imageDivs.get(i);
				View view = getImageDivShowView(imageDiv,i == 0);//是否第一块			
				LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(pl);
				photo_content_layout.addView(view);
			}
		}
	}
	
	/**
	 * Builds one day block: a date header, then rows of photos four across.
	 */
	private View getImageDivShowView(ImageDiv imageDiv,boolean first){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd"); 
		String today = dateformat.format(new Date());
		String showDate = imageDiv.getDate();//格式为yyyy-MM-dd
		
		View photoLayoutView = getLayoutInflater().inflate(R.layout.user_photo_list_item,null);
		TextView date_of_month_view = (TextView)photoLayoutView.findViewById(R.id.date_of_month_view);//日
		TextView week_and_month_view = (TextView)photoLayoutView.findViewById(R.id.week_and_month_view);
		TextView year_view = (TextView)photoLayoutView.findViewById(R.id.year_view);
		
		if(today.equals(showDate)){//今天
			date_of_month_view.setText("今天");
			week_and_month_view.setVisibility(View.GONE);
			year_view.setVisibility(View.GONE);
		}else{
			// Only strings 10 characters long that contain a dash are sliced as yyyy-MM-dd;
			// anything else keeps the header views as the layout defines them.
			if(showDate.length() != 10 || showDate.indexOf("-") == -1){//标错
				//do nothing
			}else{
				String yearStr = showDate.substring(0, 4);
				String monthStr = showDate.substring(5,7);
				String dateStr = showDate.substring(8);
				
				int year = 0;
				int month = 0;
				int day = 0;
				try{
					year = Integer.parseInt(yearStr);
					// Calendar months count from 0, so "03" becomes 2; a parse failure leaves 0 in
					// any field not yet parsed.
					month = Integer.parseInt(monthStr) - 1;
					day = Integer.parseInt(dateStr);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				String readyDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				String readyMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
				// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so after subtracting 1, Sunday is
				// "0" and Wednesday (4) becomes "3", shown as 周三.
				String readyWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
				String readyYear = String.valueOf(calendar.get(Calendar.YEAR));
				if(readyWeek.equals("1")){
					readyWeek = "周一";
				}else if(readyWeek.equals("2")){
					readyWeek = "周二";
				}else if(readyWeek.equals("3")){
					readyWeek = "周三";
				}else if(readyWeek.equals("4")){
					readyWeek = "周四";
				}else if(readyWeek.equals("5")){
					readyWeek = "周五";
				}else if(readyWeek.equals("6")){
					readyWeek = "周六";
				}else if(readyWeek.equals("0")){
					readyWeek = "周日";
				}
				date_of_month_view.setText(readyDate);
				week_and_month_view.setText(readyMonth + "月，" + readyWeek);
				// The year is shown only for dates outside the current year.
				if(readyYear.equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))){
					year_view.setVisibility(View.GONE);
				}else{
					year_view.setText(readyYear);
				}
			}
		}
		
		LinearLayout photo_list_layout = (LinearLayout)photoLayoutView.findViewById(R.id.photo_list_layout);//照片容器
		List<ImageUserUpload> imageUserUploads = imageDiv.getImages();
		int size = 0;
		if(imageUserUploads != null){
			// Row count is the image count divided by four, rounded up: 9 images give 8/4+1 = 3
			// rows and 4 give 1. An empty list gives (0-1)/4+1 = 1, because Java integer division
			// truncates -1/4 to 0, so one empty row is added; a null list gives no rows.
			size = (imageUserUploads.size() -1)/4 + 1;
		}

		//在容器中创建多层线性布局,每一层放4个
		if(size > 0){
			LinearLayout[] itemLayouts = new LinearLayout[size];
			// LinearLayout.LayoutParams sizes are in pixels, so tiles are 80×80 px whatever the
			// screen density.
			int itemWidth = 80;
			int itemHeight = 80;
			for(int i=0;i<itemLayouts.length;i++){
				itemLayouts[i] = new LinearLayout(this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemParam.setMargins(0, 5, 0, 5);
				itemLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
				itemLayouts[i].setLayoutParams(itemParam);
				photo_list_layout.addView(itemLayouts[i]);
			}
			//往每个线性布局中逐个放入ImageView
			for(int i=0;i<imageUserUploads.size();i++){
				final ImageUserUpload imageUserUpload = imageUserUploads.get(i);
				final ImageView photoView = new ImageView(this);
				LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(itemWidth, itemHeight);
				pl.setMargins(5, 0, 5, 0);
				photoView.setLayoutParams(pl);
				String userId = MainApplication.getServerUserId();
				boolean myself = false;
				if(userId.equals(id))//是自己的图片块
					myself = true;
				// The camera tile appears only on the owner's profile, in the first block, at its
				// first image, which mergerImageDiv reserves as an empty upload.
				if(myself && first && i == 0){
					photoView.setImageDrawable(getResources().getDrawable(R.drawable.photo_taken));
					photoView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PersonalCenterActivity.this,ImageUploadActivity.class);
							startActivity(intent);
						}				
					});
				}else{
					// Shows the placeholder until the async loader delivers the bitmap through the
					// callback that holds this final photoView.
					photoView.setImageDrawable(getResources().getDrawable(R.drawable.default_img));
					//加载图片
					imageLoader.loadBitmapFromUrl(imageUserUpload.getUrl(), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap) {
							photoView.setImageBitmap(bitmap);
						}
					},false);
					//设置点击事件
					photoView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PersonalCenterActivity.this,ImageDetailActivity.class);
							intent.putExtra("id", imageUserUpload.getImageId());
							startActivity(intent);
						}				
					});
				}
				// i/4 picks the row, so the fifth image (i=4) starts row 1.
				itemLayouts[i/4].addView(photoView);
			}
		}
		return photoLayoutView;
	}
	
	
	/**
	 * Posted so worker threads can show toasts.
	 */
	private void toast(final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(PersonalCenterActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Adds a new labelled bar to progressLayout on each call and shows the layout; the caller must
	 * be on the main thread.
	 */
	private void showProgressLayout() {
		ProgressBar progressBar = new ProgressBar(this.getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		progressBar.setLayoutParams(params);
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted because loadData calls it from its worker thread.
	 */
	private void hiddenProgressLayout() {
		handler.post(new Runnable() {
			public void run() {
				progressLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Dismisses the dialog that the scroll listener shows before loadMorePhoto starts.
	 */
	private void hiddenProgressDialog() {
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * When a photo update arrives, redraws the header and info tab from the current userInfo; it
	 * is registered only between onResume and onPause.
	 */
	private TourServiceListener tourServiceListener = new TourServiceListener(){
		@Override
		public void userPhotoUpdate(String userId, String tag, byte[] photo) {
			updateUserinfo();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();  
	    AnalyticsDataManager.onResume(this);
	    TourServiceCallbackManager.getInstance().addListener(tourServiceListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();  
	    AnalyticsDataManager.onPause(this);
	    TourServiceCallbackManager.getInstance().removeListener(tourServiceListener);
	}
	
	private MyScrollView.OnScrollListener onScrollListener = new  MyScrollView.OnScrollListener() {
		// Works out the next cursor from the datetime of the last image in the last block. The
		// first trigger moves it from "" to that value, say T1, and loads; if that page added
		// nothing, the next trigger finds T1 again and only shows the "已经加载完毕" toast. The dialog
		// is shown on the main thread before the worker starts.
		public void refresh(){
			if(!isRefresh && imageDivs.size() > 0){//判断是否正在刷新数据; with no photos there is nothing to page from
				
		                beforeLastTime = lastTime;
		                int divsSize = imageDivs.size();
		                int imageSize = imageDivs.get(divsSize-1).getImages().size();
		                lastTime = imageDivs.get(divsSize-1).getImages().get(imageSize-1).getDatetime();
		                if(beforeLastTime.equals(lastTime)){
		                	toast("已经加载完毕");
		                }else{
		                	System.out.println("nihao");
		                	progressDialog.setMessage("正在加载...");			      
		    			    progressDialog.setCancelable(true);
		    			    progressDialog.show();
		    			    System.out.println(lastTime);
		    			    loadMorePhoto(id,lastTime);
		                }

			}
		}

	};
	
	/**
	 * Switches to the photo tab, hiding the info list and swapping the pressed background onto the
	 * left tab.
	 */
	private void showPhotoContent(){
		photo_content_layout.setVisibility(View.VISIBLE);
		userinfo_content_layout.setVisibility(View.GONE);
		View photo_layout = this.findViewById(R.id.photo_layout);
		View userinfo_layout = this.findViewById(R.id.userinfo_layout);
		photo_layout.setBackgroundResource(R.drawable.left_bg_pressed);
		userinfo_layout.setBackgroundResource(R.drawable.right_bg);
	}
	
	/**
	 * The reverse of showPhotoContent: shows the info list and marks the right tab as pressed.
	 */
	private void showUserinfoContent(){
		photo_content_layout.setVisibility(View.GONE);
		userinfo_content_layout.setVisibility(View.VISIBLE);
		View photo_layout = this.findViewById(R.id.photo_layout);
		View userinfo_layout = this.findViewById(R.id.userinfo_layout);
		photo_layout.setBackgroundResource(R.drawable.left_bg);
		userinfo_layout.setBackgroundResource(R.drawable.right_bg_pressed);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_layout) {
			LogHelper.trace("*** showPhotoContent");
			showPhotoContent();
		} else if (v.getId() == R.id.userinfo_layout) {
			LogHelper.trace("*** showUserinfoContent");
			showUserinfoContent();
		} else if (v.getId() == R.id.button_back) {
			finish();
		}
		else if(v.getId() == R.id.personal_edit_btn){
			Intent intent = new Intent(this,PersonalInfoEditActivity.class);
			startActivityForResult(intent, INFO_EDIT_REQUEST_CODE);
		} else if (v.getId() == R.id.button_logout) {
			// Logs out locally right away without waiting for the server reply, turns off
			// auto-login, then closes this screen and opens login.
			sendLogoutRequest();
			ServiceManager.setLogined(false);
			SettingUtils.setSetting(this, "_AUTO_LOGIN", false);
			LogHelper.trace("ServiceManager.isLogined()" + ServiceManager.isLogined());
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
	}
	
	/**
	 * Sends clientId and userId as query parameters on a worker thread; the reply is only logged,
	 * and a null reply is logged as such.
	 */
	private void sendLogoutRequest() {
		new Thread(new Runnable() {
			public void run() {
				String url = Constants.getLogoutUrl();
				url += "?clientId=" + MainApplication.getClientSessionId() + "&userId=" + MainApplication.getServerUserId();
				HttpClientManager httpClientManager = new HttpClientManager();
				byte[] resp = httpClientManager.httpGet(url);//不用管返回码
				if (resp != null) {
					LogHelper.trace("logout request response:" + new String(resp));
				} else {
					LogHelper.trace("logout request response is null");
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.trace("resultCode=" + resultCode + ", requestCode=" + requestCode);
		// RESULT_CANCELED from login: leaving login without signing in closes this
		// screen too.
		if (resultCode == RESULT_CANCELED && requestCode == LOGIN_REQUEST_CODE) {
			finish();
		}
		// An edit result refetches user info off the main thread. A login result shows the owner
		// controls, switches id to the signed-in user and reloads; a true registerNewUser extra
		// then opens the edit screen after the load.
		if (resultCode == RESULT_OK) {
			if(requestCode == INFO_EDIT_REQUEST_CODE){
				LogHelper.trace("*** start to  getUserInfo");
				new Thread(new Runnable() {
					public void run() {
						userInfo = MyUserInfoManager.getInstance().getUserInfoById(id);
						updateUserinfo();
					}
				}).start();				
			} else if (requestCode == LOGIN_REQUEST_CODE) {
				logoutBtn.setVisibility(View.VISIBLE);
				logoutBtn.setText("退出");
				personal_edit_btn.setVisibility(View.VISIBLE);
				registerNewUser = data.getBooleanExtra("registerNewUser", false);
				id = MainApplication.getServerUserId();
				loadUserData();
			}
		}
	}
}
