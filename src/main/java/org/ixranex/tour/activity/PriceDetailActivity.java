/*
 * Shows a scene's market, discount and VIP prices with their notes, all read from Intent extras,
 * and sets up two action buttons according to which of those values are present. The book button,
 * and the download button for any VIP price other than the literal 免费, place a phone call
 * directly. For 免费 the download button requires a login and then runs ticketDownload on a worker
 * thread. That thread reports back only through toast and showToBeMemberDialog, which post to the
 * activity's Handler so the UI work runs on the main thread.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.ixranex.tour.Constants;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.UserInfo;

/**
 * 景点价格详情页面
 */
public class PriceDetailActivity extends Activity implements OnClickListener {

	/**
	 * Set in onCreate and read later by the worker thread in ticketDownload.
	 */
	private String sceneId;

	/**
	 * Created with the activity on the main thread, so Runnables posted from worker threads run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.price_detail);

		TextView market_price_view = (TextView) findViewById(R.id.market_price_view);
		TextView market_price_declare_view = (TextView) findViewById(R.id.market_price_declare_view);
		TextView discount_price_view = (TextView) findViewById(R.id.discount_price_view);
		TextView discount_price_declare_view = (TextView) findViewById(R.id.discount_price_declare_view);
		TextView vip_price_view = (TextView) findViewById(R.id.vip_price_view);
		TextView vip_price_declare_view = (TextView) findViewById(R.id.vip_price_declare_view);
		Button book_btn_view = (Button) findViewById(R.id.book_btn_view);

		Button download_btn_view = (Button) findViewById(R.id.download_btn_view);

		sceneId = getIntent().getStringExtra("sceneId");
		String marketPrice = getIntent().getStringExtra("marketPrice");
		String marketPriceDeclare = getIntent().getStringExtra(
				"marketPriceDeclare");
		String discountPrice = getIntent().getStringExtra("discountPrice");
		String discountPriceDeclare = getIntent().getStringExtra(
				"discountPriceDeclare");
		String vipPrice = getIntent().getStringExtra("vipPrice");
		String vipPriceDeclare = getIntent().getStringExtra("vipPriceDeclare");
		String bookTel = getIntent().getStringExtra("bookTel");

		market_price_view.setText(marketPrice);
		market_price_declare_view.setText(marketPriceDeclare);
		discount_price_view.setText(discountPrice);
		discount_price_declare_view.setText(discountPriceDeclare);
		vip_price_view.setText(vipPrice);
		vip_price_declare_view.setText(vipPriceDeclare);

		// TextUtils.isEmpty treats null and "" alike, so a missing extra hides the book button
		// just as an empty one does.
		if (TextUtils.isEmpty(discountPrice) || TextUtils.isEmpty(bookTel)) {
			book_btn_view.setVisibility(View.GONE);
		} else {
			book_btn_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call straight away, with no dialer screen, to the
					// fixed Constants.SCENE_BOOK_TEL number.
					String phoneNumber = "tel:" + Constants.SCENE_BOOK_TEL;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse(phoneNumber));
					startActivity(intent);
				}
			});
		}

		// Three cases: an empty VIP price hides the button, exactly 免费 starts the login-gated
		// download, and any other value (for example "30") relabels the button and makes it a
		// phone call.
		if (TextUtils.isEmpty(vipPrice)) {
			download_btn_view.setVisibility(View.GONE);
		} else if ("免费".equals(vipPrice)) {
			download_btn_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ServiceManager.isLogined()) {
						ticketDownload();
					} else {
						toast("请先登录...");
						Intent intent = new Intent(PriceDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			download_btn_view.setText("我要订");
			download_btn_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String phoneNumber = "tel:" + Constants.SCENE_BOOK_TEL;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse(phoneNumber));
					startActivity(intent);
				}
			});
		}
	}

	private void ticketDownload() {

		// The network call runs off the main thread. The reply is split on ';': "3;text" opens the
		// member dialog with text, "1;text" toasts text, and a reply with no ';' shows nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {

				UserInfo userInfo = MyUserInfoManager.getInstance().get();

				if (userInfo != null) {
					String result = TourSceneInfoManager.getInstance()
							.ticketDownload(userInfo.getMobile(), sceneId);
					if (result == null) {
						toast("请求失败");
					} else {
						String[] strs = result.split(";");
						if (strs.length >= 2) {
							if (strs[0].equals("3")) {
								showToBeMemberDialog(strs[1]);
							} else {
								toast(strs[1]);
							}
						}
					}
				} else {
					toast("获取不到用户号码");
				}
			}
		}).start();
	}

	/**
	 * Called from the worker thread, so the dialog is built inside a posted Runnable. "是" sends an
	 * SMS with body "1" to Constants.MEMBER_ORDER_TEL, with no sent or delivery intents, so its
	 * outcome is not observed. "否" only closes the dialog.
	 */
	private void showToBeMemberDialog(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PriceDetailActivity.this);
				builder.setTitle("是否成为会员?");
				builder.setMessage(msg);
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String smsAddress = Constants.MEMBER_ORDER_TEL;
								String smsBody = "1";
								SmsManager sms = SmsManager.getDefault();
								sms.sendTextMessage(smsAddress, null, smsBody,
										null, null);
							}
						}).setNegativeButton("否", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Can be called from any thread because the Toast is shown in a Runnable posted to the
	 * main-thread Handler.
	 */
	private void toast(final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(PriceDetailActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only R.id.button_back is handled; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == R.id.button_back) {
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics manager sees each visible period of this
		// screen.
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}
}
