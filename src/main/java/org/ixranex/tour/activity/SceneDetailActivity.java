/*
 * Shows the details of one tourist scene, chosen by the "id" extra of the launching intent.
 * onCreate binds the views and calls loadSceneDetailData, which shows a progress layout and
 * fetches the detail on a worker thread. On success that thread starts a second thread to download
 * gallery images and posts updateViews to the main thread. updateViews builds the image pager, its
 * dot indicators, the prices, the action buttons and the text sections, and the image thread later
 * swaps each downloaded bitmap into the page at the same index. Worker threads reach views, toasts
 * and dialogs only through handler.post.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.Constants;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.SceneDetail;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.widget.ProgressBar;

/**
 * 景点详情页
 */
public class SceneDetailActivity extends Activity implements OnClickListener{
	
	private LinearLayout mapBtn;
	private ImageButton backBtn;
	private LinearLayout progressLayout;
	private LinearLayout contentView;
	private LinearLayout moreDetailContent;
	/**
	 * Scene id read from the intent extra "id" and handed to loadSceneDetailData.
	 */
	private String id;
	private TextView scene_list_title_view;
	/**
	 * One ImageView per image URL, built in updateViews; the pager adapter and the image thread
	 * both look pages up by index, so the order must match sceneDetail.getImgs().
	 */
	private List<View> pageViews;
	private ViewPager viewPager;
	private ViewGroup indicatorGroup;
	/**
	 * Dot indicators, one per page, in the same order as pageViews.
	 */
	private ImageView[] indicatorImageViews;
	/**
	 * Assigned on the worker thread in loadSceneDetailData and stays null until a load succeeds;
	 * updateViews and the click handlers read it.
	 */
	private SceneDetail sceneDetail;
	/**
	 * Parallel to moreImages: addInfo uses the same index into both, so a section's title line,
	 * "more" text and "more" icon share one colour.
	 */
	private int[] lineColors = {0xFFE20303, 0xFF0399E2, 0xFFED9203, 0xFF83C104};
	private int[] moreImages = {R.drawable.more_icon_red, R.drawable.more_icon_blue, R.drawable.more_icon_orange, R.drawable.more_icon_green};
	/**
	 * Number of sections added so far by addInfo; taken modulo 4 to pick the colour.
	 */
	private int contentIndex = 0;
	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted here
	 * runs on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_detail);
		progressLayout = (LinearLayout) this.findViewById(R.id.progress_layout);
		contentView = (LinearLayout) this.findViewById(R.id.contentView);
		moreDetailContent = (LinearLayout) this.findViewById(R.id.more_detail_content);
		backBtn = (ImageButton) findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);
		mapBtn = (LinearLayout) findViewById(R.id.map_button);
		mapBtn.setOnClickListener(this);
		scene_list_title_view = (TextView) findViewById(R.id.scene_list_title_view);
		viewPager = (ViewPager)findViewById(R.id.image_pages);
		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// A missing extra gives null, which is passed on unchanged to the manager lookup.
		id = getIntent().getStringExtra("id");
		loadSceneDetailData(id);
	}
	
	/**
	 * Runs on the UI thread once sceneDetail is loaded; it fills the pager, the prices, the
	 * buttons and the optional sections from that single object.
	 */
	private void updateViews() {
		pageViews = new ArrayList<View>();
		List<String> images = sceneDetail.getImgs();
		scene_list_title_view.setText(sceneDetail.getName());
		// Sized to the image list, so with no images the pager and the indicator row stay empty.
		indicatorImageViews = new ImageView[images.size()];
		for(int i=0; i<images.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_img));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(imageView);
			
			ImageView indicatorImageView = new ImageView(this);
			// Each dot is 15 by 15 pixels with 5 pixels of margin on either side.
			LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(15, 15);
			pl.setMargins(5, 0, 5, 0);
			indicatorImageView.setPadding(20, 0, 20, 0);
			indicatorImageView.setLayoutParams(pl);
			indicatorImageViews[i] = indicatorImageView;
			// The first dot starts selected because the pager opens on page 0.
			if (i == 0) {
				indicatorImageViews[i].setBackgroundResource(R.drawable.indicator_selected);
			}else{
				indicatorImageViews[i].setBackgroundResource(R.drawable.indicator_default);
			}
			indicatorGroup.addView(indicatorImageViews[i]);
		}
		
        viewPager.setAdapter(new ImagePageAdapter());
        viewPager.setOnPageChangeListener(new ImagePageChangeListener());
        TextView marketPriceView = (TextView) findViewById(R.id.market_price_view);
        TextView discountPriceView = (TextView) findViewById(R.id.discount_price_view);
        TextView vipPriceView = (TextView) findViewById(R.id.vip_price_view);
        Button book_btn_view = (Button) findViewById(R.id.book_btn_view);
        Button download_btn_view = (Button) findViewById(R.id.download_btn_view);
        TextView openTimeView = (TextView) findViewById(R.id.open_time_view);
        TextView telephoneView = (TextView) findViewById(R.id.telephone_view);
        TextView addressView = (TextView) findViewById(R.id.address_view);
        marketPriceView.setText(sceneDetail.getMarketPrice());
        discountPriceView.setText(sceneDetail.getDiscountPrice());
        vipPriceView.setText(sceneDetail.getVipPrice());
        
        // Booking needs both a discount price and a booking phone number; if either is empty, the
        // button is hidden.
        if(TextUtils.isEmpty(sceneDetail.getDiscountPrice()) || TextUtils.isEmpty(sceneDetail.getBookTel())) {
    		book_btn_view.setVisibility(View.GONE);
        }else{
			book_btn_view.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The number actually dialled comes from Constants.SCENE_BOOK_TEL, which
					// replaces the value read here.
					String tel = sceneDetail.getBookTel();
					tel = "tel:"+ Constants.SCENE_BOOK_TEL;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
	    	    	SceneDetailActivity.this.startActivity(intent);
				}
			});
        }
        
        // Three cases by VIP price: empty hides the button; the literal "免费" triggers a ticket
        // download for logged-in users; any other value relabels the button and dials the booking
        // number.
        if(TextUtils.isEmpty(sceneDetail.getVipPrice())) {
    		download_btn_view.setVisibility(View.GONE);
        }else if("免费".equals(sceneDetail.getVipPrice())) {
			download_btn_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// A user who is not logged in gets a toast and is sent to LoginActivity; the
					// download is not retried on return.
					if (ServiceManager.isLogined()) {
						ticketDownload();
					} else {
						toast("请先登录...");
						Intent intent = new Intent(SceneDetailActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
        } else {
        	download_btn_view.setText("我要订");
			download_btn_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String tel = "tel:"+ Constants.SCENE_BOOK_TEL;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
	    	    	SceneDetailActivity.this.startActivity(intent);
				}
			});
        }
        
        openTimeView.setText(sceneDetail.getOpenTime());
        telephoneView.setText(sceneDetail.getTel());
        addressView.setText(sceneDetail.getAddress());
        

        
        // Each non-empty text field becomes one section, added in this fixed order, and the order
        // decides the colour each section gets.
        if(!TextUtils.isEmpty(sceneDetail.getSpecials())) addInfo("景点特色", sceneDetail.getSpecials());
        
        if(!TextUtils.isEmpty(sceneDetail.getFeatures())) addInfo("景点详情", sceneDetail.getFeatures());
        
        if(!TextUtils.isEmpty(sceneDetail.getTourRecommend())) addInfo("游玩攻略", sceneDetail.getTourRecommend());

        if(!TextUtils.isEmpty(sceneDetail.getTraffic())) addInfo("公交指南", sceneDetail.getTraffic());

        if(!TextUtils.isEmpty(sceneDetail.getFreeCarline())) addInfo("自驾路线", sceneDetail.getFreeCarline());
        
	}
	
	/**
	 * Runs the network request off the UI thread. The reply is read as "code;message": for
	 * "3;text" the membership dialog shows "text", for "1;ok" a toast shows "ok", and a reply with
	 * no ";" shows nothing.
	 */
	private void ticketDownload() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				// With no stored user info there is no mobile number to send, so only a toast
				// appears.
				UserInfo userInfo = MyUserInfoManager.getInstance().get();
				if(userInfo != null) {
					String result = TourSceneInfoManager.getInstance().ticketDownload(userInfo.getMobile(), sceneDetail.getId());
					if(result == null) {
						toast("请求失败");
					} else {
						String[] strs = result.split(";");
						if(strs.length >= 2) {
							if(strs[0].equals("3")) {
								showToBeMemberDialog(strs[1]);
							} else {
								toast(strs[1]);
							}
						}
					}
				}else{
					toast("获取不到用户号码");
				}
			}
		}).start();
	}
	
	/**
	 * Called from the download thread, so the dialog is built inside a handler post.
	 */
	private void showToBeMemberDialog(final String msg) {
		handler.post(new Runnable(){

			@Override
			public void run() {
		        AlertDialog.Builder builder = new AlertDialog.Builder(SceneDetailActivity.this);
		        builder.setTitle("是否成为会员?");
		        builder.setMessage(msg);
		        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Choosing "yes" sends an SMS whose body is "1" to
		            	// Constants.MEMBER_ORDER_TEL; choosing "no" simply closes the dialog.
		            	String smsAddress = Constants.MEMBER_ORDER_TEL;
		            	String smsBody = "1";
		            	SmsManager sms = SmsManager.getDefault();
		                sms.sendTextMessage(smsAddress, null, smsBody, null, null);
		            }
		        }).setNegativeButton("否", null);
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		});

	}
	
	/**
	 * Inflates one collapsible section and appends it to moreDetailContent.
	 */
	private void addInfo(final String title, final String content) {
		View infoItem = getLayoutInflater().inflate(R.layout.scene_detail_more_item, null);
		TextView infoTitleView = (TextView) infoItem.findViewById(R.id.info_title_view);
		TextView infoContentView = (TextView) infoItem.findViewById(R.id.info_content_view);
		TextView title_line_color_view = (TextView) infoItem.findViewById(R.id.title_line_color_view);
		LinearLayout more_layout = (LinearLayout) infoItem.findViewById(R.id.more_layout);
		TextView more_text_view = (TextView) infoItem.findViewById(R.id.more_text_view);
		ImageView more_image_view = (ImageView) infoItem.findViewById(R.id.more_image_view);
		// Colours cycle through the four entries: the fifth section (contentIndex 4) uses index 0
		// again, the same red as the first.
		int bgColor = lineColors[contentIndex % 4];
		int drawable = moreImages[contentIndex % 4];
		contentIndex++;

		title_line_color_view.setBackgroundColor(bgColor);
		more_image_view.setImageDrawable(getResources().getDrawable(drawable));
		more_text_view.setTextColor(bgColor);
		
		infoTitleView.setText(title);
		String showContent = content;
		int maxLength = 200;
		// Text longer than 200 characters is cut. For example, 250 characters show the first 200
		// plus "..." with the "more" link visible, while 150 characters show in full with the link
		// hidden.
		if(content.length() >  maxLength) {
			showContent = content.substring(0, maxLength) + "...";
		} else {
			more_layout.setVisibility(View.GONE);
		}
		infoContentView.setText(showContent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoItem.setLayoutParams(params);
		more_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SceneDetailActivity.this, ContentDetailActivity.class);
				intent.putExtra("title", title);
				// The "more" screen receives the full, uncut content, not the shortened text.
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		moreDetailContent.addView(infoItem);
	}
	
	/**
	 * Downloads the images one by one on a new thread. Each decoded bitmap is posted to the UI
	 * thread and placed into pageViews at the same index. A failed download or an undecodable
	 * image leaves that page on its default picture.
	 */
	private void startLoadImages(final List<String> images) {
		new Thread(new Runnable(){

			@Override
			public void run() {
					if(images != null) {
						for(int i=0; i < images.size(); i++){
						String url = images.get(i);
						HttpClientManager httpClientManager = new HttpClientManager();
						LogHelper.trace("image load, url=" + url);
						byte[] respBytes = httpClientManager.httpGet(url);
						if(respBytes != null) {
							try{
							final Bitmap bitmap = BitmapFactory.decodeByteArray(respBytes, 0,
									respBytes.length);
							if(bitmap != null && !bitmap.isRecycled()) {
								// The loop variable is copied into a final local so the posted
								// runnable can capture it.
								final int index = i;
								handler.post(new Runnable(){

									@Override
									public void run() {
										ImageView imageView = (ImageView) pageViews.get(index);
										imageView.setImageBitmap(bitmap);
									}
								});
								LogHelper.trace("image load finish !!!");
							}else{
								LogHelper.trace("image is null or have recycled!! reload !!! bitmap=" + bitmap);
							}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
}
	
	/**
	 * Serves the prebuilt pageViews instead of creating pages: each view is its own key, which is
	 * why isViewFromObject compares by identity.
	 */
	class ImagePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	class ImagePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at position as selected and resets every other dot to the default
		 * drawable.
		 */
		@Override
		public void onPageSelected(int position) {
			LogHelper.trace(" onPageSelected:position=" + position);
			for (int i = 0; i < indicatorImageViews.length; i++) {
				indicatorImageViews[position].setBackgroundResource(R.drawable.indicator_selected);
				if (position != i) {
					indicatorImageViews[i]
							.setBackgroundResource(R.drawable.indicator_default);
				}
			}
		}
		
	}
	
	
	/**
	 * Shows the progress layout first, on the UI thread. The worker thread asks the manager to
	 * load the id, and a true return followed by a non-null cached detail counts as success. Each
	 * outcome hides the progress layout, and a failure shows "获取失败" or "获取不到数据" as a toast.
	 */
	private void loadSceneDetailData(final String id) {
		showProgressLayout();
		new Thread(new Runnable(){
			@Override
			public void run() {
				String message = "";
				boolean result = false;
				if(TourSceneInfoManager.getInstance().getSceneDetail(id)) {
					sceneDetail = TourSceneInfoManager.getInstance().getSceneDetail();
					if(sceneDetail != null) {
						result  = true;
					} else{
						message = "获取不到数据";
					}
				} else {
					message = "获取失败";
				}
				// Posted before the updateViews post, so on success the progress layout goes away
				// before the content view becomes visible.
				hiddenProgressLayout();
				if(result) {
					// Image downloading starts before updateViews is posted, and each bitmap is
					// set through its own post, which fills the page at its index.
					startLoadImages(sceneDetail.getImgs());
					handler.post(new Runnable(){
						@Override
						public void run() {
							contentView.setVisibility(View.VISIBLE);
							updateViews();
						}
					});
				} else {
					toast(message);
				}
			}
		}).start();
	}

	private void toast(final String message) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(SceneDetailActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showProgressLayout() {
		// Each call adds a new progress widget to progressLayout and hides the content until a
		// successful load shows it again.
		ProgressBar progressBar = new ProgressBar(this.getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}
	
	private void hiddenProgressLayout() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The back and map buttons are matched by identity and the price layout by view id; the
		// price and map branches read sceneDetail, so they need a completed load.
		if(v == backBtn) {
			this.finish();
		} else if(v.getId() == R.id.price_more_layout) {
			Intent intent = new Intent(SceneDetailActivity.this, PriceDetailActivity.class);
			intent.putExtra("sceneId", sceneDetail.getId());
			intent.putExtra("marketPrice", sceneDetail.getMarketPrice());
			intent.putExtra("marketPriceDeclare", sceneDetail.getMarketPriceDeclare());
			intent.putExtra("discountPrice", sceneDetail.getDiscountPrice());
			intent.putExtra("discountPriceDeclare", sceneDetail.getDiscountPriceDeclare());
			intent.putExtra("vipPrice", sceneDetail.getVipPrice());
			intent.putExtra("vipPriceDeclare", sceneDetail.getVipPriceDeclare());
			intent.putExtra("bookTel", sceneDetail.getBookTel());
			startActivity(intent);
		} else if(v == mapBtn) {
			Intent intent = new Intent(SceneDetailActivity.this, SceneMapAcitivity.class);
			intent.putExtra("latlng", sceneDetail.getLatlng());
			intent.putExtra("name", sceneDetail.getName());
			startActivity(intent);
		}
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics manager, paired with the call in onResume.
		AnalyticsDataManager.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}

}
