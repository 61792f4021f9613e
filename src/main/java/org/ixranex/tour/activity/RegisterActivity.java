/*
 * Handles both account registration and password reset, chosen by the "action" extra:
 * "passwordReset" hides the nickname field and relabels the title and submit button. When the
 * username reaches 11 characters, a background existence check runs and writes its answer into
 * vertifyBtn. The check-code button starts a 60-second countdown on a Timer and requests a code.
 * Submitting validates the fields, swaps the button for a progress bar, then posts the form on a
 * worker thread. Each server reply is split on ';', and a leading "0" means success, after which
 * the username and password are returned to the caller with RESULT_OK.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.widget.ProgressBar;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {

	/**
	 * Replaced by a fresh Timer on every code request and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * The countdown step that is currently scheduled. Each TimerTaskTimeout compares itself with
	 * this field, under the activity lock, to know whether it is still current. onDestroy sets it
	 * to null to end the chain.
	 */
	private TimerTask task_Timeout;

	private EditText displayNameInput;
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText passwordInputConfirm;
	private EditText checkCodeInput;
	private LinearLayout progressLayout;

	/**
	 * Null, or any value other than "passwordReset", means register mode.
	 */
	private String action = null;

	private Button button_get_check_code;

	private Handler handler = new Handler();
	
	/**
	 * Hidden until the username has exactly 11 characters; its label then shows the result of the
	 * existence check.
	 */
	private Button vertifyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_register);

		this.action = getIntent().getStringExtra("action");

		button_get_check_code = (Button) findViewById(R.id.button_get_check_code);

		displayNameInput = (EditText) findViewById(R.id.displayNameInput);
		usernameInput = (EditText) findViewById(R.id.usernameInput);
		
		usernameInput.addTextChangedListener(new TextWatcher() {
			// Each edit that leaves exactly 11 characters starts a new check thread, so replacing
			// one digit of a full number sends another request. Any other length hides the button.
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				String input = usernameInput.getText().toString();
				if (input.length() != 11) {
					vertifyBtn.setVisibility(View.GONE);
				}else{
					vertifyBtn.setVisibility(View.VISIBLE);
				  //手机号码处于验证状态
					checkMobileExist();
					
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		passwordInputConfirm = (EditText) findViewById(R.id.passwordInputConfirm);
		checkCodeInput = (EditText) findViewById(R.id.checkCodeInput);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		vertifyBtn = (Button)findViewById(R.id.button_vertify);
		vertifyBtn.setVisibility(View.GONE);

		// The mode decides later which fields are validated and which endpoint receives the form.
		if ("passwordReset".equals(action)) {
			showPasswordResetMode();
			displayNameInput.setVisibility(View.GONE);
		} else {
			showRegisterMode();
		}
	}

	private void showRegisterMode() {
		TextView register_title_view = (TextView) findViewById(R.id.register_title_view);
		register_title_view.setText(R.string.register);

		Button button_register = (Button) findViewById(R.id.button_register);
		button_register.setText(R.string.register);
	}

	private void showPasswordResetMode() {
		TextView register_title_view = (TextView) findViewById(R.id.register_title_view);
		register_title_view.setText(R.string.password_reset);

		Button button_register = (Button) findViewById(R.id.button_register);
		button_register.setText(R.string.password_reset);
	}

	public void onClick(View v) {
		// The last case has no break because no case follows it.
		switch (v.getId()) {
		case R.id.button_back: // 返回
			finish();
			break;
		case R.id.button_register: // 立刻注册
			checkAndRegister();
			break;
		case R.id.button_get_check_code: // 获取验证码
			getCheckCode();
		}
	}

	private void handleMobileExist(){
		
		Toast.makeText(RegisterActivity.this,  "手机号码已经存在",
				Toast.LENGTH_SHORT).show();	
		
	}
	
	// 校验手机号码是否已经存在
	private void checkMobileExist() {
		
		// The username is read again inside the thread. A body of exactly "true" labels the number
		// as taken, any other body as usable, and a null result (request failed) asks the user to
		// retry.
		new Thread(new Runnable() {
			public void run() {
				
				String username = usernameInput.getText().toString();
				String url = Constants.getCheckMobileExistUrl();
				// Appended with '&', so the URL from getCheckMobileExistUrl must already carry a
				// query string.
				url += "&mobile=" + encodeParam(username);
				HttpClientManager httpClientManager = new HttpClientManager();
				byte[] b = httpClientManager.httpGet(url);
				if (b != null) {
					String resp = new String(b);
					LogHelper.trace("url=" + url + ", resp=" + resp);
					
					
					if("true".equals(resp)){
						
                       handler.post(new Runnable() {					
						public void run() {
							vertifyBtn.setText("号码已存在");															
						}
					    });	
						
					}else{
						
					 handler.post(new Runnable() {						
							public void run() {
								vertifyBtn.setText("号码可以使用");															
							}
						});	
						
					}					

				} else {
					LogHelper.trace("url=" + url + ", resp is null");

					handler.post(new Runnable() {		
						public void run() {
							vertifyBtn.setText("验证失败，请重试");															
						}
					});	
				}
			}
		}).start();
		
	}
			
	
	/**
	 * Checks run in order and only the first failure is toasted. For example, a 10-character
	 * username gets the phone-number message before anything else is checked. The password's
	 * trimmed length must be at least 6 ("  abc  " fails with 3), yet the untrimmed text is what
	 * gets compared and sent.
	 */
	private void checkAndRegister() {
		String displayName = displayNameInput.getText().toString();
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordConfirm = passwordInputConfirm.getText().toString();
		String checkCode = checkCodeInput.getText().toString();

		if (username == null || username.trim().length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!"passwordReset".equals(action)
				&& (displayName == null || displayName.trim().length() == 0)) {
			Toast.makeText(RegisterActivity.this, "昵称不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (password == null || password.trim().length() < 6) {
			Toast.makeText(RegisterActivity.this, "密码不能为空且不能少于6位",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!password.equals(passwordConfirm)) {
			Toast.makeText(RegisterActivity.this, "确认密码与密码不一致",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (checkCode == null || checkCode.trim().length() == 0) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The register button is hidden before the worker starts, and only showCreateAccountBtn
		// brings it back on failure.
		hiddenKeyBoard();
		showCreateAccountInProgress();
		
		if ("passwordReset".equals(action)) {
			sendPasswordResetRequest(username, passwordConfirm, checkCode);
		} else {
			sendRegisterRequest(username, displayName, passwordConfirm,
					checkCode);
		}
	}

	// 忘记密码
	private void sendPasswordResetRequest(final String username,
			final String password, final String checkCode) {
		// error stays null when the request returns nothing or the reply has no second field, and
		// that null is what gets toasted.
		new Thread(new Runnable() {
			public void run() {

				String url = Constants.getPasswordResetUrl();
				// Reset, like registration, posts its parameters as a form body, so the password
				// stays out of the URL.
				String postContent = "mobile=" + encodeParam(username) + "&password="
						+ encodeParam(password) + "&checkCode="
						+ encodeParam(checkCode);

				HttpClientManager httpClientManager = new HttpClientManager();
				boolean result = false;
				String error = null;
				byte[] b = httpClientManager.httpPost(url, postContent.getBytes());
				if (b != null) {
					String[] respResults = new String(b).split(";");
					if (respResults.length > 1) {
						if (respResults[0].equals("0")) {
							// 密码重置成功
							result = true;
						} else {
							error = respResults[1];
						}
					}
				}

				// On failure the register button is restored so the user can submit again.
				if (result) {
					showCreateSuccessDialog();
				} else {
					showToastMessage(error);
					showCreateAccountBtn();
				}
			}
		}).start();
	}

	// 发送注册请求
	private void sendRegisterRequest(final String username,
			final String displayName, final String password,
			final String checkCode) {
		new Thread(new Runnable() {
			public void run() {

				String url = Constants.getRegisterUrl();
				String postContent = "mobile=" + encodeParam(username)
						+ "&password=" + encodeParam(password)
						+ "&checkCode=" + encodeParam(checkCode)
						+ "&displayName=" + encodeParam(displayName);

				HttpClientManager httpClientManager = new HttpClientManager();
				boolean result = false;
				String error = null;
				try {
					// The body is encoded as UTF-8. Any exception is caught and falls through to
					// the failure path with result still false.
					byte[] b = httpClientManager.httpPost(url, postContent
							.getBytes("UTF-8"));

					if (b != null) {
						String[] respResults = new String(b).split(";");
						if (respResults.length > 1) {
							if (respResults[0].equals("0")) {
								// 注册成功
								result = true;
							} else {
								error = respResults[1];
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result) {
					showCreateSuccessDialog();

					// After success, a MobclickAgent "REGISTER_ACTION" event is recorded with the
					// username.
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("username", username);

					MobclickAgent.onEvent(MainApplication.getContext(),
							"REGISTER_ACTION", dataMap);
				} else {
					showToastMessage(error);
					showCreateAccountBtn();
				}
			}
		}).start();
	}

	private void getCheckCode() {
		final String username = usernameInput.getText().toString();
		// The phone-number check uses the trimmed text, while the untrimmed text is what gets
		// encoded into the URL.
		if (username.trim().length() != 11) {
			showToastMessage("请输入有效的手机号码");
		} else {
			showToastMessage("请求中...");

			// The countdown starts before the request is sent and runs its full length whether or
			// not the request succeeds.
			task_Timeout = new TimerTaskTimeout(60);
			if (timer != null) {
				// A cancelled Timer cannot schedule again, so a new one is created. Cancelling
				// drops the previous countdown, and replacing task_Timeout first makes any old
				// step that is still running return early.
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(task_Timeout, 0);

			new Thread(new Runnable() {
				public void run() {

					String url = Constants.getGetCheckCodeUrl();
					// Joined with '?', so this base URL carries no query of its own.
					url += "?mobile=" + encodeParam(username);

					HttpClientManager httpClientManager = new HttpClientManager();
					boolean result = false;
					String error = null;
					byte[] b = httpClientManager.httpGet(url);
					if (b != null) {
						String[] respResults = new String(b).split(";");
						if (respResults.length > 1) {
							if (respResults[0].equals("0")) {
								// 获取验证码成功
								result = true;
							} else {
								error = respResults[1];
							}
						}
					}

					if (result) {
						showToastMessage("请求成功");
					} else {
						showToastMessage(error);
					}
				}
			}).start();
		}
	}

	private void showCreateAccountInProgress() {
		((Button) findViewById(R.id.button_register)).setVisibility(View.GONE);
		// A new ProgressBar is added on each submit; showCreateAccountBtn removes it with
		// removeAllViews.
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("请求中...");

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
	}

	private void showCreateAccountBtn() {
		handler.post(new Runnable() {
			public void run() {
				((Button) findViewById(R.id.button_register))
						.setVisibility(View.VISIBLE);
				progressLayout.removeAllViews();
			}
		});
	}

	private void createSuccess() {
		handler.post(new Runnable() {
			public void run() {
				showCreateSuccessDialog();
			}
		});
		showCreateAccountBtn();
	}

	/**
	 * Shows no dialog. It toasts a mode-specific message, returns the current username and
	 * password fields to the caller as extras with RESULT_OK, and closes the screen.
	 */
	private void showCreateSuccessDialog() {
		if ("passwordReset".equals(action)) {
			showToastMessage("重置密码成功，正在登录");
		} else {
			showToastMessage("注册成功，正在登录");
		}
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();

		Intent data = new Intent();
		data.putExtra("username", username);
		data.putExtra("password", password);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Holding the activity lock means a countdown step that is running waits until the Timer
		// is cancelled and task_Timeout is cleared. It then sees it is no longer current and does
		// not reschedule on the cancelled Timer.
		synchronized (this) {
			timer.cancel();
			task_Timeout = null;
		}
		super.onDestroy();
	}

	private void showToastMessage(final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(RegisterActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Form-encodes in UTF-8, which is always supported, so the wrapped exception is not expected.
	 * For example "a b&c" becomes "a+b%26c".
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void hiddenKeyBoard() {
		// Hides the keyboard through both the username and password window tokens.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
	}

	/**
	 * One countdown tick. A TimerTask runs only once, so each tick shows its count and schedules a
	 * successor with count minus one a second later. Starting from 60, the button shows 60 at 0s
	 * and 1 at 59s, and the task with count 0 at 60s restores the button.
	 */
	class TimerTaskTimeout extends TimerTask {
		private int count;

		public TimerTaskTimeout(int c) {
			this.count = c;
		}

		public void run() {
			synchronized (RegisterActivity.this) {
				// The screen is destroyed and its timer cancelled: the countdown stops.
				if (task_Timeout != this) {
					return;
				}
				if (count > 0) {
					showGetCheckCodeBtnInProgress(count);
					--count;
					task_Timeout = new TimerTaskTimeout(count);
					timer.schedule(task_Timeout, 1000);
				} else {
					// Once the activity is finishing, the button is left as it is.
					if (!isFinishing()) {
						showGetCheckCodeBtnNormal();
					}
				}
			}
		}
	}

	private void showGetCheckCodeBtnNormal() {
		handler.post(new Runnable() {
			public void run() {
				button_get_check_code.setText(getResources().getString(
						R.string.get_check_code));
				button_get_check_code.setEnabled(true);
			}
		});

	}

	/**
	 * Disables the button while the countdown shows; showGetCheckCodeBtnNormal re-enables it with
	 * its original label.
	 */
	private void showGetCheckCodeBtnInProgress(final int count) {

		handler.post(new Runnable() {
			public void run() {
				button_get_check_code.setText(count + "");
				button_get_check_code.setEnabled(false);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so analytics sees each visible period of this screen.
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
	}

}
