/*
 * Lets the signed-in user edit their profile. It loads the cached user record into the form and
 * keeps gender and two visibility toggles as 0/1 ints. A date dialog sets the birthday, and a new
 * photo can come from the camera or the gallery. Photo selection is a chain of activity results:
 * the camera writes to a file, its result starts a crop, and the crop or gallery result arrives
 * under one request code and leaves a bitmap in selectedBitmap. Saving runs on a worker thread
 * that copies the form into the user record and sends it to the server; a "0" code stores it
 * locally, caches the photo bytes and finishes with RESULT_OK.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.AsyncImageLoader;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.MyBase64;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.Utils;

public class PersonalInfoEditActivity extends Activity implements View.OnClickListener {

	private ImageView gender_male_click_view;
	private ImageView gender_female_click_view;

	private ImageView user_photo_vew;
	private EditText display_name_edit_view;
	private EditText signature_edit_view;
	private TextView birthday_view;
	private EditText mobile_edit_view;
	private EditText email_edit_view;
	private ImageView mobile_open_click_view;
	private ImageView email_open_click_view;
	private TextView mobile_open_hit_view;
	private TextView email_open_hit_view;

	/**
	 * Each flag holds 0 or 1. Save sends them as the strings "0" or "1", and initUserInfo maps any
	 * stored value other than "1" to 0.
	 */
	private int genderSelected = 0;
	private int mobileOpen = 0;
	private int emailOpen = 0;

	/**
	 * Photo chosen in this session; while null, save sends no photo data and leaves the cached
	 * photo as it is.
	 */
	private Bitmap selectedBitmap;

	private static final int PHOTO_PICKED_WITH_DATA = 1001;
	private static final int CAMERA_WITH_DATA = 1002;
	/**
	 * Camera output directory, built once when the class loads from the external storage root.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * The same path is also written to settings under "_SETTING_IMG_FILE", and the camera result
	 * rebuilds the file from that setting rather than from this field.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Birthday as yyyy-MM-dd text; the date dialog parses and rewrites it, and save sends it as
	 * is.
	 */
	private String birthday;
	private static final int DATE_DIALOG = 0;

	private AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
	/**
	 * Created with the activity on the main thread, so work posted here runs on the UI thread;
	 * worker-thread code shows toasts and dialogs through it.
	 */
	private Handler handler = new Handler();

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.personal_info_edit);

		user_photo_vew = (ImageView) findViewById(R.id.user_photo_vew);
		gender_male_click_view = (ImageView) findViewById(R.id.gender_male_click_view);
		gender_female_click_view = (ImageView) findViewById(R.id.gender_female_click_view);
		display_name_edit_view = (EditText) findViewById(R.id.display_name_edit_view);
		signature_edit_view = (EditText) findViewById(R.id.signature_edit_view);
		birthday_view = (TextView) findViewById(R.id.birthday_view);
		mobile_edit_view = (EditText) findViewById(R.id.mobile_edit_view);
		email_edit_view = (EditText) findViewById(R.id.email_edit_view);
		mobile_open_click_view = (ImageView) findViewById(R.id.mobile_open_click_view);
		email_open_click_view = (ImageView) findViewById(R.id.email_open_click_view);
		mobile_open_hit_view = (TextView) findViewById(R.id.mobile_open_hit_view);
		email_open_hit_view = (TextView) findViewById(R.id.email_open_hit_view);

		// Runs after every view lookup above, because it writes into those views.
		initUserInfo();
	}

	private void initUserInfo() {

		// With no cached user the form stays empty, the flags stay 0 and the indicator images keep
		// whatever the layout gives them.
		UserInfo userInfo = MyUserInfoManager.getInstance().get();
		if (userInfo != null) {

			String tag = userInfo.getTag();
			LogHelper.trace("*** tag:" + tag + ", url=" + userInfo.getPhoto());
			Drawable defDrawable = getResources().getDrawable(
					R.drawable.default_invite_photo_head);
			UserPhotoManager.getInstance().setPhoto(userInfo.getId(),
					user_photo_vew, defDrawable, userInfo.getPhoto(),
					userInfo.getTag(), false);

			birthday = userInfo.getBirthday();
			if (TextUtils.isEmpty(birthday)) {
				// Fallback so the text view and the date dialog always get a value in the
				// parseable form; an empty stored birthday shows 1990-01-01.
				birthday = "1990-01-01";
			}
			display_name_edit_view.setText(userInfo.getDisplayName());
			signature_edit_view.setText(userInfo.getSignature());
			birthday_view.setText(birthday);
			mobile_edit_view.setText(userInfo.getMobile());
			email_edit_view.setText(userInfo.getEmail());

			// Any gender value other than "1", null included, selects female (0).
			if ("1".equals(userInfo.getGender())) {
				genderSelected = 1;
			} else {
				genderSelected = 0;
			}

			if ("1".equals(userInfo.getMobileOpen())) {
				mobileOpen = 1;
			} else {
				mobileOpen = 0;
			}

			if ("1".equals(userInfo.getEmailOpen())) {
				emailOpen = 1;
			} else {
				emailOpen = 0;
			}

			updateCheckSelectedViews();
		}
	}

	/**
	 * Redraws the gender pair so exactly one of the two shows the on image, and gives each
	 * visibility toggle an on/off image plus one of two hint texts; call it after any flag change.
	 */
	private void updateCheckSelectedViews() {
		if (genderSelected == 1) {
			gender_male_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_on));
			gender_female_click_view.setImageDrawable(getResources()
					.getDrawable(R.drawable.click_off));
		} else {
			gender_male_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_off));
			gender_female_click_view.setImageDrawable(getResources()
					.getDrawable(R.drawable.click_on));
		}

		if (mobileOpen == 1) {
			mobile_open_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_on));
			mobile_open_hit_view
					.setText("\u516c\u5f00");
		} else {
			mobile_open_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_off));
			mobile_open_hit_view
					.setText("\u4e0d\u516c\u5f00");
		}

		if (emailOpen == 1) {
			email_open_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_on));
			email_open_hit_view
					.setText("\u516c\u5f00");
		} else {
			email_open_click_view.setImageDrawable(getResources().getDrawable(
					R.drawable.click_off));
			email_open_hit_view
					.setText("\u4e0d\u516c\u5f00");
		}
	}

	private void doPickPhotoAction() {

		// Item 0 takes a photo and item 1 opens the gallery; -1 means no item starts selected, and
		// choosing one dismisses the dialog first.
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "\u8fd4\u56de";
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("\u9009\u62e9\u7167\u7247");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						// The camera path needs mounted external storage because the shot is
						// written under PHOTO_DIR; otherwise only a toast is shown.
						case 0: {
							final String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								toast("没有SD卡");
							}
							break;
						}

						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Names the file from the current time down to the second, as yyyy-MM-dd_HH-mm-ss.jpg, so two
	 * shots within one second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			// Stored before the camera starts, so onActivityResult can read the path back from
			// settings.
			SettingUtils.setSetting(this, "_SETTING_IMG_FILE",
					mCurrentPhotoFile.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT makes the camera write the image to this file, which is why the camera
			// result reads the file path and not the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gallery pick with crop extras asking for a 1:1 crop scaled to 120 by 120 and returned inline
	 * in the "data" extra, which onActivityResult reads first.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		LogHelper.trace("resultCode=" + resultCode + ", requestCode="
				+ requestCode);
		// Cancelled or failed results are ignored, leaving selectedBitmap and the photo view
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA: {

				// Crop the photo the camera wrote to the temporary file
				mCurrentPhotoFile = new File(SettingUtils.getSetting(this,
						"_SETTING_IMG_FILE", null));
				System.out.println("mCurrentPhotoFile:" + mCurrentPhotoFile);
				// The crop result comes back under PHOTO_PICKED_WITH_DATA, so camera shots and
				// gallery picks end in the same branch below.
				doCropPhoto(mCurrentPhotoFile);

				break;
			}
			case PHOTO_PICKED_WITH_DATA: {
				// Prefers the inline bitmap; when the picker returned only a URI, the full image
				// is decoded from the content resolver.
				selectedBitmap = data.getParcelableExtra("data");
				if (selectedBitmap == null) {
					Uri selectedImageUri = data.getData();
					LogHelper.trace("selectedImageUri=" + selectedImageUri);
					if (selectedImageUri != null) {
						try {
							InputStream in = getContentResolver()
									.openInputStream(selectedImageUri);
							selectedBitmap = BitmapFactory.decodeStream(in);
							in.close();
							user_photo_vew.setImageBitmap(selectedBitmap);
						} catch (Exception e) {
							e.printStackTrace();
							// On a read error selectedBitmap stays null, so the next save sends no
							// photo.
							toast("图片读取失败");
						}
					}
				}
				if (selectedBitmap != null) {
					user_photo_vew.setImageBitmap(selectedBitmap);
				}
				break;
			}
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			// Launch gallery to crop the photo
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Reuses the gallery request code so the crop result is handled exactly like a gallery
			// pick; any exception here shows the same not-found toast.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the camera app's crop action to crop the given file URI with the same 1:1, 120 by 120,
	 * inline-return extras as the gallery pick.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id; a click on any id not listed here does nothing.
		if (view.getId() == R.id.button_back) {
			finish();
		} else if (view.getId() == R.id.user_photo_layout) {
			doPickPhotoAction();
		} else if (view.getId() == R.id.gender_male_layout) {
			// Male is stored as 1 and female as 0, matching how initUserInfo reads the gender.
			genderSelected = 1;
			updateCheckSelectedViews();
		} else if (view.getId() == R.id.gender_female_layout) {
			genderSelected = 0;
			updateCheckSelectedViews();
		} else if (view.getId() == R.id.birthday_edit_layout) {
			// Managed dialogs are built once by onCreateDialog and reused on later calls, so the
			// picker's starting date is the birthday as it was on first open.
			showDialog(DATE_DIALOG);
		} else if (view.getId() == R.id.mobile_open_layout) {
			// Each tap flips the flag between 1 and 0 and redraws the indicators.
			if (mobileOpen == 1) {
				mobileOpen = 0;
			} else {
				mobileOpen = 1;
			}

			updateCheckSelectedViews();
		} else if (view.getId() == R.id.email_open_layout) {
			if (emailOpen == 1) {
				emailOpen = 0;
			} else {
				emailOpen = 1;
			}

			updateCheckSelectedViews();
		} else if (view.getId() == R.id.button_save) {
			String nickName = display_name_edit_view.getText().toString();
			// Only the display name is required; every other field may be empty.
			if (TextUtils.isEmpty(nickName)) {
				toast("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
			} else {
				saveInfo();
			}
		} else if (view.getId() == R.id.button_modify_password) {
			// Password change goes through RegisterActivity, selected by the "passwordReset"
			// action extra.
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("action", "passwordReset");
			startActivity(intent);
		}
	}

	/**
	 * The keyboard is hidden and the progress dialog requested on the UI thread before the network
	 * call starts on a new thread.
	 */
	private void saveInfo() {
		hiddenKeyBoard();
		showOrUpdateProgressDialog("\u4fdd\u5b58\u4e2d...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts from the cached record so fields the form does not show, such as the id
				// used for the photo cache, are kept; a new UserInfo is used when none is cached.
				UserInfo userInfo = MyUserInfoManager.getInstance().get();
				if (userInfo == null) {
					userInfo = new UserInfo();
				}
				userInfo.setDisplayName(display_name_edit_view.getText()
						.toString());
				userInfo.setGender(genderSelected + "");
				userInfo.setSignature(signature_edit_view.getText().toString());
				userInfo.setBirthday(birthday);
				userInfo.setMobile(mobile_edit_view.getText().toString());
				userInfo.setMobileOpen(mobileOpen + "");
				userInfo.setEmail(email_edit_view.getText().toString());
				userInfo.setEmailOpen(emailOpen + "");

				// Photo data is the base64 text of Utils.Bitmap2Bytes output, sent only when a new
				// photo was chosen.
				if (selectedBitmap != null) {
					String photoData = MyBase64
							.encodeToString(Utils.Bitmap2Bytes(selectedBitmap));
					userInfo.setPhotoData(photoData);
				}

				String msg = "\u4fdd\u5b58\u6210\u529f";
				// A null result gives the failure text, a code other than "0" gives the server's
				// message, and "0" saves locally, caches the photo and finishes with RESULT_OK.
				ResultResponse result = MyUserInfoManager.getInstance()
						.saveToServer(userInfo, true);
				if (result == null) {
					msg = "\u4fdd\u5b58\u5931\u8d25";
				} else {
					if (!result.getCode().equals("0")) {
						msg = result.getMsg();
					} else {
						MyUserInfoManager.getInstance().save(userInfo);
						if (selectedBitmap != null) {
							UserPhotoManager.getInstance().savePhoto(
									userInfo.getId(),
									Utils.Bitmap2Bytes(selectedBitmap));
						}

						Intent data = new Intent();
						PersonalInfoEditActivity.this.setResult(RESULT_OK,
								data);
						finish();
					}
				}

				// Both calls post to the handler, so on every outcome the dialog is dismissed and
				// the message shown on the UI thread after this runnable ends.
				cancelProgressDialogIfShowing();
				toast(msg);
			}
		}).start();
	}

	/**
	 * Callable from the worker thread because the toast itself is posted to the main-thread
	 * handler.
	 */
	private void toast(final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PersonalInfoEditActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The window token comes from the focused view, so the keyboard is hidden only when some view
	 * has focus.
	 */
	private void hiddenKeyBoard() {
		// 隐藏软键盘
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG: {
			Calendar c = Calendar.getInstance();
			// Reads fixed positions from a 10-character dashed string: "1990-01-01" gives year
			// 1990, month 01 and day 01; any other form leaves the calendar at today.
			if (birthday != null && birthday.length() == 10
					&& birthday.indexOf("-") != -1) {
				String yearStr = birthday.substring(0, 4);
				String monthStr = birthday.substring(5, 7);
				String dayStr = birthday.substring(8);
				int year = 0;
				int month = 0;
				int day = 0;
				try {
					year = Integer.parseInt(yearStr);
					// Calendar months are zero-based, so "01" becomes index 0.
					month = Integer.parseInt(monthStr) - 1;
					day = Integer.parseInt(dayStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				c.set(year, month, day);
			}
			dialog = new DatePickerDialog(PersonalInfoEditActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							String monthStr = "";
							// The picker's month is zero-based and both parts are padded to two
							// digits; year 1995, month 2, day 7 gives "1995-03-07", the
							// 10-character form parsed above.
							if (month + 1 < 10) {
								monthStr = "0" + (month + 1);
							} else {
								monthStr = "" + (month + 1);
							}
							String dayStr = "";
							if (day < 10) {
								dayStr = "0" + day;
							} else {
								dayStr = "" + day;
							}
							birthday = year + "-" + monthStr + "-" + dayStr;
							birthday_view.setText(birthday);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		}
		return dialog;
	}

	/**
	 * Posted to the handler so any thread may call it; a dialog already showing just gets the new
	 * message, otherwise a new one is created.
	 */
	private void showOrUpdateProgressDialog(final String msg) {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(msg);
				} else {
					progressDialog = ProgressDialog.show(
							PersonalInfoEditActivity.this,
							"\u8bf7\u7a0d\u5019", msg);
					// Returning false leaves every key event to the dialog's default handling.
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return false;
						}
					});
				}
			}
		});
	}

	/**
	 * The field is cleared after dismissal so the next show creates a fresh dialog; exceptions
	 * from dismiss are swallowed.
	 */
	private void cancelProgressDialogIfShowing() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
				}

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume hooks are paired with the activity lifecycle.
		AnalyticsDataManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);	
	}
}
