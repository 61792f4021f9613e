// Stand-in for the Baidu map SDK's MapView: a ViewGroup that can stand in a layout, keeps its
// overlays, centre and zoom, and shows them plainly as lines of text on a blank background (no map
// tiles, no gestures).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapView extends ViewGroup {

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	GeoPoint center;
	int zoom;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setTraffic(boolean traffic) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child fills the whole view, while the SDK's MapView places children by their
		// MapView.LayoutParams.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		float line = paint.getTextSize() * 1.5f;
		float y = line;
		if (center != null) {
			canvas.drawText(String.format(Locale.US, "%.6f,%.6f  zoom %d", center.getLatitudeE6() / 1E6,
					center.getLongitudeE6() / 1E6, zoom), line / 2, y, paint);
		}
		for (Overlay overlay : overlays) {
			y += line;
			canvas.drawText(overlay.toString(), line / 2, y, paint);
		}
	}
}
