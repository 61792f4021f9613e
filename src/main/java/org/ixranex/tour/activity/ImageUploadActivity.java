/*
 * Lets the user take or pick a photo, optionally rotate it, add a caption of at most
 * maxInputLength characters, attach a nearby scene and the current location, then upload it and
 * share it to the chosen weibo accounts. onCreate wires the views, starts location and schedules
 * the photo chooser. The chosen image lives in selectedBitmap, which onActivityResult, the edit
 * dialog, the upload thread and the share step all read or replace. Coordinates reach lat and lng
 * through myGetLocHandler or location(), and a reverse geocode then fills address through
 * mkSearchListener. imageUpload runs the upload on a background thread and posts all view work
 * back through handler; on success it posts the share before the activity finishes.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMLocation;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.CameraImageManager;
import org.ixranex.tour.manager.MyLocationManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.BitmapUtils;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.util.UMengUtils;
import org.ixranex.tour.util.Utils;

public class ImageUploadActivity extends Activity implements View.OnClickListener,
		MyLocationManager.LocationCallback {
	/**
	 * Camera shots are written into this directory; doTakePhoto creates it when it does not exist.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private MainApplication app;

	/**
	 * Current photo, null until one is chosen; the send button and the photo tap both test it, and
	 * the old image is recycled when replaced and in onDestroy.
	 */
	private Bitmap selectedBitmap;

	private ImageButton backBtn;
	private ImageView photoSelectedBtn;
	private Button commentSendView;
	private ImageButton sina_weibo_view;
	private ImageButton tencent_weibo_view;
	private TextView locationTextView;
	private EditText commentInputView;
	private TextView input_word_count_view;
	private ImageView user_photo_vew;
	private TextView scene_selected_text_view;

	/**
	 * -1 marks "no fix yet": imageUpload and processSocialShare test lat against it, and the scene
	 * button checks both lat and lng.
	 */
	private double lat = -1;
	private double lng = -1;
	/**
	 * Toggled by the weibo buttons and set back to false whenever authorization errors, fails or
	 * is cancelled.
	 */
	private boolean tencentWeiboSelected = false;
	private boolean sinaWeiboSelected = false;
	/**
	 * Stays empty until SceneNearbyActivity returns a scene, and is passed to the upload as it
	 * stands.
	 */
	private String sceneId = "";
	private String sceneName = "";
	/**
	 * Filled only by a successful reverse geocode; while null the upload sends an empty location
	 * remark and the share text falls back to the scene name.
	 */
	private String address;
	/**
	 * Set by doTakePhoto, and rebuilt from the saved setting in onActivityResult.
	 */
	private File mCurrentPhotoFile;
	/**
	 * The counter shows the remaining count and the send button refuses longer text; typing itself
	 * is not capped, so 150 characters show "-10/140".
	 */
	private int maxInputLength = 140;
	private LocationClient mLocationClient = null;
	MKSearch mSearch = null;
	BMapManager mBMapManager = null;

	/**
	 * Shared social service used for the Tencent authorization and for posting the share.
	 */
	UMSocialService controller = UMServiceFactory.getUMSocialService(
			ImageUploadActivity.class.getCanonicalName(), RequestType.SOCIAL);

	/**
	 * Request codes that route results in onActivityResult; each result is matched on its own
	 * code.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int SCENE_SELECTED = 3024;

	/**
	 * Created with the activity, so its posts run on the main thread; the upload thread and the
	 * location callbacks use it to reach the views.
	 */
	private Handler handler = new Handler();
	/**
	 * Null when no dialog is up; the show and cancel helpers below read and reset it.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app = (MainApplication) this.getApplication();
		// Runs before mSearch.init below, which takes the application's map manager.
		app.initEngineManager(this);

		// Fixed portrait for the whole screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.image_publish);
		backBtn = (ImageButton) this.findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);
		photoSelectedBtn = (ImageView) this.findViewById(R.id.photo_selected_btn);
		photoSelectedBtn.setOnClickListener(this);
		locationTextView = (TextView) this.findViewById(R.id.location_text_view);
		commentSendView = (Button) this.findViewById(R.id.comment_send_view);

		commentSendView.setOnClickListener(this);
		this.commentInputView = (EditText) this
				.findViewById(R.id.comment_input_view);
		this.input_word_count_view = (TextView) this
				.findViewById(R.id.input_word_count_view);
		this.user_photo_vew = (ImageView) this.findViewById(R.id.user_photo_vew);
		this.scene_selected_text_view = (TextView) this
				.findViewById(R.id.scene_selected_text_view);

		tencent_weibo_view = (ImageButton) this
				.findViewById(R.id.tencent_weibo_view);
		sina_weibo_view = (ImageButton) this.findViewById(R.id.sina_weibo_view);
		tencent_weibo_view.setOnClickListener(this);
		sina_weibo_view.setOnClickListener(this);

		// 设置头像
		String id = MainApplication.getServerUserId();
		Drawable drawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
		UserPhotoManager.getInstance().setPhoto(id, this.user_photo_vew, drawable, null, null, false);

		// Starts empty, so the counter begins at the full "140/140".
		this.commentInputView.setText("");
		this.input_word_count_view.setText(this.maxInputLength + "/"
				+ this.maxInputLength);
		this.commentInputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is the limit minus the current length, e.g. 20 characters give
				// "120/140".
				int inputLength = s.toString().length();
				int remainLength = maxInputLength - inputLength;
				input_word_count_view.setText(remainLength + "/"
						+ maxInputLength);
			}

		});

		// Starts location requests; the search object created right after carries
		// mkSearchListener, where reverse geocode results from both location paths arrive.
		getLocation();
		mSearch = new MKSearch();
		mSearch.init(app.getmBMapManager(), mkSearchListener);

		// Posted with a 500 ms delay so the chooser opens only after onCreate has returned and the
		// screen is laid out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doPickPhotoAction();
			}
		}, 500);
	}

	/**
	 * Posts the toast through handler so the upload thread and library callbacks can call it as
	 * well as the main thread.
	 */
	private void toast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ImageUploadActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Two-item chooser: index 0 takes a photo with the camera, index 1 picks from the gallery. It
	 * also opens when the photo is tapped with no image yet and from the edit dialog's reselect
	 * button.
	 */
	private void doPickPhotoAction() {
		// The light-themed wrapper is used for both the list adapter and the dialog, so they share
		// one look.
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String returnStr = "返回";
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择照片");
		// -1 preselects no item; a tap dismisses the dialog first and then starts the chosen
		// source.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							// The camera writes its file to external storage, so taking a photo
							// needs mounted storage, while picking from the gallery does not.
							if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
								doTakePhoto();// 用户点击了从照相机获取
							} else {
								toast("没有SD卡");
							}
							break;
						case 1:
							doPickPhotoFromGallery();// 从相册中去获取
							break;
						}
					}
				});
		builder.setNegativeButton(returnStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		// The target path is saved in settings before the camera starts, and the CAMERA_WITH_DATA
		// branch reads it back from there rather than trusting mCurrentPhotoFile, which is lost if
		// the activity is recreated meanwhile.
		try {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			SettingUtils.setSetting(this, "_SETTING_IMG_FILE",
					mCurrentPhotoFile.getAbsolutePath());
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera writes the image to this file, so the result branch
			// decodes the file rather than reading the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Names the file from the current time to the second, as
	 * year-month-day_hour-minute-second.jpg; two shots in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.trace("resultCode=" + resultCode);
		// Cancelled or failed results fall through untouched, so the current photo and scene stay
		// as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
				if (data != null) {
					final Uri selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						try {
							// The previous bitmap is freed before decoding the new one, so two
							// full images are not held at once, and dropped, so a failed decode
							// leaves no photo instead of the freed one.
							if (selectedBitmap != null) {
								selectedBitmap.recycle();
								selectedBitmap = null;
							}
							selectedBitmap = BitmapUtils.getimage(selectedImageUri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					photoSelectedBtn.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));
					System.out.println("set new photo");
					toast("点击选择的照片，可对照片编辑");
				}
				break;
			}
			case CAMERA_WITH_DATA: {// 照相机程序返回的
				// Path restored from the setting written by doTakePhoto.
				mCurrentPhotoFile = new File(SettingUtils.getSetting(this, "_SETTING_IMG_FILE", null));
				System.out.println("mCurrentPhotoFile:" + mCurrentPhotoFile);
				if (selectedBitmap != null) {
					selectedBitmap.recycle();
				}
				try {
					selectedBitmap = BitmapUtils.getimage(mCurrentPhotoFile.getAbsolutePath());
					photoSelectedBtn.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));
					toast("点击选择的照片，可对照片编辑");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCENE_SELECTED: {
				// Reads the "sceneName" and "sceneId" extras returned by SceneNearbyActivity and
				// shows the name.
				sceneName = data.getStringExtra("sceneName");
				sceneId = data.getStringExtra("sceneId");
				LogHelper.trace("sceneName=" + sceneName + ", sceneId=" + sceneId);
				scene_selected_text_view.setText(sceneName);
				break;
			}
			}
		}
	}

	/**
	 * Hides the keyboard and shows the progress dialog on the calling thread, then uploads on a
	 * new thread. A null response gives the failure message, code "0" shares and finishes, and any
	 * other code shows the server's message; in every case the dialog is dismissed and a toast
	 * posted.
	 */
	private void imageUpload() {
		hiddenKeyBoard();
		showOrUpdateProgressDialog("发布中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message = "发布成功";
				String location = "";
				// Location goes as "lat,lng" only once a fix exists, e.g. 39.9 and 116.4 give
				// "39.9,116.4"; otherwise it is empty.
				if (lat != -1) {
					location = lat + "," + lng;
				}
				String locationRemark = "";
				if (address != null) {
					locationRemark = address;
				}
				String remark = commentInputView.getText().toString();
				// Photo bytes come from Utils.Bitmap2Bytes of the current selectedBitmap.
				ResultResponse resultResponse = CameraImageManager.getInstance()
						.imageUpload(sceneId, location, locationRemark, remark,
								Utils.Bitmap2Bytes(selectedBitmap));
				if (resultResponse == null) {
					message = "发布失败";
				} else {
					if (resultResponse.getCode().equals("0")) {
						// 分享到已选择的微博
						processSocialShare();
						finish();
					} else {
						message = resultResponse.getMsg();
					}
				}
				// Dismissal and the toast are both posted, so they run on the main thread in that
				// order.
				cancelProgressDialogIfShowing();
				toast(message);
			}
		}).start();
	}

	/**
	 * Runs only when some view has focus, since the window token is taken from that view.
	 */
	private void hiddenKeyBoard() {
		// hidden key board
		if (getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		return baos.toByteArray();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			this.finish();
		} else if (v == this.tencent_weibo_view) {
			// The flag flips first, and the refresh that follows may start authorization with that
			// platform.
			this.tencentWeiboSelected = !this.tencentWeiboSelected;
			this.changeTencentWeiboSelectStatus();
		} else if (v == this.sina_weibo_view) {
			this.sinaWeiboSelected = !this.sinaWeiboSelected;
			this.changeSinaWeiboSelectStatus();
		} else if (v == photoSelectedBtn) {
			// With a photo, the tap opens the rotate dialog; without one, it opens the chooser.
			if (selectedBitmap != null) {
				showPhotoEditDialog();
			} else {
				doPickPhotoAction();
			}
		} else if (v == commentSendView) {
			String input = this.commentInputView.getText().toString();
			// Length is checked the same way the counter computes it, as characters of the text.
			if (input.length() > maxInputLength) {
				this.toast("输入的内容能够不能大于" + maxInputLength + "个字符");
			} else if (this.selectedBitmap == null) {
				this.toast("请选择上传的照片");
			} else {
				// 上传图片
				imageUpload();
			}
		} else if (v.getId() == R.id.reflesh_selected_btn) { // 刷新坐标
			// Restarts the location client; myGetLocHandler stops it again after the next fix
			// arrives.
			locationTextView.setText("获取中...");
			mLocationClient.start();
		} else if (v.getId() == R.id.plus_selected_layout) { // 选择附近景点
			Intent intent = new Intent(this, SceneNearbyActivity.class);
			// The nearby scene search needs coordinates, so it stays closed until both differ from
			// -1.
			if (lat == -1 || lng == -1) {
				this.toast("请先等待获取经纬度");
			} else {
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivityForResult(intent, SCENE_SELECTED);
			}
		}
	}

	/**
	 * Working image while the edit dialog is open; it starts as selectedBitmap and each rotation
	 * replaces it.
	 */
	private Bitmap editBitmap;

	/**
	 * Shows the photo with rotate buttons. Save commits editBitmap as the new photo, reselect
	 * opens the chooser, and the neutral button only closes the dialog, leaving selectedBitmap as
	 * it was.
	 */
	private void showPhotoEditDialog() {
		editBitmap = selectedBitmap;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("编辑");

		View layout = getLayoutInflater().inflate(R.layout.photo_edit_layout,
				null);
		final ImageView photoView = (ImageView) layout
				.findViewById(R.id.photo_view);
		ImageButton turnLeftView = (ImageButton) layout
				.findViewById(R.id.turn_left_view);
		ImageButton turnRightView = (ImageButton) layout
				.findViewById(R.id.turn_right_view);

		photoView.setImageBitmap(editBitmap);
		turnLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each rotation replaces editBitmap and recycles the previous image unless it is
				// selectedBitmap, which must stay usable if the user discards. With two left
				// turns, the first keeps the original and the second recycles the -90 degree copy.
				Bitmap tmp = editBitmap;
				editBitmap = BitmapUtils.rotateImage(editBitmap, -90);
				photoView.setImageBitmap(editBitmap);
				if (!tmp.equals(selectedBitmap)) {
					tmp.recycle();
				}
			}

		});
		turnRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap tmp = editBitmap;
				editBitmap = BitmapUtils.rotateImage(editBitmap, 90);
				photoView.setImageBitmap(editBitmap);
				if (!tmp.equals(selectedBitmap)) {
					tmp.recycle();
				}
			}
		});

		builder.setView(layout);
		builder.setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// The old photo is recycled only when a rotation produced a new image;
						// with no rotation both references point to the same bitmap, so it is
						// kept.
						Bitmap tmp = selectedBitmap;
						selectedBitmap = editBitmap;
						photoSelectedBtn.setImageDrawable(new BitmapDrawable(
								getResources(), selectedBitmap));
						if (!tmp.equals(selectedBitmap)) {
							tmp.recycle();
						}
					}
				});
		builder.setNegativeButton("重新选择",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						doPickPhotoAction();
					}
				});
		builder.setNeutralButton("放弃", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * When the flag is set and the account is not yet authorized, starts authorization. Error,
	 * cancel or a result without a uid clear the flag and call this method again, which then only
	 * redraws the unselected icon. The icon follows the flag at once, before authorization
	 * finishes.
	 */
	private void changeTencentWeiboSelectStatus() {
		LogHelper.trace("UMInfoAgent.isOauthed, tencent=" + UMInfoAgent.isOauthed(this, SHARE_MEDIA.TENCENT));
		if (this.tencentWeiboSelected
				&& !UMInfoAgent.isOauthed(getApplicationContext(), SHARE_MEDIA.TENCENT)) {
			LogHelper.trace("... tencent oauth is false, try to oauth");
			controller.doOauthVerify(ImageUploadActivity.this, SHARE_MEDIA.TENCENT,
			new SocializeListeners.UMAuthListener() {
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							LogHelper.trace("... tencent oauth is error");
							tencentWeiboSelected = false;
							changeTencentWeiboSelectStatus();
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							LogHelper.trace("... tencent oauth is complete");
							// Authorization counts as successful only when the result bundle
							// carries a non-empty "uid".
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
								tencentWeiboSelected = false;
								changeTencentWeiboSelectStatus();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							LogHelper.trace("... tencent oauth is cancel");
							tencentWeiboSelected = false;
							changeTencentWeiboSelectStatus();
						}

						@Override
						public void onStart(SHARE_MEDIA platform) {
							LogHelper.trace("... tencent oauth is start");
						}
					});
		}
		if (this.tencentWeiboSelected) {
			tencent_weibo_view.setImageDrawable(getResources().getDrawable(
					R.drawable.tencent_weibo_pressed));
			tencent_weibo_view
					.setBackgroundResource(R.drawable.button_gray_selector);
		} else {
			tencent_weibo_view.setImageDrawable(getResources().getDrawable(
					R.drawable.tencent_weibo));
			tencent_weibo_view
					.setBackgroundResource(R.drawable.button_gray_unselected);
		}
	}

	/**
	 * Same flow as the Tencent method for Sina, but it asks the factory for a service with the
	 * same descriptor instead of using the controller field.
	 */
	private void changeSinaWeiboSelectStatus() {
		if (this.sinaWeiboSelected
				&& !UMInfoAgent.isOauthed(ImageUploadActivity.this,
						SHARE_MEDIA.SINA)) {
			UMSocialService controller = UMServiceFactory.getUMSocialService(
					ImageUploadActivity.class.getCanonicalName(),
					RequestType.SOCIAL);
			controller.doOauthVerify(ImageUploadActivity.this, SHARE_MEDIA.SINA,
					new SocializeListeners.UMAuthListener() {
						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
							sinaWeiboSelected = false;
							changeSinaWeiboSelectStatus();
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
								sinaWeiboSelected = false;
								changeSinaWeiboSelectStatus();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							sinaWeiboSelected = false;
							changeSinaWeiboSelectStatus();
						}

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}
					});
		}
		if (this.sinaWeiboSelected) {
			sina_weibo_view.setImageDrawable(getResources().getDrawable(
					R.drawable.sina_weibo_pressed));
			sina_weibo_view
					.setBackgroundResource(R.drawable.button_gray_selector);
		} else {
			sina_weibo_view.setImageDrawable(getResources().getDrawable(
					R.drawable.sina_weibo));
			sina_weibo_view
					.setBackgroundResource(R.drawable.button_gray_unselected);
		}
	}

	/**
	 * Runs on the main thread through handler and returns at once when neither platform is
	 * selected. It builds the text, attaches the photo and any location, picks the platforms from
	 * the flags, and posts to all of them in one call whose listener reports per-platform
	 * failures.
	 */
	private void processSocialShare() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!tencentWeiboSelected && !sinaWeiboSelected) {
					return;
				}

				final Context mContext = ImageUploadActivity.this;
				UMShareMsg shareMsg = new UMShareMsg();
				String appName = getResources().getString(R.string.app_name);
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String creatTime = dateformat.format(new Date());
				String userId = MainApplication.getServerUserId();
				String username = "";
				String displayName = "";
				if (ServiceManager.isLogined()) {
					UserInfo userInfo = MyUserInfoManager.getInstance().get();
					userId = userInfo.getId();
					username = userInfo.getUsername();
					displayName = userInfo.getDisplayName();
				}
				String disName = Utils.formatDisplayName(userId, displayName,
						username);
				String shareContent = "#" + appName + "途景#";
				// creatTime is always set here, so the choice rests on the others: the address
				// with the user's display name is preferred, the scene name is used only when the
				// address is empty, and with neither the tag runs straight into the closing text.
				if (!TextUtils.isEmpty(creatTime) && !TextUtils.isEmpty(address)) {
					shareContent = shareContent + "，" + disName + " "
							+ creatTime + "在" + address;
				} else if (!TextUtils.isEmpty(creatTime)
						&& !TextUtils.isEmpty(sceneName)) {
					shareContent = shareContent + "，" + creatTime + "在"
							+ sceneName;
				}
				shareContent = shareContent + "拍的这幅图超赞！" + appName
						+ "手机客户端下载地址" + Constants.CLIENT_DOWNLOAD_URL;
				shareMsg.text = shareContent;
				byte[] sendData = Utils.Bitmap2Bytes(selectedBitmap);
				LogHelper.trace("sendData length=" + sendData.length);
				shareMsg.setMediaData(new UMRichMedia(sendData,
						UMediaObject.MediaType.IMAGE));
				// Without a fix yet (lat still -1) the share carries no location.
				if (lat != -1) {
					shareMsg.location = new UMLocation(lat, lng);
				}
				LogHelper.trace("lat=" + lat + ", lng=" + lng);

				// Holds exactly the selected platforms; the same array goes to postShareMulti and,
				// as finalPlatforms, to the result check.
				SHARE_MEDIA[] platforms = {};
				if (tencentWeiboSelected && sinaWeiboSelected) {
					platforms = new SHARE_MEDIA[] { SHARE_MEDIA.TENCENT,
							SHARE_MEDIA.SINA };
				} else if (tencentWeiboSelected) {
					platforms = new SHARE_MEDIA[] { SHARE_MEDIA.TENCENT };
				} else if (sinaWeiboSelected) {
					platforms = new SHARE_MEDIA[] { SHARE_MEDIA.SINA };
				}
				final SHARE_MEDIA finalPlatforms[] = platforms;
				controller.postShareMulti(mContext, shareMsg, new SocializeListeners.MulStatusListener() {
					
					@Override
					public void onStart() {
						Toast.makeText(mContext, "开始分享", Toast.LENGTH_SHORT)
								.show();
					}
					
					@Override
					public void onComplete(MultiStatus snsSt, int st,
							SocializeEntity entity) {
						int stCode = snsSt.getStCode();
						LogHelper.trace("stCode=" + stCode
								+ ", snsSt.toString()=" + snsSt.toString());

						String errorMsg = null;
						// Status 200 counts as success; each other status appends the platform
						// label and the message from UMengUtils, so two failures give two
						// segments, each ending in ";".
						for (int i = 0; i < finalPlatforms.length; i++) {
							SHARE_MEDIA media = finalPlatforms[i];
							int status = snsSt.getPlatformStatus(media);
							LogHelper.trace("media:" + media + ", status="
									+ status);
							String msg = UMengUtils.getErrorMsgByCode(status);
							if (status != 200) {
								if (media == SHARE_MEDIA.TENCENT) {
									errorMsg = (errorMsg == null ? "" : errorMsg) + "腾讯微博:" + msg + ";";
								} else if (media == SHARE_MEDIA.SINA) {
									errorMsg = (errorMsg == null ? "" : errorMsg) + "新浪微博:" + msg + ";";
								}
							}
						}

						// No failed platform leaves errorMsg null and gives the short success
						// toast; any failure shows the collected text for longer.
						if (errorMsg == null) {
							Toast.makeText(mContext, "分享成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, errorMsg,
									Toast.LENGTH_LONG).show();
						}
					}

				}, platforms);
			}
		});
	}
	
	/**
	 * Installs myGetLocHandler on the application, configures the shared location client and
	 * starts it; messages with what 1 carrying coordinates are handled by myGetLocHandler.
	 */
	private void getLocation() {
		// 注册监听函数
		app.setHandler(new myGetLocHandler());
		mLocationClient = ((MainApplication) getApplication()).mLocationClient;

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型

		// Requests a new location every 15000 ms while the client runs; myGetLocHandler stops it
		// after the first result.
		option.setScanSpan(15000);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);

		option.setPriority(2); // 设置网络优先

		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	@Override
	public void location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		handler.post(new Runnable() {
			@Override
			public void run() {
				locationTextView.setText("获取地址中...");
			}
		});
		int latInt = (int) (lat *  1e6);
		int lngInt = (int) (lng *  1e6);
		LogHelper.trace(latInt + "," + lngInt);
		GeoPoint ptCenter = new GeoPoint(latInt, lngInt);
		GeoPoint baiduPoint = CoordinateConvert.fromWgs84ToBaidu(ptCenter);
		LogHelper.trace("gpsPoint:" + (ptCenter.getLatitudeE6() / 1e6) + ","
				+ (ptCenter.getLongitudeE6() / 1e6));
		LogHelper.trace("baiduPoint:" + (baiduPoint.getLatitudeE6() / 1e6)
				+ "," + (baiduPoint.getLongitudeE6() / 1e6));
		mSearch.reverseGeocode(baiduPoint);
	}
	
	/**
	 * Only onGetAddrResult does anything; the route, suggestion, POI and bus callbacks are empty.
	 */
	private MKSearchListener mkSearchListener = new MKSearchListener() {
		
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
		}
		
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int iError) {
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int iError) {
		}
		
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
		
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A nonzero error only shows its number and leaves address unchanged; success stores
			// strAddr and posts it to the location label.
			if (error != 0) {
				String str = String.format("错误号：%d", error);
				Toast.makeText(ImageUploadActivity.this, str, Toast.LENGTH_LONG).show();
			} else {
				address = res.strAddr;
				handler.post(new Runnable() {
					@Override
					public void run() {
						locationTextView.setText(address);
					}
				});
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Frees the current photo when the screen goes away.
		super.onDestroy();
		if (this.selectedBitmap != null) {
			selectedBitmap.recycle();
		}
	}

	/**
	 * Posted to the main thread; a dialog already showing only gets its message replaced,
	 * otherwise a new one is shown.
	 */
	private void showOrUpdateProgressDialog(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 如果progressDialog正在显示, 则只更新显示的消息即可
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(message);
				} else {
					// 初始化显示ProgressDialog
					progressDialog = ProgressDialog
							.show(ImageUploadActivity.this, "请稍候", message);
					progressDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Both branches return false, so every key, back included,
									// gets the dialog's default handling.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return false;
									}
									return false;
								}
							});
				}
			}
		});
	}

	/**
	 * Posted to the main thread; the field is cleared so the next show builds a fresh dialog, and
	 * exceptions from dismiss are ignored.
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

	/**
	 * Handles messages with what 1, where arg1 and arg2 are latitude and longitude in
	 * microdegrees, e.g. arg1 39900000 gives lat 39.9. A result of 0,0 only triggers a warning,
	 * yet it still replaces the -1 marker. The client is stopped after the first result, and the
	 * integers are reverse geocoded directly, without the WGS84 conversion done in location().
	 */
	public final class myGetLocHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1: // 定位结果
				lat = msg.arg1 / 1E6;
				lng = msg.arg2 / 1E6;
				if (lat == 0 && lng == 0) {
					ImageUploadActivity.this.toast("无法获得位置信息，可能无法估算景点距离");
				}
				mLocationClient.stop();

				GeoPoint ptCenter = new GeoPoint(msg.arg1, msg.arg2);
				mSearch.reverseGeocode(ptCenter);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Analytics pause and resume calls are paired with the activity's own lifecycle.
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
