/*
 * Portrait agreement screen. It picks the raw agreement file by Constants.CLIENT_TYPE, reads all
 * of it into memory, shows it as UTF-8 text, and reports the screen to analytics on pause and
 * resume.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.ixranex.tour.Constants;
import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * The user agreement of the client type, read from res/raw.
 */
public class AgreementActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_agreement);

		// Any CLIENT_TYPE other than 2 or 3 falls back to the wyt agreement.
		int agreement = R.raw.wyt_agreement;
		if (Constants.CLIENT_TYPE == 2) {
			agreement = R.raw.lxt_agreement;
		} else if (Constants.CLIENT_TYPE == 3) {
			agreement = R.raw.rwy_agreement;
		}
		try {
			InputStream in = getResources().openRawResource(agreement);
			// The raw file is copied whole into memory and decoded as UTF-8 only at the end, so a
			// multi-byte character split across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 only at end of stream and may fill less than the buffer, so only len
			// bytes are written each time.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			((TextView) findViewById(R.id.content)).setText(out.toString("UTF-8"));
		} catch (Exception e) {
			// Any read or decode failure is only logged, and the content view keeps its layout
			// text.
			e.printStackTrace();
		}
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
