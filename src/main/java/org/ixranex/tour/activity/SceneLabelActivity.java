/*
 * Shows the current city's scene labels and images as a grid that is rebuilt with a zoom animation
 * every 15 seconds or when the phone is shaken, and lets the user open a scene list by tapping an
 * entry, by typed search or by speech input. loadLabelData fetches labels and image records
 * through TourSceneInfoManager on a worker thread, then starts image downloads, builds the first
 * grid, fills the search suggestions and starts the timer thread. The label, image and bitmap
 * lists are written by worker threads and read by runnables that the shared handler posts to the
 * main thread, so all view changes go through that handler. The two pick indexes carry over
 * between rebuilds so that each grid continues where the last one stopped. Choosing a city in
 * CitySelectorActivity sets the application's current city and reloads everything.
 */
package org.ixranex.tour.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.SceneImage;
import org.ixranex.tour.model.SceneInfo;
import org.ixranex.tour.model.SceneLabel;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.widget.ProgressBar;

/**
 * Serves as its own click, accelerometer, search text and speech result listener, so onClick and
 * the other callbacks tell their sources apart by view identity, id or tag.
 */
public class SceneLabelActivity extends Activity implements View.OnClickListener,
		SensorEventListener, TextWatcher, RecognizerDialogListener {

	/**
	 * Ties the result in onActivityResult to the city selector started from onClick; results with
	 * any other code are ignored.
	 */
	private static final int CITY_SELECT_REQUEST_CODE = 10081;

	private SensorManager mSensorManager = null;
	private Vibrator mVibrator = null;
	private AutoCompleteTextView searchInputView;
	private ImageButton speakBtn;
	private TextView location_city;
	private Button searchBtn;
	private LinearLayout contentView;
	private LinearLayout progressLayout;
	private RelativeLayout contentViewBg;
	private TextView reloadView;
	private TextView netErrorTip;
	private LinearLayout shakeLayout;

	/**
	 * Refilled on every rebuild, and empty in the text-only layout, so the image binding loop then
	 * does nothing.
	 */
	private List<ImageView> listImages = new ArrayList<ImageView>();
	private List<TextView> listLabels = new ArrayList<TextView>();
	/**
	 * Read by the same index as sceneImages when the grid is built: bitmap i is shown and image
	 * record i becomes the tag.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private List<SceneLabel> sceneLabels = new ArrayList<SceneLabel>();
	private List<SceneImage> sceneImages = new ArrayList<SceneImage>();
	/**
	 * Eight opaque ARGB text colors, one picked at random for each label slot.
	 */
	private int[] colorArray = { 0xFF1A5A7D, 0xFF7D651A, 0xFF9A5FEC, 0xFF2D6BE2,
			0xFF198FD0, 0xFFB5C5CB, 0xFF1A5A79, 0xFF019A43 };
	/**
	 * Time of the last grid rebuild; the timer thread rebuilds once more than 15000 ms have passed
	 * since then, and a shake resets it.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Created together with the activity on the main thread, so every runnable posted to it
	 * touches views on that thread.
	 */
	private Handler handler = new Handler();

	private RecognizerDialog isrDialog = null;
	private UploadDialog uploadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_scene);

		searchInputView = (AutoCompleteTextView) findViewById(R.id.search_input_view);
		searchBtn = (Button) findViewById(R.id.button_search);
		speakBtn = (ImageButton) findViewById(R.id.speak_icon_btn);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		contentView = (LinearLayout) findViewById(R.id.contentView);
		contentViewBg = (RelativeLayout) findViewById(R.id.contentView_layout);
		shakeLayout = (LinearLayout) findViewById(R.id.shake_layout);
		reloadView = (TextView) findViewById(R.id.reload_tv);
		netErrorTip = (TextView) findViewById(R.id.net_error_tip);
		location_city = (TextView) findViewById(R.id.location_city);

		searchInputView.addTextChangedListener(this);
		speakBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		reloadView.setClickable(true);
		reloadView.setOnClickListener(this);

		// 获取传感器管理服务
		mSensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The flag is saved by the first shake in onSensorChanged, so the shake hint appears only
		// until the user has shaken once.
		int shakeDone = SettingUtils.getSetting(this, "_SETTING_SHAKE_DONE", 0);
		if(shakeDone == 1) {
			shakeLayout.setVisibility(View.GONE);
		}

		// 初始化语音
		SpeechUser.getUser().login(this, null, null,
				"appid=" + Constants.getAppId(), null);
		isrDialog = new RecognizerDialog(this, "appid=" + Constants.getAppId());
        isrDialog.setListener(this);
        uploadDialog = new UploadDialog(this);
        uploadDialog.setListener(null);

        // Resets the shared current city to the default string before the first load, so
        // loadLabelData queries that city.
        MainApplication.getInstance().setCurrentCity(getString(R.string.default_location));
        loadLabelData();

	}

	// 输入帮助
	private void setAutoCompleteTextViewAdapter() {
		// Posted because the caller is the loader thread; one suggestion per label in list order,
		// so three labels give a three-entry dropdown.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (sceneLabels != null) {
					String[] array = new String[sceneLabels.size()];
					for (int i = 0; i < sceneLabels.size(); i++) {
						array[i] = sceneLabels.get(i).getName();
					}
					ArrayAdapter<String> av = new ArrayAdapter<String>(
							SceneLabelActivity.this,
							android.R.layout.simple_dropdown_item_1line, array);
					searchInputView.setAdapter(av);
				}
			}
		});
	}

	/**
	 * Runs on the main thread; removeAllViews first keeps repeated calls from stacking several
	 * progress bars.
	 */
	private void showProgressLayout() {
		contentView.setVisibility(View.GONE);
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setText("加载中...");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);
		progressLayout.removeAllViews();
		progressLayout.addView(progressBar);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted, since the loader and search threads call this; on a successful load it runs twice,
	 * which leaves the same visibility.
	 */
	private void hiddenProgressLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The zoom-out is posted to the main thread, while the caller's own thread waits and then
	 * builds the next grid.
	 */
	private void showNextTourSceneLabels() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				contentView.clearAnimation();
				zoomOut(contentView);
				contentView.setVisibility(View.INVISIBLE);
			}
		});

		try {
			// Blocks the calling thread for 1 s, which matches zoomOut's 1000 ms scale, so the old
			// view has scaled away before showTourSceneLabels builds the new one. Callers are the
			// timer thread and the thread onSensorChanged starts, never the main thread.
			Thread.sleep(1000);
			showTourSceneLabels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cursors that survive between rebuilds and wrap to 0, so each new grid shows the entries
	 * after those of the previous one.
	 */
	private int imagePickIndex = 0;
	private int labelPickIndex = 0;
	/**
	 * Inflates the new layout on the calling worker thread and posts the binding, so only the
	 * posted part changes visible views. Example: with 2 or more bitmaps the layout has 2 images
	 * and 8 labels; with fewer it has 10 labels and no images.
	 */
	private void showTourSceneLabels() {
		listImages.clear();
		listLabels.clear();

		// layout with images once at least two bitmaps are loaded, text-only otherwise
		final View sceneVanesView;
		if (bitmaps.size() >= 2) {
			sceneVanesView = LayoutInflater.from(SceneLabelActivity.this)
					.inflate(R.layout.scene_vanes_item_1, null);
			ImageView ItemImage1 = (ImageView) sceneVanesView
					.findViewById(R.id.ItemImage1);
			ImageView ItemImage2 = (ImageView) sceneVanesView
					.findViewById(R.id.ItemImage2);
			TextView Itemlabel1 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel1);
			TextView Itemlabel2 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel2);
			TextView Itemlabel3 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel3);
			TextView Itemlabel4 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel4);
			TextView Itemlabel5 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel5);
			TextView Itemlabel6 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel6);
			TextView Itemlabel7 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel7);
			TextView Itemlabel8 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel8);
			listImages.add(ItemImage1);
			listImages.add(ItemImage2);
			listLabels.add(Itemlabel1);
			listLabels.add(Itemlabel2);
			listLabels.add(Itemlabel3);
			listLabels.add(Itemlabel4);
			listLabels.add(Itemlabel5);
			listLabels.add(Itemlabel6);
			listLabels.add(Itemlabel7);
			listLabels.add(Itemlabel8);

		} else {
			sceneVanesView = LayoutInflater.from(SceneLabelActivity.this)
					.inflate(R.layout.scene_vanes_item_2, null);
			TextView Itemlabel1 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel1);
			TextView Itemlabel2 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel2);
			TextView Itemlabel3 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel3);
			TextView Itemlabel4 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel4);
			TextView Itemlabel5 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel5);
			TextView Itemlabel6 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel6);
			TextView Itemlabel7 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel7);
			TextView Itemlabel8 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel8);
			TextView Itemlabel9 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel9);
			TextView Itemlabel10 = (TextView) sceneVanesView
					.findViewById(R.id.Itemlabel10);
			listLabels.add(Itemlabel1);
			listLabels.add(Itemlabel2);
			listLabels.add(Itemlabel3);
			listLabels.add(Itemlabel4);
			listLabels.add(Itemlabel5);
			listLabels.add(Itemlabel6);
			listLabels.add(Itemlabel7);
			listLabels.add(Itemlabel8);
			listLabels.add(Itemlabel9);
			listLabels.add(Itemlabel10);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < listImages.size(); i++) {
						ImageView imageView = listImages.get(i);
						imageView.setClickable(true);
						imageView.setOnClickListener(SceneLabelActivity.this);

						Bitmap selectedBitmap = null;
						SceneImage selectSceneImage = null;
						// Example: with 3 bitmaps and the index at 2, the first image gets bitmap
						// 2 and the index wraps to 0, the second gets bitmap 0, and the next
						// rebuild starts at 1. An index past the end, after a reload shrank the
						// list, resets to 0 and leaves that slot as inflated.
						if(imagePickIndex < bitmaps.size()) {
							selectedBitmap = bitmaps.get(imagePickIndex);
							selectSceneImage = sceneImages.get(imagePickIndex);
							imagePickIndex++;
							if(imagePickIndex >= bitmaps.size()) {
								imagePickIndex = 0;
							}
						} else {
							imagePickIndex = 0;
						}
						if (selectedBitmap != null) {
							imageView.setImageBitmap(selectedBitmap);
							imageView.setTag(selectSceneImage);
						}
					}

					// recommended labels first, then fill up with the next others in turn
					List<SceneLabel> selectedSceneLabels = new ArrayList<SceneLabel>();
					for(int i=0;i<sceneLabels.size(); i++) {
						SceneLabel sceneLabel = sceneLabels.get(i);
						if(sceneLabel.getRecommend() == 1) {
							selectedSceneLabels.add(sceneLabel);
						}
					}
					// Caps the walk at 1000 steps: when every label is recommended, no further
					// label is ever added and the loop would otherwise not end. Example: 8 slots,
					// 3 recommended labels and 20 labels in all, with the cursor at 5, add the
					// non-recommended labels from index 5 on until 8 are chosen.
					int count = 1000;
					while (selectedSceneLabels.size() < listLabels.size() && sceneLabels.size() > 0 && count > 0) {

						LogHelper.trace("labelPickIndex="+labelPickIndex+", sceneLabels.size()="+sceneLabels.size());
						if(labelPickIndex < sceneLabels.size()) {
							SceneLabel sceneLabel = sceneLabels.get(labelPickIndex);
							if(sceneLabel.getRecommend() == 0) {
								selectedSceneLabels.add(sceneLabel);
							}
							labelPickIndex++;
							if(labelPickIndex >= sceneLabels.size()) {
								labelPickIndex = 0;
							}
						} else {
							labelPickIndex = 0;
						}
						count--;
					}

					// Recommended labels come first, so when there are more of them than slots,
					// only the first ones fit and the others are never shown.
					for (int i = 0; i < listLabels.size(); i++) {
						TextView textView = listLabels.get(i);
						textView.setClickable(true);
						textView.setOnClickListener(SceneLabelActivity.this);
						if (i < selectedSceneLabels.size()) {
							SceneLabel sceneLabel = selectedSceneLabels.get(i);
							String name = sceneLabel.getName();
							textView.setText(name);
							textView.setTag(sceneLabel);
							// Seeding with the time multiplied by the slot number gives each slot
							// of one rebuild its own seed; nextInt yields 0 to 7.
							int colorIndex = new Random(System
									.currentTimeMillis() * (i + 1) * 13579L)
									.nextInt(colorArray.length);
							textView.setTextColor(colorArray[colorIndex]);
						} else {
							// Unfilled slots are hidden; for example 5 chosen labels in the
							// 10-slot layout hide the last 5.
							textView.setVisibility(View.GONE);
						}
					}

					contentView.removeAllViews();
					contentView.addView(sceneVanesView);
					contentView.setVisibility(View.VISIBLE);
					contentView.clearAnimation();
					zoomIn(contentView);

					// Allows the next shake only once a new grid has been bound.
					isShaking = false;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private boolean animateRunning = false;
	private boolean animPause = false;

	/**
	 * The flag keeps a second call from starting another timer; the loop checks once a second and
	 * ends when the activity finishes.
	 */
	private void startAnim() {
		if (!animateRunning) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					animateRunning = true;
					while (!isFinishing()) {
						try {
							Thread.sleep(1000l);
							// Example: after a rebuild at t=0 the first tick past 15 s, about 16
							// s, rebuilds again; lastUpdateTime is set only after the rebuild
							// returns, which takes at least the 1 s wait.
							if (!animPause
									&& (System.currentTimeMillis() - lastUpdateTime > 1000l * 15)) {
								showNextTourSceneLabels();
								lastUpdateTime = System.currentTimeMillis();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					animateRunning = false;
				}
			});
			t.start();
		}
	}

	/**
	 * Must run on the main thread, as it changes views directly before starting the loader thread.
	 */
	private void loadLabelData() {
		reloadView.setVisibility(View.GONE);
		netErrorTip.setVisibility(View.GONE);
		showProgressLayout();
		sceneLabels.clear();
		sceneImages = new ArrayList<SceneImage>();
		bitmaps = new ArrayList<Bitmap>();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (TourSceneInfoManager.getInstance().getLabelData(MainApplication.getInstance().getCurrentCity())) {
					// The fields are reassigned to what the manager returns, replacing the lists
					// cleared or made above.
					sceneLabels = TourSceneInfoManager.getInstance()
							.getSceneLabels();
					sceneImages = TourSceneInfoManager.getInstance()
							.getSceneImages();
					LogHelper.trace("sceneImages size:" + sceneImages.size()+", sceneLabels.size():"+sceneLabels.size());
					hiddenProgressLayout();
					// Downloads have only just started here, so the first grid usually has fewer
					// than two bitmaps and uses the text-only layout; later rebuilds show images
					// once two have loaded.
					startLoadImages();
					showTourSceneLabels();
					setAutoCompleteTextViewAdapter();
					// Counting from the first grid makes the timer wait a full 15 s before its
					// first rebuild.
					lastUpdateTime = System.currentTimeMillis();
					startAnim();
				} else {
					// On a failed fetch the reload text and error tip appear, and clicking the
					// reload text calls this method again.
					handler.post(new Runnable() {
						@Override
						public void run() {
							reloadView.setVisibility(View.VISIBLE);
							netErrorTip.setVisibility(View.VISIBLE);
						}
					});
				}
				// Also runs after a failure, so the progress view is replaced by the empty content
				// area and the error views.
				hiddenProgressLayout();
			}
		});
		t.start();
	}

	private void startLoadImages() {
		// This load's own lists: a load for another city gives the fields new ones, so a thread
		// still downloading for the city before adds nothing to them.
		final List<SceneImage> sceneImages = this.sceneImages;
		final List<Bitmap> bitmaps = this.bitmaps;
		// Fetches the images one after another, each with a new HttpClientManager, and appends
		// each decoded bitmap in list order.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (sceneImages == null) {
					return;
				}

				// Images that do not come or do not decode are collected and removed after the loop
				// so the indexed iteration is not disturbed.
				List<SceneImage> removeList = new ArrayList<SceneImage>();
				for (int i = 0; i < sceneImages.size(); i++) {
					SceneImage sceneImage = sceneImages.get(i);
					String url = sceneImage.getSrc();

					HttpClientManager httpClientManager = new HttpClientManager();
					LogHelper.trace("image load, url=" + url);
					byte[] respBytes = httpClientManager.httpGet(url);
					if (respBytes != null) {
						try {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									respBytes, 0, respBytes.length);
							// An image with no response, a bitmap that does not decode, or a
							// decode exception all put the record on the removal list.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmaps.add(bitmap);
								LogHelper.trace("image load finish !!!");
							} else {
								LogHelper.trace("image is null or have recycled!! reload !!! bitmap="+bitmap);
								removeList.add(sceneImage);
							}
						} catch (Exception e) {
							e.printStackTrace();
							removeList.add(sceneImage);
						}
					} else {
						removeList.add(sceneImage);
					}
				}
				for(SceneImage sceneImage : removeList) {
					sceneImages.remove(sceneImage);
				}

			}
		});
		t.start();
	}

	/**
	 * Grows the view from nothing to full size about its centre in 1.5 s.
	 */
	private void zoomIn(View view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1500l);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaleAnimation);
		view.startAnimation(set);
	}

	/**
	 * Enlarges the view fivefold about its centre over 1 s while fading it out over 0.8 s, so it
	 * is transparent before the growth ends.
	 */
	private void zoomOut(View view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 5.0f, 1.0f,
				5.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000l);
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(800l);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		view.startAnimation(set);
	}

	/**
	 * A 200 ms enlargement to 1.5 times as tap feedback; the view returns to its own size when the
	 * animation ends.
	 */
	private void zoomView(View view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f,
				1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200l);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaleAnimation);
		view.startAnimation(set);
	}

	/**
	 * Clears the input first because onResults appends the recognised text to whatever the field
	 * holds.
	 */
	public void showIsrDialog() {
        // Sets 8 kHz sampling and an engine with no grammar id before showing the dialog.
        isrDialog.setSampleRate(SpeechConfig.RATE.rate8k);//设置音频采样率
        String mGrammarId = null;
        isrDialog.setEngine(null, null, mGrammarId);
        searchInputView.setText(null);
        isrDialog.show();
    }

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsDataManager.onResume(this);
		// Lets the timer thread rebuild again after onPause stopped it.
		animPause = false;

		String location_city_text = location_city.getText().toString();
		// The one city name compared here gets its own background, and any other label text gets
		// the other one.
		if (location_city_text.equals("佛山")) {
			contentViewBg.setBackgroundResource(R.drawable.fs_topic_bg);
		} else {
			contentViewBg.setBackgroundResource(R.drawable.gz_topic_bg);
		}

		// Listening only between onResume and onPause keeps shakes from rebuilding the grid while
		// the activity is in the background.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		animPause = true;
		super.onPause();
		AnalyticsDataManager.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only bitmaps of the most recent load are recycled, since each load gives the field a new
		// list.
		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.trace("resultCode="+resultCode);
		// Expects the "city" extra to be present whenever the selector returns RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == CITY_SELECT_REQUEST_CODE) {
			MainApplication.getInstance().setCurrentCity(data.getStringExtra("city"));
			location_city.setText(MainApplication.getInstance().getCurrentCity());
			loadLabelData();
		}
	}

	@Override
	public void onClick(View v) {
		LogHelper.trace("onClick *** v="+v);
		if (v == searchBtn) {
			searchSceneList();
		} else if(v == speakBtn) {
			showIsrDialog();
		} else if(v == reloadView) {
			loadLabelData();
		} else if(v.getId() == R.id.city_layout) {
			Intent intent = new Intent(this, CitySelectorActivity.class);
			startActivityForResult(intent, CITY_SELECT_REQUEST_CODE);
		} else {
			// scene label select action
			zoomView(v);
			// Tags are set in showTourSceneLabels: a label opens the list with type 0 plus its
			// name and id, an image with type 1 and its id only. An untagged view just zooms.
			Object obj = v.getTag();
			if (obj instanceof SceneLabel) {
				SceneLabel sceneLabel = (SceneLabel) obj;
				Intent intent = new Intent(SceneLabelActivity.this,
						SceneListActivity.class);
				intent.putExtra("sceneType", 0);
				intent.putExtra("label", sceneLabel.getName());
				intent.putExtra("id", sceneLabel.getId());
				startActivity(intent);
			} else if (obj instanceof SceneImage) {
				SceneImage sceneImage = (SceneImage) obj;
				Intent intent = new Intent(SceneLabelActivity.this,
						SceneListActivity.class);
				intent.putExtra("sceneType", 1);
				intent.putExtra("id", sceneImage.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Reads the input text on the worker thread and passes only that text to SceneListActivity;
	 * the results stay in the manager. An empty result and a failed request toast different
	 * messages.
	 */
	private void searchSceneList() {
		showProgressLayout();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message = "";
				boolean result = false;
				if (TourSceneInfoManager.getInstance().searchSceneList(searchInputView.getText().toString(), MainApplication.getInstance().getCurrentCity())) {
					List<SceneInfo> sceneInfos = TourSceneInfoManager
							.getInstance().getSceneInfos();
					if (sceneInfos.size() > 0) {
						result = true;
					} else {
						message = "搜索不到结果";
					}
				} else {
					message = "搜索失败";
				}
				if (result) {
					Intent intent = new Intent(SceneLabelActivity.this,
							SceneListActivity.class);
					intent.putExtra("searchName", searchInputView.getText()
							.toString());
					startActivity(intent);
				} else {
					toast(message);
				}
				hiddenProgressLayout();
			}
		}).start();
	}

	/**
	 * Posted so the search thread can show a toast.
	 */
	private void toast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SceneLabelActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private boolean isShaking = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event counts as a shake when the sum of the absolute accelerations exceeds 40.
		// Example: x=20, y=15, z=9.8 add to 44.8 and trigger; a phone at rest, with about 9.8 on
		// one axis, does not.
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			float x = values[0];
			float y = values[1];
			float z = values[2];
			if (Math.abs(x) + Math.abs(y) + Math.abs(z) > 40 && !isShaking) {
				// Set before the rebuild thread starts, so further events are ignored until
				// showTourSceneLabels clears the flag.
				isShaking = true;

				mVibrator.vibrate(300);
				LogHelper.trace("手机摇动了...");

				// On a thread of its own, as the timer's, since showNextTourSceneLabels waits a
				// second and the main thread must meanwhile run the zoom-out it posts.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showNextTourSceneLabels();
					}
				}).start();
				// Resets the timer so it does not rebuild again just after the shake.
				lastUpdateTime = System.currentTimeMillis();

				// Records that the user has shaken once, so onCreate hides the hint on later
				// starts.
				SettingUtils.setSetting(this, "_SETTING_SHAKE_DONE", 1);
				shakeLayout.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The search button is shown only while the input holds text.
		if(s.length()>0){
			searchBtn.setVisibility(View.VISIBLE);
		} else {
			searchBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

        // Joins all result pieces of this callback, then drops a single trailing '。' before the
        // text is added to the input.
        StringBuilder ret = new StringBuilder();
		for (RecognizerResult result : results) {
			 ret.append(result.text);
		}
		LogHelper.trace("result:"+ret);
		if(ret.length() > 0 && ret.charAt(ret.length()-1)=='。'){
			ret.deleteCharAt(ret.length()-1);
		}
		if(!ret.equals("。")) {
			// Appends to the current text and moves the cursor to the end, so results of
			// successive callbacks add up in the field.
			searchInputView.setText(searchInputView.getText().toString()+ret);
			searchInputView.setSelection(searchInputView.length());
		}
	}

}
