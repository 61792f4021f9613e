/*
 * Hosts the app's five tabs, each backed by its own activity, and keeps a static reference to the
 * live instance so other code can switch tabs, finish it, or reach it. onCreate starts
 * ServiceManager, builds the tab indicators, restores the static tab index, and registers
 * myAuthListener with HttpClientManager. It then optionally auto-logs in on a worker thread and
 * checks for a newer app version. sendLoginRequest is a static, blocking call shared by auto-login
 * and by the auth listener, which logs in again and retries a rejected request. Worker threads
 * report back through the main-thread handler as toasts or the update dialog.
 */
package org.ixranex.tour.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.AppVersionManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.model.AppVersionCheckResp;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.parser.ResultResponseParser;
import org.ixranex.tour.parser.UserInfoParser;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;

public class TabMainActivity extends TabActivity {
	
	private TabHost tabHost;
	// Tab下方的Widget
	private TabWidget tabWidget;
	// Tab总数量
	private static final int TAB_COUNT = 5;
	private boolean isKeyPadHidden = false;
	// 选中/未选中状态下的tab 背景icon
	private static final int TAB_SELECTED = R.drawable.icon_pressed_bg;
	private static final int TAB_NO_SELECTED = R.drawable.transparent_background;
	// 每个tab 图标. 普通状态
	private static final int[] tab_icon = new int[] {
		R.drawable.icon_home, R.drawable.icon_camera, R.drawable.icon_friend, R.drawable.icon_tourist_guider,
		R.drawable.icon_more
	};
	// 每个tab 图标. 选中状态
	private static final int[] tab_icon_p = new int[] {
		R.drawable.icon_home_pressed, R.drawable.icon_camera_pressed, R.drawable.icon_friend_pressed, 
		R.drawable.icon_tourist_guider_pressed, R.drawable.icon_more_pressed
	};
	// 每个tab 显示的文本
	private static final String[] tab_icon_text = new String[] {
		"首页", "途景", "约伴", "导游", "出游",
	};
	// 是否强制更新
	private static boolean forceUpdate = false;
	// 当前TAB的index 下标
	private static int LAST_INDEX = 0;
	/**
	 * Set in onCreate and cleared in onDestroy. The static helpers check it for null and
	 * isFinishing before touching it.
	 */
	private static TabMainActivity instance;
	
	private static final int LOGIN_REQUEST_CODE = 1;
	
	/**
	 * Bound to the main thread at construction and used to carry worker-thread results to the UI.
	 */
	private final Handler handler = new Handler();
	
	// 外部设置TAB切换动态调用
	public static void setCurrentTab(int index) {
		// The index is stored even when no live instance exists, so the next onCreate opens that
		// tab.
		LAST_INDEX = index;
		if(instance != null && !instance.isFinishing()) {
			instance.tabHost.setCurrentTab(index);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// SplashActivity checks ServiceManager.isStarted() to decide whether to skip its
		// animation.
		ServiceManager.start();
		
		setContentView(R.layout.tab_main);
		
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		
		// Each indicator is a new RelativeLayout with tab_item inflated into it. updateTabIcon
		// later finds tabItemLayout, tabItemImage and tabItemText inside these by child position.
		RelativeLayout[] layouts = new RelativeLayout[TAB_COUNT];
		for(int i=0; i<layouts.length; i++) {
			layouts[i] = new RelativeLayout(this);
			LayoutInflater.from(this).inflate(
					R.layout.tab_item, layouts[i], true);
		}
		
		// 5 个tab页面
		tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator(layouts[0]).setContent(
				new Intent(this, SceneLabelActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(layouts[1]).setContent(
				new Intent(this, ImageFlowActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(layouts[2]).setContent(
				new Intent(this, TourInviteActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(layouts[3]).setContent(
				new Intent(this, TouristGuiderActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(layouts[4]).setContent(
				new Intent(this, HomeActivity.class)));
		
		// 监听tab变化(手动点击tab及程序内部切换tab)
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int index = tabHost.getCurrentTab();
				LAST_INDEX = index;
				updateTabIcon(index);
			}
		});
		
		// Selecting the tab that is already current may not raise a change event, so onResume also
		// calls updateTabIcon to set the icons.
		tabHost.setCurrentTab(LAST_INDEX);
		
		instance = this;
		// HttpClientManager calls this listener's auth with the rejected request's URL and body.
		HttpClientManager.setAuthListener(myAuthListener);
		
		// 如果设置了自动登录, 自动向服务器发送登录请求
		boolean autoLogin = SettingUtils.getSetting(this, "_AUTO_LOGIN", false);
		final UserInfoSetting userInfoSetting = UserInfoSettingDao.getInstance().getUserInfoSettings();
		
		// Needs the auto-login setting plus a non-empty stored username and password. The call
		// runs on its own thread because sendLoginRequest blocks on the network.
		if(autoLogin && !TextUtils.isEmpty(userInfoSetting.getUsername()) && !TextUtils.isEmpty(userInfoSetting.getImsPassword())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendLoginRequest(userInfoSetting.getUsername(), userInfoSetting.getImsPassword());
				}
			}).start();
		}
		
		// 启动时检测是否有新的版本
		startCheckAppVersion();
	}
	
	/**
	 * 检测是否有新的版本
	 */
	private void startCheckAppVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 检测应用是否需要更新
					final AppVersionCheckResp resp = AppVersionManager.getInstance().checkAppVersion();
					// Only a reply with respCode "0" is compared. A null reply or any exception
					// leaves the user with no prompt.
					if(resp != null && "0".equals(resp.getRespCode())) {
						LogHelper.trace("AppVersionCheckResp, resp code=" + resp.getRespCode());
						
						String appVersionName = MainApplication.getInstance().getAppVersionName();
						LogHelper.trace("appVersionName=" + appVersionName + ", resp appVersionName=" + resp.getFileVersion());
						
						// The dialog appears only when compareVersion of the installed version
						// against the server version is negative.
						if(AppVersionManager.compareVersion(appVersionName, resp.getFileVersion()) < 0) {
							LogHelper.trace("!!!!!!!!!! new update");
							// 切换到主线程进行提示
							handler.post(new Runnable() {
								@Override
								public void run() {
									showNewVersionDialog(resp);
								}
							});
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * "Download now" opens the download URL and finishes this activity; the other button only
	 * closes the dialog.
	 */
	private void showNewVersionDialog(final AppVersionCheckResp resp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		String appName = getResources().getString(R.string.app_name);
		builder.setMessage(appName + "检测到更新版本，是否下载？");
		builder.setPositiveButton("立即下载", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(resp.getDownloadUrl()));
		        // The stock browser is targeted explicitly first.
		        it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		        try {
		        	startActivity(it);
		        } catch(ActivityNotFoundException e) { // no stock browser: the browser there is
		        	it.setComponent(null);
		        	startActivity(it);
		        }
		        // This runs after either start attempt, so the tabs close once the download link
		        // is handed off.
		        TabMainActivity.this.finish();
			}
		}).setNegativeButton("稍候再说", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 发送登录请求到ims
	 * @param userName
	 * @param password
	 * @return
	 */
	public static ResultResponse sendLoginRequest(final String userName, final String password) {
		ResultResponse resultResp = null;
		// 登陆成功后, 保存登陆用户信息(id等信息)
		String url = Constants.getLoginUrl();
		String postContent = "mobile=" + RegisterActivity.encodeParam(userName) + "&password=" + RegisterActivity.encodeParam(password) + "&clientId=" + MainApplication.getClientSessionId()
				+ "&userId=" + MainApplication.getServerUserId();
		
		HttpClientManager httpClientManager = new HttpClientManager();
		boolean result = false;
		String error = null;
		byte[] resp = httpClientManager.httpPost(url, postContent.getBytes());
		if(resp != null) {
			try {
				// 先将resp解析成对象
				ByteArrayInputStream bais = new ByteArrayInputStream(resp);
				UserInfoParser parser = new UserInfoParser(bais);
				UserInfo userInfo = parser.getUserInfo();
				// Success means the parsed UserInfo has a non-empty id. A parse exception leaves
				// result false, so the reply is then read as plain text.
				if(userInfo.getId() != null && userInfo.getId().length() > 0) {
					// 请求成功
					resultResp = new ResultResponse();
					resultResp.setCode("0");
					
					MyUserInfoManager.getInstance().save(userInfo);

					if(userInfo.getId() != null && userInfo.getId().trim().length() > 0)
						SettingUtils.setSetting(MainApplication.getInstance(), "_SETTING_SERVER_USER_ID", userInfo.getId());
					
					// Later auth callbacks use this flag to choose between logging in again and
					// opening LoginActivity.
					ServiceManager.setLogined(true);
					result = true;
					
					// 友盟统计
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("username", userName);
					MobclickAgent.onEvent(MainApplication.getContext(), "LOGIN_ACTION", dataMap);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// Example: a reply "3;bad password" gives code "3" with msg "bad password", and "0;x"
			// gives code "0" with a null msg. A reply without ';' leaves resultResp null.
			if(!result) {
				try {
					String response = new String(resp);
					LogHelper.trace("resp:" + response);
					String[] respResults = response.split(";");
					if(respResults.length > 1) {
						String codeStr = respResults[0];
						if(!codeStr.equals("0"))
							error = respResults[1];
						resultResp = new ResultResponse();
						resultResp.setCode(codeStr);
						resultResp.setMsg(error);
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					error = "解析异常";
				}
			}
		}
		else
			error = "网络无法访问";
		// Reached with a null response when there is no reply, when neither parse applies, or when
		// text parsing throws. In that last case error holds the parse-failure message, and it may
		// be null when the reply had no ';'.
		if(resultResp == null) {
			resultResp = new ResultResponse();
			resultResp.setCode("501");
			resultResp.setMsg(error);
		}
		return resultResp;
	}

	/**
	 * 更新tab-icon图标（有的显示对应tab的表情，有的显示tab未选中的表情）
	 * @param index
	 */
	private void updateTabIcon(int index) {
		for(int i=0; i<TAB_COUNT; i++) {
			View view = tabWidget.getChildAt(i).findViewById(R.id.tabItemLayout);
			ImageView img = (ImageView) tabWidget.getChildAt(i).findViewById(R.id.tabItemImage);
			TextView text = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tabItemText);
			if(index == i) {
				img.setBackgroundResource(tab_icon_p[i]);
				view.setBackgroundResource(TAB_SELECTED);
				text.setTextColor(Color.WHITE);
			}
			else {
				img.setBackgroundResource(tab_icon[i]);
				view.setBackgroundResource(TAB_NO_SELECTED);
				text.setTextColor(0xff9b9793);
			}
			text.setText(tab_icon_text[i]);
		}
	}
	
	@Override
	protected void onResume() {
		// Refreshes the icons when returning to this screen, since the tab may have changed in the
		// meantime.
		int index = tabHost.getCurrentTab();
		updateTabIcon(index);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference so setCurrentTab and finishIfRunning no longer reach a
		// destroyed activity.
		instance = null;
		super.onDestroy();
	}

	public static void setForceUpdate(boolean forceUpdate) {
		TabMainActivity.forceUpdate = forceUpdate;
	}
	
	/**
	 * Resets LAST_INDEX before finishing so the next instance starts on the first tab.
	 */
	public static void finishIfRunning() {
		if(instance != null && !instance.isFinishing()) {
			LAST_INDEX = 0;
			instance.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
        switch (keyCode) {
            // Back is always consumed here, so it never closes the activity directly; only "是" in
            // the dialog exits.
            case KeyEvent.KEYCODE_BACK:
            	// 按下返回键 弹出退出确认框
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("退出");
        		String appName = getResources().getString(R.string.app_name);
        		builder.setMessage("是否退出" + appName + "？");
        		builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Stops the services, finishes the activity and then ends the whole
    					// process.
    					ServiceManager.stop();
    					TabMainActivity.this.finish();
    					android.os.Process.killProcess(android.os.Process.myPid());
    				}
    			}).setNegativeButton("否", null);
        		
        		AlertDialog alert = builder.create();
        		alert.show();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
	}
	
	/**
	 * Posts through the handler so worker threads, such as the one running myAuthListener, can
	 * show a toast.
	 */
	private void toast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TabMainActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static TabMainActivity getInstance() {
		return instance;
	}

	
	/**
	 * Called by HttpClientManager when a request is rejected for authentication. It makes blocking
	 * network calls, so it needs a non-main thread. If logged in, it logs in again with the stored
	 * credentials; on code "0" it reposts the same URL and body and toasts the outcome, and
	 * otherwise it toasts the failure. If not logged in, it toasts and opens LoginActivity.
	 */
	public HttpClientManager.AuthListener myAuthListener = new HttpClientManager.AuthListener() {
		
		@Override
		public void auth(String url, byte[] postContent) {
			if(ServiceManager.isLogined()) {
				// 重新登录, 校验当前的登录信息
				ResultResponse resultResponse = null;
				UserInfoSetting userInfoSetting = UserInfoSettingDao.getInstance().getUserInfoSettings();
				if(!TextUtils.isEmpty(userInfoSetting.getUsername()) && !TextUtils.isEmpty(userInfoSetting.getImsPassword())) {
					// 发送登录
					resultResponse = sendLoginRequest(userInfoSetting.getUsername(), userInfoSetting.getImsPassword());
				}
				// resultResponse is still null when the stored username or password is empty,
				// which leads to the failure toast.
				if(resultResponse != null && resultResponse.getCode().equals("0")) {
					// 登录成功了 再发起请求
					HttpClientManager httpClientManager = new HttpClientManager();
					byte[] respBytes = httpClientManager.httpPost(url, postContent);
					
					if(respBytes != null) {
						try {
							LogHelper.trace("***url=" + url + ",resp:" + new String(respBytes));
							ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
							ResultResponseParser parser = new ResultResponseParser(bais);
							// From here the retried request's parsed reply replaces the login
							// result, and "0" is treated as success.
							resultResponse = parser.getResultResponse();
							
							if(resultResponse != null && resultResponse.getCode().equals("0")) {
								String message = "请求成功";
								toast(message);
							}else {
								//response error. toast错误
								String message = "请求失败";
								if(resultResponse != null) {
									message += ("[" + resultResponse.getMsg() + "]");
								}
								toast(message);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				else {
					String message = "验证失败,请先登录";
					if(resultResponse != null) {
						 message += ("[" + resultResponse.getMsg() + "]");
					}
					toast(message);
				}
			}
			else {
				// 未登录, 弹出登录页面
				String message = "请先登录";
				toast(message);
				
				// 弹出登录页面
				Intent intent = new Intent(TabMainActivity.this, LoginActivity.class);
				// Started for result with LOGIN_REQUEST_CODE; the original request is not retried
				// on this path.
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
		}
	};
}
