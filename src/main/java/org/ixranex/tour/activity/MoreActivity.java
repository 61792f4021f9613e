/*
 * Runs the "more" menu screen. Its rows open the feedback, about and agreement screens, run an app
 * version check, open a share panel with an invite text, or open the share account centre.
 * onCreate first finds the rows and then calls initializeShare. That method sets up the
 * social-sharing library: a Weixin custom platform and the "Sina" service kept in controller,
 * which the invite and share-manager rows use later. The version check runs on a worker thread and
 * posts its result through handler. onActivityResult forwards single-sign-on results and turns a
 * picked contact into an SMS invite.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;

import org.ixranex.tour.Constants;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.AppVersionManager;
import org.ixranex.tour.model.AppVersionCheckResp;
import org.ixranex.tour.util.LogHelper;

public class MoreActivity extends Activity implements View.OnClickListener {

	// 定义更多功能的每个选项
	private LinearLayout  about, update, invite, shareMgr, feedback, agreement;

	/**
	 * Under this request code, onActivityResult treats a RESULT_OK as a picked contact.
	 */
	private static final int REQUEST_CODE_INVITE_PEOPLE = 0;

	private Handler handler = new Handler();

	private UMSocialService controller;
	private UMImage shareImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      
		setContentView(R.layout.more);

		// This must run before the listeners are set, or they would be set on null fields.
		findViews();
		// 单击监听
		about.setOnClickListener(this);
		update.setOnClickListener(this);
		invite.setOnClickListener(this);
		feedback.setOnClickListener(this);
		agreement.setOnClickListener(this);
		shareMgr.setOnClickListener(this);
		
		// This runs in onCreate because the invite and share-manager rows, and onActivityResult,
		// all rely on controller.
		initializeShare();
	}
	
	
	//友盟分享集成
	/**
	 * 初始化分享
	 */
	private void initializeShare() {

		// 设置分享微信好友
		UMWXHandler.WX_APPID = Constants.WX_APP_ID;

		// Both are static fields, so the app id and link apply to every Weixin share in the
		// process.
		UMWXHandler.CONTENT_URL = Constants.CLIENT_DOWNLOAD_URL;
		UMWXHandler wxHandler = UMServiceFactory.getUMWXHandler(this);
		UMSocialService wxController = UMServiceFactory.getUMSocialService("Weixin", RequestType.SOCIAL);
		// Each time the Weixin entry is clicked, the static title is set to the app name between
		// "#" signs, such as "#X#" for a name X.
		wxHandler.addWXCustomPlatform(wxController, "微信", R.drawable.weixin_icon, false, new SocializeListeners.OnCustomPlatformClickListener() {
			
			@Override
			public void onClick(CustomPlatform platform, String shareContent, UMediaObject media) {
				String appName = MoreActivity.this.getResources().getString(R.string.app_name);
				String title = "#" + appName +"#";
				UMWXHandler.CONTENT_TITLE = title;
			}	
		});

		// 配置需要分享的相关平台
		controller = UMServiceFactory.getUMSocialService("Sina", RequestType.SOCIAL);

		// 配置SSO
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		
		SocializeConfig config = controller.getConfig();
		
		//不分享邮件
		config.setShareMail(false);
	}

	
	// 找到控件
	private void findViews() {
		feedback = (LinearLayout) findViewById(R.id.feedbackContent);
		update = (LinearLayout) findViewById(R.id.updateContent);
		invite = (LinearLayout) findViewById(R.id.inviteContent);
		about = (LinearLayout) findViewById(R.id.aboutContent);
		agreement = (LinearLayout) findViewById(R.id.agreementContent);
		shareMgr = (LinearLayout) findViewById(R.id.shareMgrContent);
	}

	// 更多功能每个选项事件
	@Override
	public void onClick(View v) {
		
		if (v == feedback) {// 意见反馈
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (v == update) {// 版本更新
			
			// The toast shows at once while the worker thread waits for the server. The result
			// arrives later through handler.
			startCheckAppVersion();
			Toast.makeText(this, "检测更新中...", Toast.LENGTH_SHORT).show();
			
		} else if (v == invite) {// 邀请朋友
			String appName = getResources().getString(R.string.app_name);
			// The invite text is set on controller first, so the share panel opened next carries
			// it.
			controller.setShareContent("特惠游广东，美景任分享！快来一起使用" + appName + "吧! 客户端下载地址" + Constants.CLIENT_DOWNLOAD_URL);

			controller.openShare(this, false);
		} else if (v == about) { // 关于我们
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v == agreement) { // 用户使用协议
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
		} else if (v == shareMgr) { // 分享管理
			controller.openUserCenter(this, 16);
		} else if (v.getId()== R.id.button_back){
			finish();
		}
	}
	
	private void startCheckAppVersion(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final AppVersionCheckResp resp = AppVersionManager.getInstance().checkAppVersion();
				// Only a response with code "0" is compared. A null response or any other code
				// only writes a trace.
				if (resp != null && "0".equals(resp.getRespCode())) {
					LogHelper.trace("AppVersionCheckResp, resp code=" + resp.getRespCode());
					String appVersionName = getAppVersionName();
					LogHelper.trace("appVersionName=" + appVersionName + ", resp appVersionName=" + resp.getFileVersion());
					// A negative compareVersion result leads to the update dialog. Any other
					// result leads to the up-to-date toast.
					if (AppVersionManager.compareVersion(appVersionName, resp.getFileVersion()) < 0) {
						LogHelper.trace("!!!!!!!!!! new update");
						
						// The dialog and toast are built on the main thread, so both are posted
						// through handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showNewVersionDialog(resp);
							}
						});
						
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MoreActivity.this, "您目前版本已经是最新版本，谢谢", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				else {
					LogHelper.trace("AppVersionCheckResp is null");
				}
			}
		}).start();
	}
	
	private void showNewVersionDialog(final AppVersionCheckResp resp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		String appName = getResources().getString(R.string.app_name);
		builder.setMessage(appName +"检测到更新版本，是否下载？");
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            	// The stock browser is tried first. If it is missing, clearing the component lets
            	// the system pick any activity for ACTION_VIEW. Either way the screen finishes
            	// after the download page is opened.
            	Intent it = new Intent(Intent.ACTION_VIEW,  Uri.parse(resp.getDownloadUrl()));
            	it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            	try {
            		startActivity(it);
            	} catch (ActivityNotFoundException e) { // no stock browser: the browser there is
            		it.setComponent(null);
            		startActivity(it);
            	}
                finish();
                
            }

        } ).setNegativeButton("稍候再说", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns null if the package lookup fails, and that value is passed on to compareVersion.
	 */
	private String getAppVersionName() {
		String versionName = null;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 分享给朋友
	@SuppressWarnings("unused")
	private void shareFriend() {
		String content = getResources().getString(R.string.share_friend_content);

		// 不使用图片
		UMImage umImage = null;
		// The shared content is text only, with no image.
		UMServiceFactory.shareTo(this, content, umImage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调, 重要：调用 SsoHandler 对应的 authorizeCallBack
		UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
		if (ssoHandler != null) {
			if (requestCode == 64132) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		// For a picked contact, the contact's _ID is read first, then that contact's first phone
		// number. An SMS composer then opens to that number with the share text as body. With no
		// number nothing opens, and both cursors are closed.
		if (requestCode == REQUEST_CODE_INVITE_PEOPLE) {

			if (resultCode == Activity.RESULT_OK) {
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = data.getData();
				Cursor cursor = contentResolver.query(contactData, new String[] { ContactsContract.Contacts._ID }, null, null, null);
				String contactId = null;
				if (cursor.moveToFirst()) {
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					String phoneNumber = null;
					if (phone.moveToNext()) {
						phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phone.close();
					if (phoneNumber != null) {
						Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
						Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						mIntent.putExtra("sms_body", getResources().getString(R.string.share_friend_content));
						startActivity(mIntent);
					}
				}
				cursor.close();

			}
		}

	}
	
	/**
	 * Pause and resume are forwarded to AnalyticsDataManager, the same way the login screen does.
	 */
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
