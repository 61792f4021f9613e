/*
 * Portrait list of the three cities in CITIES. A tap returns the chosen name to the caller through
 * setResult, and back closes the screen without a result. Analytics hooks run on pause and resume.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;

/**
 * Lists the cities the scene data covers; a tap returns RESULT_OK with the extra "city".
 */
public class CitySelectorActivity extends Activity {

	/**
	 * Array order is list order, and the click handler maps a position straight back into this
	 * same array.
	 */
	private static final String[] CITIES = new String[] {
		"广州", "佛山", "深圳"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.city_selector);

		ListView cityList = (ListView) findViewById(R.id.list_citys);
		cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.city_selector_list_item, R.id.city_name_view, CITIES));
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The adapter is backed by CITIES, so the tapped position indexes the same entry
				// shown.
				data.putExtra("city", CITIES[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Finishing without setResult gives the caller RESULT_CANCELED and no data.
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
