package org.ixranex.tour;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationLocationTest {

	@Test
	public void devicePositionReachesTheHandlerInMicrodegrees() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		final List<int[]> messages = new ArrayList<int[]>();
		app.setHandler(new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				messages.add(new int[] { msg.what, msg.arg1, msg.arg2 });
			}
		});
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(23.125);
		location.setLongitude(113.25);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

		// As the screens do: set the options, then start the shared client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(15000);
		app.mLocationClient.setLocOption(option);
		app.mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(new int[] { 1, 23125000, 113250000 }, messages.get(0));
	}
}
