/*
 * Portrait feedback form. The send and back buttons share one click handler. Send trims the text,
 * refuses empty input with a toast, and otherwise posts it as a FEEDBACK_ACTION analytics event
 * before closing. Back just closes.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * Sends the typed feedback through the analytics channel and closes; empty text is not sent.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	/**
	 * The typed feedback, read only when send is tapped.
	 */
	private EditText feedbackEdit;
	private View sendBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_feedback);

		feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
		sendBtn = findViewById(R.id.button_send);
		sendBtn.setOnClickListener(this);
		// Back goes through onClick as well, where any view other than send falls straight to
		// finish.
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sendBtn) {
			// Trimming means text of only spaces counts as empty.
			String content = feedbackEdit.getText().toString().trim();
			if (content.length() == 0) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				// Returning early keeps the screen open so the user can type something.
				return;
			}
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("content", content);
			// The text travels as the "content" value of a FEEDBACK_ACTION event.
			MobclickAgent.onEvent(this, "FEEDBACK_ACTION", dataMap);
			Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		}
		// Reached after a successful send and on back.
		finish();
	}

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
