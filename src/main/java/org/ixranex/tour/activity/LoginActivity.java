/*
 * Runs a phone-number and password login screen and hands the username back to the caller with
 * RESULT_OK when the server accepts it. onCreate restores the remember-me and auto-login flags and
 * the stored credentials, and may start a login at once. login() checks the input, swaps the
 * buttons for a progress bar and starts a roughly 15-second countdown of chained TimerTaskTimeout
 * tasks. sendLoginRequest then asks TabMainActivity on a worker thread. The countdown, the worker
 * and the timer share the activity's monitor and the task_Timeout field. Wrong-password replies
 * feed a five-try, three-minute lockout whose counters onDestroy saves and onCreate reloads.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.widget.ProgressBar;

public class LoginActivity extends Activity {
    /**
     * Both the register and the password-reset screens are started with this code, so
     * onActivityResult treats a RESULT_OK from either the same way.
     */
    private static final int REQUEST_REGISTER = 0;

    
    private Timer timer = new Timer();
    /**
     * Only the task held here may keep counting down. A TimerTaskTimeout that no longer matches
     * this field returns at once, and the worker sets it to null when the request ends.
     */
    private TimerTask task_Timeout;

    
    private EditText usernameInput;
    private EditText passwordInput;
    private LinearLayout progressLayout;
    private CheckBox auto_login_check;
    private CheckBox remember_login_check;
    private boolean registerNewUser = false;
    private Handler handler = new Handler();
private SharedPreferences prefs;
    /**
     * Wrong-password replies in the current window: set to 1 when a window starts and reset to 0
     * on a successful login.
     */
    private int errorCount=0;
    private long curTime=0;
    private long lastErrorTime=0;
    /**
     * 1000*60*3 = 180000 ms, counted from the most recent wrong-password reply.
     */
    private static final int ERROR_TIME=1000*60*3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
       setContentView(R.layout.activity_login); 
       prefs= PreferenceManager.getDefaultSharedPreferences(this);
       // On first run the default is the current time, but errorCount defaults to 0, so no lockout
       // follows from it.
       lastErrorTime=prefs.getLong("lasterrortime", System.currentTimeMillis());
       errorCount=prefs.getInt("errorcount", 0);
       


       
        auto_login_check = (CheckBox)findViewById(R.id.auto_login_check);
        remember_login_check = (CheckBox)findViewById(R.id.remember_login_check);

        usernameInput = (EditText)findViewById(R.id.usernameInput);
        passwordInput = (EditText)findViewById(R.id.passwordInput);

        boolean autoLogin = SettingUtils.getSetting(this, "_AUTO_LOGIN", false);
        auto_login_check.setChecked(autoLogin);
        
        boolean rememberLogin = SettingUtils.getSetting(this, "_REMEMBER_LOGIN", false);
        remember_login_check.setChecked(rememberLogin);
        
        progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        
        UserInfoSetting userInfoSetting = UserInfoSettingDao.getInstance().getUserInfoSettings();
        // login() reads both fields before it returns and passes them on as final strings.
        // Clearing the fields further down therefore does not change the request already sent.
        if(auto_login_check.isChecked()&&userInfoSetting!=null){
        	usernameInput.setText(userInfoSetting.getUsername());
        	passwordInput.setText(userInfoSetting.getImsPassword());
        	login();
        }
        
        if (userInfoSetting != null) {
            usernameInput.setText(userInfoSetting.getUsername());
            passwordInput.setText(userInfoSetting.getImsPassword());
        }
        
        // Even when the fields were just filled from storage, they are emptied unless remember-me
        // is checked.
        if(!remember_login_check.isChecked()){
        	usernameInput.setText("");
        	passwordInput.setText("");
        }
        
        LogHelper.trace("autoLogin=" + autoLogin);
        if (autoLogin && userInfoSetting != null && !TextUtils.isEmpty(userInfoSetting.getUsername()) && !TextUtils.isEmpty(userInfoSetting.getImsPassword())) {
		}

    }
    
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {


        case R.id.button_back:
        		setResult(RESULT_CANCELED);
            this.finish();
        	break;

        // Register and password reset differ only in the "action" extra. Both return through
        // REQUEST_REGISTER.
        case R.id.button_register:
        	intent = new Intent(this, RegisterActivity.class);
        	intent.putExtra("action", "register");
        	this.startActivityForResult(intent, REQUEST_REGISTER);
        	break;
        	
        case R.id.button_login:
        	login();
            break;
        
        case R.id.button_forget_password:
        	intent = new Intent(this, RegisterActivity.class);
        	intent.putExtra("action", "passwordReset");
        	this.startActivityForResult(intent, REQUEST_REGISTER);
        	break;
        }
    }
    
    @Override
    public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only RESULT_OK is handled, and super is called only in that case. The returned username
    	// and password are filled in and a login starts right away.
    	if (resultCode == RESULT_OK) {
	    	LogHelper.trace("resultCode=" + resultCode + ", requestCode=" + requestCode);
	    	String username = null;
	    	String password = null;
	    	switch (requestCode) {
	    	case REQUEST_REGISTER:
	    		// registerNewUser is passed back to the caller in the success Intent.
	    		registerNewUser = true;
	    		username = data.getStringExtra("username");
	    		password = data.getStringExtra("password");
	    		usernameInput.setText(username);
	    		passwordInput.setText(password);
	    		login();
	    		break;
	    	}
	    	
	        super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	private void login() {
        
		String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
		// An empty field shows a toast and returns before any UI change or timer is started.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
		{ 
    		showToastMessage("手机号码或密码不能为空");
			return;
		}
        
		hiddenKeyBoard();

		showLoginInProgress();//显示登录提示框：正在登录。。。
		// This is the same lock TimerTaskTimeout and the worker use, so timer and task_Timeout
		// always change together. A new Timer is needed because a cancelled java.util.Timer
		// rejects new tasks.
		synchronized (this) {
			task_Timeout = new TimerTaskTimeout(15);
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The first tick runs at once. Each tick above 0 schedules the next one 1000 ms later,
			// so counts 15, 14, …, 0 take about 15 s before the timeout dialog.
			timer.schedule(task_Timeout, 0);//约15秒后出现超时对话框
		}

        sendLoginRequest(username, password);
		
	}

	private void sendLoginRequest(final String username, final String password) {
		//这里利用线程技术来完成与服务器的连接
		new Thread(new Runnable() {
			public void run() {
				//发送请求，验证用户名和密码
				curTime=System.currentTimeMillis();
				 final int maxLoginTry=5;
				// The lockout applies once errorCount reaches 5 and the last error is less than
				// 180000 ms old. In that case no request is sent and the counters stay as they
				// are.
				if(errorCount>=maxLoginTry&&(curTime-lastErrorTime)<ERROR_TIME){
		        	showToastMessage("非法登陆超过"+maxLoginTry+"次，3分钟后再重试");
		        }else{

				// A code of "0" counts as success. Any other code is judged by its message text.
				ResultResponse resultResp = TabMainActivity.sendLoginRequest(username, password);
				//根据返回的响应信息里的响应码来执行相应的操作
				if(resultResp.getCode().equals("0")){
					
					// The checkbox states are saved as settings and decide whether the credentials
					// are stored.
					boolean rememberLogin = remember_login_check.isChecked();
					boolean autoLogin = auto_login_check.isChecked();
					LogHelper.trace("autoLogin:" + autoLogin);

					//保存设置
					SettingUtils.setSetting(LoginActivity.this, "_REMEMBER_LOGIN", rememberLogin);
					SettingUtils.setSetting(LoginActivity.this, "_AUTO_LOGIN", autoLogin);
					
					//登陆成功
					//如果“记住密码”或“自动登录”有勾选则把用户信息保存到数据库
					if (rememberLogin || autoLogin) {
						setUserInfoSetting(username, password);
					}
					
					Log.e("succeed", rememberLogin+"");
		        	errorCount=0;
		        	
					showToastMessage("登录成功");
					
					Intent data = new Intent();
					data.putExtra("username", username);
					data.putExtra("registerNewUser", registerNewUser);

		    		// The caller gets the username and registerNewUser. ServiceManager is marked
		    		// logged in before the activity finishes.
		    		setResult(RESULT_OK, data);
		    		ServiceManager.setLogined(true);
		    		LoginActivity.this.finish();
				}else if(resultResp.getMsg().equals("手机号码或密码错误")
						){
					// After a wrong password, both flags are cleared so the next start neither
					// logs in by itself nor keeps the fields.
					SettingUtils.setSetting(LoginActivity.this, "_REMEMBER_LOGIN", false);
					SettingUtils.setSetting(LoginActivity.this, "_AUTO_LOGIN", false);
					
		        	// A window starts fresh on the first error, or when the previous error is at
		        	// least 180000 ms old. Example: errors at 0 s, 60 s, 120 s, 150 s and 170 s
		        	// give counts 1 to 5, shown as 4, 3, 2 and 1 chances left, then the lockout
		        	// text. An error at 400 s would reset the count to 1.
		        	if(errorCount==0||(curTime-lastErrorTime)>=ERROR_TIME){
		        		errorCount=1;
		        		showToastMessage(resultResp.getMsg()+","+"还有"+(maxLoginTry-errorCount)+"次登录机会");
		        	}else{
		        	errorCount++;
		        		if(errorCount<maxLoginTry)
		        		showToastMessage(resultResp.getMsg()+","+"还有"+(maxLoginTry-errorCount)+"次登录机会");
		        		else{
		        			showToastMessage("非法登陆超过"+maxLoginTry+"次，3分钟后再重试");
		        		}
		        	}
		        	// Every wrong-password reply moves the window, so the lockout lasts three
		        	// minutes after the latest error.
		        	lastErrorTime=curTime;
				}else{
							showToastMessage(resultResp.getMsg());
						}
		        }
				
				// This runs on every outcome, including the lockout. Cancelling the timer and
				// clearing task_Timeout makes any tick already queued return without showing the
				// timeout dialog.
				synchronized (LoginActivity.this) {
					if (timer != null) {
						timer.cancel();
					}
					task_Timeout = null;
				}
				showLoginBtn();
			}
		}).start();
	}

	//改方法 用于在子线程中调用 方便始终更新UI
	public void showToastMessage(final String message)
	{
		// The Handler was created with the activity on the main thread. Posting to it lets worker
		// and timer threads show toasts.
		handler.post(new Runnable() {
			@Override
			public void run() {
	            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	protected void onDestroy() {
		// These are the same keys onCreate reads, so the lockout survives the activity being
		// recreated.
		SharedPreferences.Editor editor=prefs.edit();
		editor.putLong("lasterrortime", lastErrorTime);
		editor.putInt("errorcount", errorCount);
		editor.commit();
		super.onDestroy();
	}

	class TimerTaskTimeout extends TimerTask {
		private int count;
		
		public TimerTaskTimeout(int count) {
			this.count = count;
		}

		@Override
		public void run() {
			synchronized (LoginActivity.this) {
				// The login has ended or a new one has started its own countdown: this one stops.
				if (task_Timeout != this) {
					return;
				}
				// A TimerTask can be scheduled only once. Each tick therefore creates a new
				// instance with the count reduced by one and registers it as task_Timeout.
				if(count > 0)
				{
					count--;
					task_Timeout = new TimerTaskTimeout(count);
					timer.schedule(task_Timeout, 1000);
				}
				else
				{
					// When the count reaches 0, the dialog is skipped if the activity is
					// finishing. Otherwise showLoginMessageDialog also brings the buttons back.
					if (!isFinishing()) {
						showLoginMessageDialog("登录超时，请稍候重试");
					}
				}
			}
		}
	}

	/**
	 * Each call adds a new ProgressBar to progressLayout. showLoginBtn removes every child, which
	 * undoes this.
	 */
	private void showLoginInProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Button loginBtn = (Button) findViewById(R.id.button_login);
				loginBtn.setVisibility(View.GONE);
				Button button_forget_password = (Button) findViewById(R.id.button_forget_password);
				button_forget_password.setVisibility(View.GONE);
				ProgressBar progressBar = new ProgressBar(getApplicationContext());
				progressBar.setText("请求中...");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				progressBar.setLayoutParams(params);
				progressLayout.addView(progressBar);
				progressLayout.setGravity(Gravity.CENTER);
			}
		});
	}

	private void showLoginBtn() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Button loginBtn = (Button) findViewById(R.id.button_login);
				loginBtn.setVisibility(View.VISIBLE);
				Button button_forget_password = (Button) findViewById(R.id.button_forget_password);
				button_forget_password.setVisibility(View.VISIBLE);
				progressLayout.removeAllViews();
			}
		});
	}

	//设置用户信息
	private void setUserInfoSetting(String username, String password) {
		
		// The stored record is updated in place. The private id is built as the username, "@" and
		// the record's home domain.
		UserInfoSetting userInfoSetting = UserInfoSettingDao.getInstance().getUserInfoSettings();	
		userInfoSetting.setUsername(username);
		userInfoSetting.setImsPassword(password);
		userInfoSetting.setImsPrivateId(username+"@"+userInfoSetting.getHomeDomain());		
		UserInfoSettingDao.getInstance().saveUserInfoSetting(userInfoSetting);
	}

	private void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
	}
	
	/**
	 * The OK button only dismisses the dialog. The login buttons are restored when the dialog is
	 * shown.
	 */
	private void showLoginMessageDialog(final String message){
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("消息");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
					
				});
				AlertDialog alert = builder.create();
				alert.show();
				showLoginBtn();
			}
		});
	}
	
	/**
	 * Pause and resume are forwarded to AnalyticsDataManager, which receives this activity.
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
